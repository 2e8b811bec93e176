/*
 * Builds search index entries for device settings from a local properties cache, falling back to
 * the settings content provider. updateIndex, which insertIndex reuses unchanged, first resolves
 * each id from a cache file in the app's files directory. It then asks the cursor generator only
 * for ids the cache lacked and skips rows without a usable title. deleteIndex does no lookup and
 * only emits identifier stubs for removal. Every entry built here carries the com.android.settings
 * domain.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;
import android.database.Cursor;

import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.common.transport.CommonItem;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.transport.SettingItem;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.CommonSupportUtils;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.searchservice.tools.SettingBean;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.util.PropertiesEx;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * settings index manager.
 */
public class SettingsIndexManager extends ComponentAware {
    /**
     * ROWID
     */
    public static final String ROWID = "rowid";
    private final String TAG = "SettingsIndexManager";
    private final String TITLE = "data_title";
    /**
     * A lone non-breaking space; a title equal to it is handled like an empty title and the row is
     * skipped.
     */
    private final String EMPTY = "\u00A0";

    /**
     * getSchema
     *
     * @return List<IndexForm>
     */
    public List<IndexForm> getIndexForm() {
        return CommonItem.getCommonSchema();
    }

    /**
     * combined
     *
     * @param cursorGenerator cursorGenerator
     * @param context         TasksContext
     * @param queryIds           ids
     * @param userId          userId
     * @return List<IndexData>
     */
    public List<IndexData> insertIndex(CursorGenerator cursorGenerator, Context context,
        List<String> queryIds, int userId) {
        return updateIndex(cursorGenerator, context, queryIds, userId);
    }

    /**
     * deleteSchema
     *
     * @param ids       ids
     * @param userId    user
     * @return List<IndexData>
     */
    public List<IndexData> deleteIndex(List<String> ids, int userId) {
        // Each stub carries only domain and identifier, enough to name the entry to drop; a null
        // or empty list logs an error and yields an empty list.
        List<IndexData> indexData = new ArrayList<>();
        if (ids != null && ids.size() != 0) {
            for (String id : ids) {
                CommonItem setitem = new CommonItem().setDomain("com.android.settings");
                setitem.setIdentifier(id);
                indexData.add(setitem);
            }
        } else {
            DSLog.et(TAG, "queryIds is empty!");
        }
        return indexData;
    }

    /**
     * combined
     *
     * @param cursorGenerator cursorGenerator
     * @param context         TasksContext
     * @param queryIds           ids
     * @param userId          userId
     * @return List<IndexData>
     */
    public List<IndexData> updateIndex(CursorGenerator cursorGenerator, Context context,
            List<String> queryIds, int userId) {
        List<IndexData> indexData = new ArrayList<>();
        // The substitution only lets the cache loop iterate over a null list; the provider query
        // further down still sees the caller's original value.
        List<String> ids = queryIds == null ? new ArrayList<>() : queryIds;
        List<String> missIds = new ArrayList<>();

        // The cache maps an id to a JSON string that is parsed into an IndexData before being
        // wrapped as a SettingItem.
        PropertiesEx prop =  PropertiesEx.fromFile(EnvUtil.getInstance().getContext().getFilesDir()
            + File.separator + "com.android.settings.cache");

        for (String id : ids) {
            if (prop.contains(id)) {
                IndexData directCacheData =  new IndexData();
                directCacheData.fromJson(prop.getProperty(id, ""));
                SettingItem settingItem =  new SettingItem(directCacheData);
                // Cached keywords are one space-separated string; "wifi network" becomes {"wifi",
                // "network"}, and an empty value gives an empty array.
                settingItem.setKeywords(TextUtils.isEmpty(settingItem.getAsString("keywords"))
                    ? new String[0] : settingItem.getAsString("keywords").split(" "));
                settingItem.setDomain("com.android.settings").setDomainName("com.android.settings");
                indexData.add(settingItem);
            } else {
                missIds.add(id);
            }
        }
        // Returns early only when every requested id was cached. With ids ["1","2"] and only "1"
        // cached, missIds is ["2"], so only that id is fetched from the provider. The cached entry
        // for "1" stays at the front of the result.
        if (!indexData.isEmpty() && missIds.isEmpty()) {
            DSLog.it(TAG, "updateIndex from cache , indexData size:" + indexData.size());
            return indexData;
        }

        Cursor cursor = null;
        try {
            // Passes false as the validity flag; when nothing came from the cache the original
            // queryIds, possibly null, go through so that null means all rows, otherwise only the
            // ids missing from the cache.
            Optional<Cursor> optCursor = cursorGenerator.query(context,
                indexData.isEmpty() ? queryIds : missIds, userId, false);
            // A non-zero checkCursor result is taken as a usable cursor; otherwise no rows are
            // read and only cached entries are returned.
            boolean isCursorValid = CommonSupportUtils.checkCursor(optCursor) != 0;
            cursor = optCursor.get();
            if (isCursorValid) {
                while (cursor.moveToNext()) {
                    // Throws IllegalArgumentException when the provider lacks data_title; the
                    // catch below logs it and keeps entries gathered so far.
                    int idx = cursor.getColumnIndexOrThrow(TITLE);
                    String title = cursor.getString(idx);
                    if (TextUtils.isEmpty(title) || title.equals(EMPTY)) {
                        continue;
                    }
                    indexData.add(createIndexData(cursor, userId));
                }
            }
        } catch (RuntimeException e) {
            DSLog.et(TAG, "getAttachment has runtime exception: %s.", e.getMessage());
        } finally {
            // Runs on every path, including when the query or row reading threw.
            ParserUtils.close(cursor);
        }

        return indexData;
    }

    /**
     * Maps the cursor's current row through SettingBean into a SettingItem of the common schema
     * type, recording the user id as a string. A row without keywords gets an empty keyword array.
     */
    private IndexData createIndexData(Cursor cursor, int userId) {
        SettingBean setting = new SettingBean(cursor);
        String keywords = setting.getDataKeywords();
        String[] keywordsArr = new String[0];
        if (!TextUtils.isEmpty(keywords)) {
            keywordsArr = keywords.split(" ");
        }
        return new SettingItem().setDomain("com.android.settings")
                .setDomainName("com.android.settings")
                .setContentType(IndexSchemaType.COMMON.getSchemaType())
                .setIdentifier(setting.getId())
                .setUrl(setting.getUrl())
                .setSettingSummary(setting.getSettingSummary())
                .setUserId(String.valueOf(userId))
                .setKeywords(keywordsArr)
                .setTitle(setting.getTitle())
                .setSettingPath(setting.getSettingPath());
    }
}
