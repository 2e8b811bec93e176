/*
 * Adjusts the index list of an Android full-text search request before the search runs.
 * isPkgValidate removes indices whose package appears in the system app-lock list.
 * addHiddenAppToSearchIfRequired adds the hidden-app index when the launcher index is searched and
 * the user and secure settings allow it. Both methods change the list from searchRequest.index()
 * in place and then set it back on the request.
 */
package com.hihonor.searchservice.server.controller.search.policy.global;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.hihonor.searchservice.basic.server.controller.search.policy.FullTextSearchTask;
import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;

import java.util.List;

public class AndroidFullTextSearchTask extends FullTextSearchTask {
    public AndroidFullTextSearchTask(SearchRequest searchRequest, SearchSession searchSession) {
        super(searchRequest, searchSession);
    }

    @Override
    protected void isPkgValidate() {
        List<String> indices = searchRequest.index();
        if (indices != null && !indices.isEmpty()) {
            // Each index name goes through isBlock, which reads the secure settings again for
            // every entry.
            indices.removeIf(this::isBlock);
        }
        searchRequest.setIndex(indices);
    }

    @Override
    protected void addHiddenAppToSearchIfRequired() {
        List<String> indices = searchRequest.index();
        if (indices != null && indices.contains("com.hihonor.android.launcher")) {
            // Hidden apps are added only for the primary user.
            if (!UserUtils.isPrimaryUser()) {
                return;
            }
            Context mContext = EnvUtil.getInstance().getContext();
            if (mContext == null) {
                return;
            }
            // feature switch
            if (!"1".equals(Settings.Secure.getString(
                    mContext.getContentResolver(),
                    "hide_app_icon_ablity_on"))) {
                return;
            }
            // personal switch
            if (!"0".equals(Settings.Secure.getString(
                    mContext.getContentResolver(), "hide_app_disable_global_search"))) {
                return;
            }
            indices.add("com.hihonor.systemmanager.hideapp");
            searchRequest.setIndex(indices);
        }
    }

    /**
     * Provider and file-service package names are first mapped to their app packages, so an app's
     * lock status covers its data. The lock list is separated by semicolons. For example, the list
     * "a;com.hihonor.calendar" becomes "a;com.hihonor.calendar;", the calendar provider becomes
     * "com.hihonor.calendar;", and it is found, so the package is blocked.
     */
    public final boolean isBlock(String pkgName) {
        // adapter for contacts, calendar and files
        if ("com.android.providers.calendar".equals(pkgName)) {
            pkgName = "com.hihonor.calendar";
        }
        if ("com.android.providers.contacts".equals(pkgName)) {
            pkgName = "com.hihonor.contacts";
        }
        if ("com.hihonor.searchservice.file".equals(pkgName)) {
            pkgName = "com.hihonor.filemanager";
        }
        ContentResolver resolver = EnvUtil.getInstance().getContext().getContentResolver();
        if (resolver == null) {
            return false;
        }
        int appLockState = Settings.Secure.getInt(resolver,
                "app_lock_func_status",
                0);
        // If the lock feature is off, or its setting is missing and defaults to 0, nothing is
        // blocked.
        if (appLockState == 1) {
            String strBlockPkgs = Settings.Secure.getString(resolver, "app_lock_list");
            // A missing list becomes "null;" through string concatenation, so ordinary package
            // names do not match it.
            strBlockPkgs += ";";
            String targetBlockPkg = pkgName + ";";
            return strBlockPkgs.contains(targetBlockPkg);
        }
        return false;
    }
}
