/*
 * Singleton entity for the instruct allow list, a list of package@signatureMD5 strings that
 * ConfigManager.checkInstructWhiteList tests against. The default is a fixed built-in list, and
 * each cloud copy replaces it. On update, the previous list saved in SharedPreferences is compared
 * with the new one. Packages that dropped out have their index entries deleted through the search
 * content provider, and any added entry starts a searchable-info migrate task. The new list is
 * then saved as JSON for the next comparison.
 */
package com.hihonor.searchservice.server.controller.cloudsync.config;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ConfigFileBean;
import com.hihonor.searchservice.common.util.ObjectUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.CloudConfigEnum;
import com.hihonor.searchservice.server.controller.dfx.util.SharedPreferencesUtil;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 指令白名单配置
 */
public class InstructAllowListConfig extends AndroidConfigEntity<List<String>> {
    private static final String TAG = "InstructAllowListConfig";

    private InstructAllowListConfig() {
        super(CloudConfigEnum.INSTRUCTALLOWLIST.getFileName(), TAG);
    }

    /**
     * get instance
     *
     * @return instruct
     */
    public static InstructAllowListConfig getInstance() {
        // The holder class loads only on first call, so class initialization creates the instance
        // lazily and thread-safely without locking.
        return InstructAllowListConfig.Holder.INSTANCE;
    }

    @Override
    public void onUpdate(ConfigFileBean<List<String>> newConfig) {
        // Reads the list saved by the previous update, as JSON text under
        // searchCloudConfig/instructConfig.
        Object config = SharedPreferencesUtil.getPreference("searchCloudConfig", "instructConfig", "[]");
        // When nothing comes back, the diff and the save in updateWhiteList are both skipped.
        if (config != null) {
            updateWhiteList(newConfig, String.valueOf(config));
        }
    }

    @Override
    protected List<String> getDefaultConfig() {
        return getDefaultWhiteList();
    }

    @Override
    protected List<String> mergeConfig(List<String> newConfig, List<String> curConfig) {
        return newConfig;
    }

    private List<String> getDefaultWhiteList() {
        List<String> defaultWhiteList = new ArrayList<>();
        // Entries use the same package@signatureMD5 form that checkInstructWhiteList builds.
        defaultWhiteList.add("com.hihonor.searchservice.demo@82dcd0c47d23701fa1488efa55544a10");
        defaultWhiteList.add("com.hihonor.systemmanager@1525b6279c4db1d9e2ba946a8936aaae");
        defaultWhiteList.add("com.hihonor.systemmanager@6b4c3b09f3f29723450f5e06a6d7cfba");
        defaultWhiteList.add("com.microsoft.appmanager@b1725dd41376da902e490c630604ddc2");
        defaultWhiteList.add("com.hihonor.photos@fbaadf4c603115232a05487764667854");
        defaultWhiteList.add("com.hihonor.photos@cf285a529d32c5583eab2884dba684d2");
        defaultWhiteList.add("com.hihonor.videoeditor@4f395e4d717f0b7f1f14a6f4e4bf1e76");
        defaultWhiteList.add("com.hihonor.notepad@d222bcdb6f264452ecd4ba5051a1ae9d");
        defaultWhiteList.add("com.hihonor.notepad@c886378010993e41acd614dea8c0c286");
        defaultWhiteList.add("com.hihonor.collectcenter@1525b6279c4db1d9e2ba946a8936aaae");
        defaultWhiteList.add("com.hihonor.magicvoice@6b4c3b09f3f29723450f5e06a6d7cfba");
        defaultWhiteList.add("com.hihonor.hncloud@6b4c3b09f3f29723450f5e06a6d7cfba");
        defaultWhiteList.add("com.hihonor.calendar@af1dc240f6e68cd01560d0179eb8a038");
        defaultWhiteList.add("com.hihonor.lens@abfa8dc13fb481da2244f28da8c34029");
        defaultWhiteList.add("com.hihonor.servicecenter@5443970d0cce0392b8dc0f0ce69a6fad");

        return defaultWhiteList;
    }

    private void updateWhiteList(ConfigFileBean<List<String>> newConfig, String config) {
        DSLog.it(TAG, "config from SharedPreferences: " + config);
        // A null bean counts as no new list.
        List<String> newUpdateList = newConfig != null ? newConfig.content : null;
        try {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> oldList = GsonEx.getGson().fromJson(config, type);
            // 旧配置为空时不需要清除
            List<String> clearList = Collections.emptyList();
            // An empty new list clears every old entry.
            if (ObjectUtil.isEmpty(newUpdateList)) {
                DSLog.it(TAG, "new data is null");
                clearList = oldList;
            } else {
                if (ObjectUtil.isNotEmpty(oldList)) {
                    // Otherwise only old entries missing from the new list are cleared, reduced to
                    // the package part. Example: old [a@1, b@2] and new [a@1, c@3] clear [b].
                    clearList = oldList.stream()
                            .filter(item -> !newUpdateList.contains(item))
                            .map(item -> item.split("@")[0])
                            .collect(Collectors.toList());
                }
            }
            clearIndex(clearList);

            // 判断是否有新增列表，有新增列表，需要更新数据重建索引
            List<String> filterList = ObjectUtil.isNotEmpty(oldList) && ObjectUtil.isNotEmpty(newUpdateList)
                    ? newUpdateList.stream()
                            .filter(item -> !oldList.contains(item))
                            .collect(Collectors.toList())
                    : newUpdateList;
            if (ObjectUtil.isNotEmpty(filterList)) {
                // One migrate task runs per update, however many entries were added.
                MigrateUtils.createSearchableInfoMigrateTask(UserUtils.getBinderUserId(Binder.getCallingUid()), null);
                DSLog.it(TAG, "has new update list, need update index");
            } else {
                DSLog.it(TAG, "no has new update list, no need update index");
            }
        } catch (JsonSyntaxException | JsonIOException e) {
            // A malformed saved list skips both clearing and the migrate task, but the finally
            // block still saves the new list.
            DSLog.et(TAG, "json parse error " + e.getMessage());
        } finally {
            // Runs even after a parse error, so the next update diffs against this list; a null
            // list is saved by Gson as the text null.
            SharedPreferencesUtil.setPreference("searchCloudConfig", "instructConfig",
                    GsonEx.getGson().toJson(newUpdateList));
        }
    }

    private void clearIndex(List<String> clearList) {
        // Nothing to delete means no provider call at all.
        if (ObjectUtil.isEmpty(clearList)) {
            DSLog.it(TAG, "no domain index need clear");
        } else {
            Uri dataProvider = Uri.parse("content://com.hihonor.searchservice.SearchServiceProvider");
            Context context = EnvUtil.getInstance().getContext();
            // The delete runs under this process's identity instead of the Binder caller's, and
            // that identity is restored right after.
            long identity = Binder.clearCallingIdentity();
            String where = "";
            // Package names go in as selection arguments with an empty where clause, so the
            // provider decides how to match them.
            String[] selectionArgs = clearList.toArray(new String[0]);
            int result = context.getContentResolver().delete(dataProvider, where, selectionArgs);
            Binder.restoreCallingIdentity(identity);
            DSLog.it(TAG, "clear index done: " + result);
        }
    }

    private static class Holder {
        private static final InstructAllowListConfig INSTANCE = new InstructAllowListConfig();
    }
}
