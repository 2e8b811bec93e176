/*
 * Keeps a singleton set of AppSignedInfo entries. The default set is deserialized from a bundled
 * resource and falls back to an empty set. getConfigType gives the generic type of the persisted
 * bean, and mergeConfig adds incoming entries to the current set.
 */
package com.hihonor.searchservice.server.controller.cloudsync.config;

import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ConfigFileBean;
import com.hihonor.searchservice.basic.server.utils.ResourcesUtil;
import com.hihonor.searchservice.server.controller.cloudsync.CloudConfigEnum;
import com.hihonor.searchservice.server.controller.cloudsync.bean.AppSignedInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashSet;

public class SignedAuthorityConfig extends AndroidConfigEntity<HashSet<AppSignedInfo>> {
    private static final String TAG = "SignedAuthorityConfig";

    private SignedAuthorityConfig() {
        super(CloudConfigEnum.SIGNEDAUTHORITYLIST.getFileName(), TAG);
    }

    public static SignedAuthorityConfig getInstance() {
        return SignedAuthorityConfig.Holder.INSTANCE;
    }

    @Override
    protected HashSet<AppSignedInfo> getDefaultConfig() {
        // The anonymous TypeToken subclass keeps the full generic set type at runtime, so the
        // resource deserializes as a set of AppSignedInfo.
        HashSet<AppSignedInfo> appSignInfoSet = (HashSet<AppSignedInfo>) ResourcesUtil.readObject(
                File.separator + CloudConfigEnum.SIGNEDAUTHORITYLIST.getFileName(),
                new TypeToken<HashSet<AppSignedInfo>>() { }.getType()
        );

        return appSignInfoSet == null ? new HashSet<>() : appSignInfoSet;
    }

    @Override
    protected HashSet<AppSignedInfo> mergeConfig(HashSet<AppSignedInfo> newConfig,
            HashSet<AppSignedInfo> curConfig) {
        // The current set is changed in place and returned. Duplicate entries collapse according
        // to AppSignedInfo equality.
        curConfig.addAll(newConfig);
        return curConfig;
    }

    @Override
    protected Type getConfigType() {
        return new TypeToken<ConfigFileBean<HashSet<AppSignedInfo>>>() { }.getType();
    }

    /**
     * The instance is built when Holder is first used, inside getInstance, and the JVM's class
     * initialization makes that creation thread-safe without a lock.
     */
    private static class Holder {
        private static final SignedAuthorityConfig INSTANCE = new SignedAuthorityConfig();
    }
}
