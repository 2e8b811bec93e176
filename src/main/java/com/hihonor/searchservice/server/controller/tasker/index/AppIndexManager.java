package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;
import android.database.Cursor;

import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.common.transport.AppItem;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;
import com.hihonor.searchservice.server.controller.tasker.util.CommonSupportUtils;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.PropertiesEx;
import com.hihonor.systemserver.searchservice.util.LauncherBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * app index manage, such as app insert, delete, update...
 *
 */
public class AppIndexManager extends ComponentAware {
    private static final String TAG = "AppIndexManager";

    /**
     * Must stay non-null. updateIndex unboxes it in a boolean expression.
     */
    private Boolean useCache = true;

    /**
     * Set whether cache is used
     *
     * @param useCache whether cache is used
     */
    public void setUseCache(final Boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * Get whether cache is used
     *
     * @return whether cache is used
     */
    public Boolean getUseCache() {
        return useCache;
    }

    /**
     * get index form of the app schema
     *
     * @return index form list
     */
    public List<IndexForm> getIndexForm() {
        return AppItem.getAppSchema();
    }

    /**
     * query appinfo
     *
     * @param cursorGenerator cursor generator
     * @param context the context
     * @param queryIds query ids
     * @param userId user id
     * @return list of index data
     */
    public List<IndexData> insertIndex(AppCursorGenerator cursorGenerator, Context context, List<String> queryIds,
        int userId) {
        // Insert and update share one path. Both return the current launcher rows for the ids.
        return updateIndex(cursorGenerator, context, queryIds, userId);
    }

    /**
     * Query is converted into a delete statement
     *
     * @return the delete query
     * @param context the context
     * @param infoList list of app, split pkg name and ShortCutId
     * @param userId user id
     */
    public Optional<Query> deleteQuery(Context context, List<String> infoList, int userId) {
        DSLog.it(TAG, "deleteQuery starts." + infoList);
        if (infoList == null || infoList.isEmpty()) {
            DSLog.it(TAG, "query is null or empty.");
            return Optional.ofNullable(null);
        }

        // query grouping
        List<FieldValue> listShortCut = infoList.stream().filter(e -> !e.contains("."))
            .map(e -> FieldValue.of(e)).collect(Collectors.toList());
        List<FieldValue> listPkg = infoList.stream().filter(e -> e.contains("."))
            .map(e -> FieldValue.of(e)).collect(Collectors.toList());
        // for example, deleteBuilder: "bool": {"should":[{"terms":{"pkgname":[ "pkg1","pkg2"]}}, {"terms":{"shortcutId":[ "id4","id3"]}}]}
        Query dsl = Query.of(q -> {
            return q.bool(b -> {
                b.should(m -> m
                    .terms(t -> t.field("pkgname").terms(listPkg)));
                b.should(m -> m
                    .terms(t -> t.field("shortcutId").terms(listShortCut)));
                return b;
            });
        });
        return Optional.ofNullable(dsl);
    }

    /**
     * Query is converted into a delete index
     *
     * @param context the context
     * @param infoList list of app, split pkg name and ShortCutId
     * @param userId user id
     * @return list of index data
     */
    public List<IndexData> deleteIndex(Context context, List<String> infoList, int userId) {
        // A null or empty list yields one item with only user id and domain, and no shortcut id.
        // Otherwise each entry, package names included, is set as a shortcut id.
        List<IndexData> indexDataList = new ArrayList<>();
        if (infoList == null || infoList.isEmpty()) {
            AppItem appItem = new AppItem();
            appItem.setUserId(String.valueOf(userId)).setDomain("com.hihonor.android.launcher")
                .setDomainName("com.hihonor.android.launcher");
            indexDataList.add(appItem);
        } else {
            for (String entry : infoList) {
                AppItem appItem = new AppItem();
                appItem.setShortCutId(entry).setUserId(String.valueOf(userId)).setDomain("com.hihonor.android.launcher")
                    .setDomainName("com.hihonor.android.launcher");
                indexDataList.add(appItem);
            }
        }
        DSLog.it(TAG, "deleteIndex finish, indexData size:" + indexDataList.size());
        return indexDataList;
    }

    /**
     * query appinfo
     *
     * @param context the context
     * @param cursorGenerator cursor generator
     * @param queryIds query ids
     * @param userId user id
     * @return list of index data
     */
    public List<IndexData> updateIndex(AppCursorGenerator cursorGenerator, Context context, List<String> queryIds,
        int userId) {
        DSLog.it(TAG, "updateIndex starts." + queryIds);
        // A literal "null" id anywhere turns the request into a full query over all rows.
        if (queryIds != null && queryIds.contains("null")) {
            queryIds = null;
        }

        // check whether the cache is used
        boolean isPkgName = false;
        if (queryIds != null && !queryIds.isEmpty()) {
            // Duplicates are dropped, so each id is queried and cached only once.
            queryIds = queryIds.stream().distinct().collect(Collectors.toList());
            for (String query : queryIds) {
                if (query.contains(".")) {
                    // Package ids skip the cache. They wait 500 ms before querying and enable the
                    // row checks in the retry loop.
                    isPkgName = true; // package names bypass the cache
                    break;
                }
            }
        }

        if (isPkgName) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                DSLog.et(TAG, "sleep exception: %s", e.getMessage());
            }
        }

