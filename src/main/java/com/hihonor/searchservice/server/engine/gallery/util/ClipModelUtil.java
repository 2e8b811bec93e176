/*
 * Builds search-DSL filters that limit documents to those whose model_version field fits the CLIP
 * model version reported by ClipManager. Both public methods divide a version of 100000000 or more
 * by 1000000 to get a base version and pass it to getClipBaseQuery, which also accepts one paired
 * value for bases 100 and 200. They differ on smaller versions: the new-version query returns
 * null, while the old-version query matches the exact version string.
 */
package com.hihonor.searchservice.server.engine.gallery.util;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.ability.clip.ClipManager;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.TermsQuery;

import java.util.ArrayList;
import java.util.List;

public class ClipModelUtil {
    private static final String TAG = "ClipModelHelper";

    public static final float KNN_BOOST = 10000f;

    private static final String MASTER_OLDER_VERSION = "100003000";

    private static final String RELEASE_OLDER_VERSION = "2";

    /**
     * Callers must handle null, returned for versions below 100000000; otherwise the base filter
     * becomes the single must clause of a bool query.
     */
    public static Query getNewClipVersionQuery() {
        BoolQuery.Builder boolQueryBuilder = new BoolQuery.Builder();
        int clipVersion = ClipManager.getInstance().getModelVersion();
        if (clipVersion < 100000000){
            DSLog.it(TAG, "New clip version get, version error.");
            return null;
        }
        DSLog.it(TAG, "New clip version get, version: %s", clipVersion);

        // Integer division keeps the leading digits: 100003000 gives 100 and 200500000 gives 200.
        int clipBaseVersion = clipVersion / 1000000;
        if (clipBaseVersion == 100) {
            boolQueryBuilder.must(getClipBaseQuery(clipBaseVersion, MASTER_OLDER_VERSION));
        } else if (clipBaseVersion == 200) {
            boolQueryBuilder.must(getClipBaseQuery(clipBaseVersion, RELEASE_OLDER_VERSION));
        } else {
            boolQueryBuilder.must(getClipBaseQuery(clipBaseVersion, null));
        }
        return boolQueryBuilder.build().toQuery();
    }

    public static Query getOldClipVersionQuery() {
        int clipVersion = ClipManager.getInstance().getModelVersion();
        DSLog.it(TAG, "Old clip version get, CLIP version: %d", clipVersion);

        Query clipBaseQuery;
        // A small version is matched exactly, e.g. version 7 only matches "7".
        if (clipVersion < 100000000) {
            clipBaseQuery = Query.of(q -> q
                    .constantScore(cs -> cs
                        .filter(f -> f
                            .term(t ->t
                                .field("model_version")
                                .value(String.valueOf(clipVersion))))));
        } else {
            int clipBaseVersion = clipVersion / 1000000;
            if (clipBaseVersion == 100) {
                clipBaseQuery = getClipBaseQuery(clipBaseVersion, MASTER_OLDER_VERSION);
            } else if (clipBaseVersion == 200){
                clipBaseQuery = getClipBaseQuery(clipBaseVersion, RELEASE_OLDER_VERSION);
            } else {
                clipBaseQuery = getClipBaseQuery(clipBaseVersion, null);
            }
        }
        return clipBaseQuery;
    }

    /**
     * Constant-score terms filter, so every match scores alike; base 100 yields terms ["100",
     * "100003000"], while base 300 with null yields just ["300"].
     */
    private static Query getClipBaseQuery(int clipBaseVersion, String older) {
        List<FieldValue> fieldValues = new ArrayList<>();
        fieldValues.add(FieldValue.of(String.valueOf(clipBaseVersion)));
        if (older != null) {
            fieldValues.add(FieldValue.of(older));
        }
        return Query.of(q -> q
                .constantScore(cs-> cs
                    .filter(f -> f
                        .terms(new TermsQuery.Builder()
                                .field("model_version")
                                .terms(fieldValues)
                                .build()))));
    }
}
