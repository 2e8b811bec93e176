/*
 * Reacts to APP_DATA_CLEAR events by removing what the search service holds for the named package.
 * For each domain the package owns, it deletes the index data, the index form and the domain's
 * permissions, then it deletes the ownership records. Events of other types, events without params
 * and events naming this service's own package are ignored.
 */
package com.hihonor.searchservice.server.systemserver;

import android.os.Binder;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.authority.Domain;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * AppDataClearTrigger
 */
public class AppDataClearTrigger implements NotifyEventManager.EventListener {

    private static final String TAG = AppDataClearTrigger.class.getSimpleName();

    private static final String PKG_TAG = "pkgName";

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        /** 处理应用清理，删除数据库 */
        if (event.getEventType() == NotifyEvent.EventType.APP_DATA_CLEAR) {
            Map<String, String> extraData = event.getParams();
            // A null params map and an empty one both end the handling with nothing deleted.
            if (extraData == null || extraData.isEmpty()) {
                return;
            }

            String packageName = extraData.get(PKG_TAG);
            // The self check ignores case, so the service never clears its own index because of
            // spelling.
            if (!TextUtils.isEmpty(packageName)
                    && !packageName.equalsIgnoreCase("com.hihonor.searchservice")) {
                DSLog.it(TAG, "app: %s is uninstalled and clear index.", packageName);
                trigger(searchServiceCore, packageName);
            }
        }
    }

    private void trigger(SearchServiceCore searchServiceCore, String packageName) {
        // The user id comes from the current binder caller's uid, and only that user's index data
        // is cleared.
        int callingUid = Binder.getCallingUid();
        int userId = UserUtils.getBinderUserId(callingUid);
        // This package is matched case-sensitively and skipped, so neither its domains nor its
        // ownership records are touched.
        if (packageName.equals("com.android.settings")) {
            return;
        }
        // Domains are looked up before the ownership records are deleted below; a null list skips
        // the per-domain cleanup, but the records are still deleted.
        List<Domain> domainList = searchServiceCore.getAuthority().getDomainsByOwner(packageName);
        if (domainList != null) {
            for (Domain domain : domainList) {
                clearDataAndPermission(
                        searchServiceCore, domain.getDomain(), String.valueOf(userId));
            }
        }
        searchServiceCore.getAuthority().deleteDomainByOwner(packageName);
        DSLog.it(TAG, "clear db domain by owner: " + packageName);
    }

    private void clearDataAndPermission(
            SearchServiceCore searchServiceCore, String domain, String userId) {
        if ("com.hihonor.android.launcher".equals(domain)) {
            // 桌面安装包删除的时候直接删除图标
            FileUtils.deleteDir(
                    EnvUtil.getInstance().getContext().getFilesDir()
                            + File.separator
                            + "com.hihonor.android.launcher.cache");
        }
        searchServiceCore.getIndexFormManager().deleteIndexData(domain, userId);
        searchServiceCore.getIndexFormManager().deleteIndexForm(domain, userId);
        searchServiceCore.getAuthority().deletePermissionByDomain(domain);
        DSLog.it(TAG, "clear index permission by domain: " + domain);
    }
}
