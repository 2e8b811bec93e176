/*
 * Runs on every event it is registered for, whatever the type, and walks the per-domain records
 * saved in the MigrateIndexInfo preference file to finish cleanup left over from index migration.
 * Each entry's JSON gives an error code. The index is checked, then either an old-version index
 * and its backup or only the backup directory is deleted, and the entry is removed once those
 * deletions report success. One Smartsearch instance is shared by all entries and closed when the
 * loop ends.
 */
package com.hihonor.searchservice.server.systemserver;

import com.google.gson.JsonSyntaxException;
import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.dfx.util.SharedPreferencesUtil;
import com.hihonor.searchservice.server.util.MigrateIndexInfo;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.errorcode.IndexErrorCode;
import com.hihonor.smartsearch.utils.FileUtil;

import java.io.File;
import java.util.Map;

/**
 * Index exception check trigger
 *
 */
public class IndexExceptionCheckTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = "IndexExceptionCheckTrigger";

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent notifyEvent) {
        checkPhoto();
    }

    private void checkPhoto() {
        // The user id as a string, used both for Smartsearch calls and to build the index data
        // path.
        String user = String.valueOf(UserUtils.getUserId());
        Map<String, ?> map = SharedPreferencesUtil.getAllMap(MigrateIndexInfo.SP_FILE_NAME);
        // Try-with-resources closes the engine even if an entry throws something other than
        // JsonSyntaxException.
        try (Smartsearch smartsearch = new Smartsearch()) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                try {
                    String domain = entry.getKey();
                    // Preference values are read as JSON strings keyed by domain.
                    String value = (String) entry.getValue();
                    MigrateIndexInfo migrateIndexInfo = JsonUtil.jsonToBean(value, MigrateIndexInfo.class);
                    int errorCode = migrateIndexInfo.getErrorCode();
                    DSLog.it(TAG, "domain:%s, code:%d", domain, errorCode);
                    // Runs for every entry, whatever its error code.
                    smartsearch.checkIndex(domain, user);
                    // Error codes other than the two handled below keep this true, so their entry
                    // is simply removed.
                    boolean isSuccess = true;
                    // 老版本索引删除失败时，删除老版本数据和备份文件
                    if (errorCode == IndexErrorCode.MIGRATE_INDEX_DELETE_OLD_VERSION_INDEX_FAIL.getCode()) {
                        // The backup is removed only if the old-version delete succeeded; any
                        // failure keeps the entry for the next event.
                        isSuccess = smartsearch.delete(domain, migrateIndexInfo.getOldIndexVersion(), user)
                                .successful();
                        if (isSuccess) {
                            // The backup path is derived from the domain's directory under the
                            // user's index data path.
                            isSuccess = FileUtil.deleteFile(FileUtil.getBackUpPath(
                                    ConfigSetup.getIndexDataPath(user) + File.separator + domain).toFile());
                        }
                        // 备份文件删除失败时，删除备份文件
                    } else if (errorCode
                            == IndexErrorCode.MIGRATE_INDEX_DELETE_ORIGINAL_BACKUP_FILE_FAIL.getCode()) {
                        isSuccess = FileUtil.deleteFile(FileUtil.getBackUpPath(
                                ConfigSetup.getIndexDataPath(user) + File.separator + domain).toFile());
                    }
                    if (isSuccess) {
                        SharedPreferencesUtil.remove(MigrateIndexInfo.SP_FILE_NAME, domain);
                    }
                } catch (JsonSyntaxException jsonSyntaxException) {
                    // A malformed entry is logged and kept, and the loop moves on to the next
                    // domain.
                    DSLog.et(TAG, "exception:" + jsonSyntaxException.getMessage());
                }
            }
        }
    }

}
