/*
 * Rebuilds the recovery-apps index from the preinstalled APK archives that PackageManagerEx lists
 * for scan-install. getPreInstallApkCandidates parses each archive into an AppItem (label, icon as
 * a string, configured keywords, archive path), then runs a second pass that decorates titles. run
 * resolves the client for the calling user, clears the whole domain with a match-all delete and
 * inserts the fresh list, so the index afterwards holds only what the current scan produced. The
 * insert response decides the returned status.
 */
package com.hihonor.searchservice.server.controller.tasker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.hihonor.android.app.PackageManagerEx;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.transport.AppItem;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;
import com.hihonor.searchservice.server.controller.dfx.util.DataReportUtil;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.controller.tasker.util.RecoverAppIndexTaskUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.response.CreateResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecoverAppMigratedIndexTask extends IndexTask<String> {
    private static final String TAG = "RecoverAppMigratedIndexTask";

    public RecoverAppMigratedIndexTask() {
    }

    /**
     * run never reads taskItems; only op and the domain and task type given to the superclass
     * shape this task.
     */
    public RecoverAppMigratedIndexTask(final int op, final List<String> taskItems) {
        super("com.hihonor.android.recovery_apps", "recover_app_migrate_task", op);
        this.taskItems = taskItems;
    }

    /**
     * No precondition gates this task; canRun always returns true.
     */
    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public void stop() {

    }

    /**
     * Returns an empty list when the scan list is empty or every archive fails to parse; it never
     * returns null.
     */
    private List<IndexData> getPreInstallApkCandidates() {
        final List<IndexData> indexDataList = new ArrayList<>();
        Set<String> preInstallUninstallAppList = new HashSet<>();
        final Context context = EnvUtil.getInstance().getContext();
        PackageManagerEx.getScanInstallList().forEach((apkPath) -> {
            PackageInfo packageInfo = null;
            // Only RuntimeException is caught, so one unreadable archive is logged and skipped
            // instead of stopping the forEach; packageInfo stays null and takes the else branch.
            try {
                packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            } catch (RuntimeException e) {
                DSLog.et(TAG, "Exception occurs when getPackageArchiveInfo");
            }

            if (packageInfo != null) {
                // Label and icon come from the archive's applicationInfo, and the icon is turned
                // into a string by drawableToByte so it can be stored as thumbnail data.
                String appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                String base64Image = RecoverAppIndexTaskUtils.drawableToByte(
                        packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
                String[] keywords = ConfigManager.getInstance().getAppKeywords(appName);
                AppItem appItem = new AppItem();
                appItem.setTitle(appName);
                appItem.setPkgName(packageInfo.packageName);
                appItem.setThumbnailData(base64Image);
                // Identifier is the package name, so two archives declaring the same package both
                // stay in the list with the same identifier.
                appItem.setIdentifier(packageInfo.packageName);
                appItem.setPkgpath(apkPath);
                appItem.setContentType(IndexSchemaType.APP.getSchemaType());
                appItem.setDomain("com.hihonor.android.recovery_apps");
                appItem.setKeywords(keywords);
                indexDataList.add(appItem);

                // Records every package that parsed, so the second pass can ask whether a given
                // package was among the scanned archives.
                preInstallUninstallAppList.add(packageInfo.packageName);
            } else {
                DSLog.et(TAG, "packageInfo is null");
            }
        });
        // Runs after collection because the exclusion test below needs the complete set of scanned
        // packages.
        for (IndexData indexData : indexDataList) {
            String pkgName = indexData.getAsString("pkgname");
            String title = indexData.getAsString("title");
            // Items lacking a title or pkgname keep their title unchanged.
            if (title != null && pkgName != null) {
                // The package name is UTF-8 Base64-encoded so it can be compared with a fixed
                // encoded constant.
                String encodedPkgName = Base64.getEncoder().encodeToString(pkgName.getBytes(StandardCharsets.UTF_8));
                // On a match, and only when the market package was scanned or is a system app, the
                // item keeps its plain title; every other item gets its title passed through
                // decorate.
                if ("Y29tLmh1YXdlaS5hcHBtYXJrZXQ=".equals(encodedPkgName)
                        && (preInstallUninstallAppList.contains("com.hihonor.appmarket")
                        || RecoverAppIndexTaskUtils.isSystemApp("com.hihonor.appmarket"))) {
                    continue;
                }
                indexData.put("title", RecoverAppIndexTaskUtils.decorate(title));
            }
        }
        return indexDataList;
    }

    @Override
    public IndexTaskStatus run() {
        // Fails before reading the caller identity, since without the core nothing can be written.
        if (searchServiceCore == null) {
            DSLog.it(TAG, "searchService get null!");
            return IndexTaskStatus.FAILED;
        }
        // User id is derived from the Binder calling uid, so the index is written for the caller's
        // user.
        int binderUserId = UserUtils.getBinderUserId(Binder.getCallingUid());
        final ClientInfo clientInfo = IndexTaskUtils.getClientInfo("com.hihonor.searchservice", binderUserId);
        List<IndexData> indexDataList = getPreInstallApkCandidates();
        // An empty candidate list returns FAILED without deleting, so the existing index survives
        // a scan that found nothing.
        if (indexDataList.size() > 0 && indexDataList != null) {
            // The match-all delete removes packages no longer in the scan list; its response is
            // not checked before inserting.
            searchServiceCore.deleteByQuery(clientInfo, "com.hihonor.android.recovery_apps", Query.of(q -> q.matchAll()));
            CreateResponse createResponse = searchServiceCore.insert(clientInfo, "com.hihonor.android.recovery_apps",
                    indexDataList);
            DataReportUtil.itemIndexReport("insert", IndexSchemaType.APP.getSchemaType(),
                    "com.hihonor.android.recovery_apps", indexDataList, createResponse);
            return IndexTaskUtils.responseResults(createResponse);
        }
        return IndexTaskStatus.FAILED;
    }
}
