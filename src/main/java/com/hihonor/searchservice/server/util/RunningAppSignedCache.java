/*
 * Decides whether a calling process may use the service. System apps pass at once; other callers
 * pass only if their package name and signing-certificate digest appear in the latest
 * signed-authority config. Digests come from SignatureUtil and are kept in a pid-keyed cache on a
 * lazily created singleton, so repeat calls from the same process skip the package-manager lookup.
 */
package com.hihonor.searchservice.server.util;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.bean.AppSignedInfo;
import com.hihonor.searchservice.server.controller.cloudsync.config.SignedAuthorityConfig;
import com.hihonor.smartsearch.utils.LruCache;

import java.util.Objects;

public class RunningAppSignedCache {

    private static final String TAG = "RunningAppSignedCache";

    private static final Object LOCK = new Object();

    private static RunningAppSignedCache singleton;

    /**
     * Constructed with 50. Each entry is keyed by a calling pid and holds the package name with
     * its signature digest.
     */
    private final LruCache<Integer, AppSignedInfo> cache = new LruCache<>(50);

    private RunningAppSignedCache() {
    }

    /**
     *  get RunningAppSignedCache instance
     *
     * @return RunningAppSignedCache instance
     */
    public static RunningAppSignedCache getInstance() {
        synchronized (LOCK) {
            if (singleton == null) {
                singleton = new RunningAppSignedCache();
            }
            return singleton;
        }
    }

    /**
     * check isMatchSignedAuthority
     *
     * @param pid pid
     * @param packageName packageName
     * @return true: calling is in white list
     */
    public boolean isMatchSignedAuthority(int pid, String packageName) {
        if (SystemUtils.callingIsSystemApp()) {
            return true;
        }
        // Keyed by pid; an entry built for a different packageName is rebuilt for this one.
        AppSignedInfo appSignedInfo = cache.get(pid);
        if (appSignedInfo == null || !Objects.equals(packageName, appSignedInfo.pkgName)) {
            appSignedInfo = new AppSignedInfo(packageName,
                    SignatureUtil.getSignatureMd5(packageName));
            cache.put(pid, appSignedInfo);
        }
        // An empty digest, which SignatureUtil returns for an unknown or unsigned package, is
        // cached and checked like any other.
        boolean status =
                SignedAuthorityConfig.getInstance().getLastConfig().contains(appSignedInfo);
        if (!status) {
            DSLog.et(TAG, packageName + " calling is not in white list");
        }
        return status;
    }
}