        List<IndexData> indexDataList = new ArrayList<>();
        if (useCache && !isPkgName) {
            // The cache is a properties file "<filesDir>/com.hihonor.android.launcher.cache" keyed
            // by id. With no ids, every key in it is loaded.
            PropertiesEx properties = PropertiesEx.fromFile(EnvUtil.getInstance()
                    .getContext().getFilesDir() + File.separator + "com.hihonor.android.launcher" + ".cache");
            for (String query : queryIds != null && !queryIds.isEmpty() ? queryIds
                    : properties.stringPropertyNames()) {
                if (properties.containsKey(query)) {
                    IndexData indexData = new IndexData();
                    indexData.fromJson(properties.getProperty(query, ""));
                    AppItem appItem = new AppItem(indexData);
                    appItem.setKeywords(ConfigManager.getInstance().getAppKeywords(appItem.getTitle()));
                    appItem.setDomain("com.hihonor.android.launcher").setDomainName("com.hihonor.android.launcher");
                    indexDataList.add(appItem);
                }
            }
            // If any id hits the cache, only the hits are returned. Ids missing from the cache are
            // not fetched from the provider in that case.
            if (!indexDataList.isEmpty()) {
                DSLog.it(TAG, "updateIndex from cache, indexData size:" + indexDataList.size());
                return indexDataList;
            }
        }
        Optional<Cursor> couldBeCursor = cursorGenerator.query(context, queryIds, userId);
        couldBeCursor = cursorGenerator.getCursorLoadState(context, queryIds, userId, couldBeCursor, isPkgName);
        // A zero result means no usable cursor, so an empty list is returned.
        if (CommonSupportUtils.checkCursor(couldBeCursor) == 0) {
            DSLog.it(TAG, "check cursor empty");
            return indexDataList;
        }
        getAppInfo(couldBeCursor.get(), indexDataList, userId);
        DSLog.it(TAG, "updateIndex finish, indexData size:" + indexDataList.size());
        return indexDataList;
    }

    /**
     * get app info
     *
     * @param cursor the launcher database cursor
     * @param appList the launcher database info
     * @param userId user id
     */
    public void getAppInfo(Cursor cursor, List<IndexData> appList, int userId) {
        if (cursor == null || appList == null) {
            DSLog.et(TAG, "appList or cursor is null");
            return;
        }
        try {
            while (cursor.moveToNext()) {
                LauncherBean launcherBean = new LauncherBean(cursor);
                if (launcherBean.getIsUpdating() == 1) {
                    DSLog.it(TAG, "id: " + launcherBean.getId() + " isUpdating:" + launcherBean.getIsUpdating());
                    continue;
                }
                if (!String.valueOf(UserUtils.APP_TWINS_USERID).equals(launcherBean.getUserId())
                    && !String.valueOf(UserUtils.getCurrentUserId()).equals(launcherBean.getUserId())) {
                    DSLog.i("pkgName: " + launcherBean.getPkgName() + " userid:" + launcherBean.getUserId());
                    continue;
                }
                String[] appNameKeywords = ConfigManager.getInstance().getAppKeywords(launcherBean.getName());
                AppItem appItem = new AppItem();
                appItem.setIdentifier(launcherBean.getId());
                appItem.setUserId(launcherBean.getUserId()).setVisible(launcherBean.isVisible())
                    .setAppName(launcherBean.getName()).setCloneApp(launcherBean.getIsCloneApp())
                    .setShortCutId(launcherBean.getShortcutId()).setTitle(launcherBean.getName())
                    .setPkgName(launcherBean.getPkgName()).setAppTable(launcherBean.getTable())
                    .setUrl(launcherBean.getIntentData()).setThumbnailData(launcherBean.getIconData())
                    .setContentType(IndexSchemaType.APP.getSchemaType()).setDomain("com.hihonor.android.launcher")
                    .setDomainName("com.hihonor.android.launcher").setItemType(launcherBean.getItemType())
                    .setKeywords(appNameKeywords);
                appList.add(appItem);
            }
        } catch (RuntimeException e) {
            DSLog.wt(TAG, "appItem has runtime exception: %s.", e.getMessage());
        } finally {
            ParserUtils.close(cursor);
        }
    }
}
