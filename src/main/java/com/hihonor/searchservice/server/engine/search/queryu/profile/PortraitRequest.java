/*
 * Fetches user-profile knowledge from a content provider for a JSON selection string and turns the
 * returned JSON array into ProfileEntity objects. The raw JSON is cached per selection in an
 * LruCache, so a repeated selection skips the provider query. The whole lookup runs under one
 * static lock, so concurrent callers are serialized and the cache is only read or written inside
 * it.
 */
package com.hihonor.searchservice.server.engine.search.queryu.profile;

import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.utils.LruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Portrait Request
 */
public class PortraitRequest {
    private static final String TAG = "ProfileRequest";
    private static final Object lock = new Object();
    /**
     * Maps the exact selection string to the raw JSON text the provider returned; it is protected,
     * so other classes in the package and subclasses can also reach it.
     */
    protected static final LruCache<String, String> PROFILE_CACHE = new LruCache<>(5);

    private PortraitRequest() {
    }
    /**
     * 请求用户画像
     *
     * @param selection 查询条件 e.g. "{\"subject\":\"GREEN\"}"
     * @return 查询结果
     */
    public static List<ProfileEntity> request(String selection) {
        synchronized (lock) {
            List<ProfileEntity> answer = new ArrayList<>();
            if (TextUtils.isEmpty(selection)) {
                DSLog.it(TAG, "selection is empty");
                return answer;
            }

            // A non-empty cached value skips the provider query; an empty value is treated the
            // same as a miss.
            String result = PROFILE_CACHE.get(selection);
            if (TextUtils.isEmpty(result)) {
                long start = System.currentTimeMillis();
                Uri uri = Uri.parse("content://com.hihonor.brain.provider.UserProfileProvider/PersonalKnowledgeV2");
                try (Cursor cursor =
                             EnvUtil.getInstance().getContext().getContentResolver().query(uri, null, selection, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("PersonalKnowledgeV2");
                        // getColumnIndex returns -1 when the column is absent, and result then
                        // stays empty.
                        if (index != -1) {
                            result = cursor.getString(index);
                        }
                    }
                } catch (RuntimeException e) {
                    // Provider failures are logged and leave result empty, so the caller gets an
                    // empty list rather than an exception.
                    DSLog.et(TAG, "access up content provider exception");
                }
                DSLog.it(TAG, "Request personal knowledge cost: " + (System.currentTimeMillis() - start));
            }
            // Empty or failed responses are returned before the put below, so they are never
            // cached and the next call retries the provider.
            if (TextUtils.isEmpty(result)) {
                return answer;
            }
            // This also runs on a cache hit, storing the same value again under the same key.
            PROFILE_CACHE.put(selection, result);
            JsonArray arr = JsonUtil.getJsonArray(result);
            if (arr != null && !arr.isEmpty()) {
                arr.forEach((e) -> {
                    // Each element is serialized back to JSON text and mapped to a ProfileEntity
                    // through JsonUtil; null elements are skipped.
                    if (e != null && !TextUtils.isEmpty(e.getAsJsonObject().toString())) {
                        answer.add(JsonUtil.jsonToBean(e.getAsJsonObject().toString(), ProfileEntity.class));
                    }
                });
            }
            return answer;
        }
    }
}
