/*
 * Holds the details of the latest gallery semantic search in one process-wide instance reached
 * through getInstance, so they can be reported later. SemanticImageRescorer calls resetQueryInfo
 * after ranking. That call replaces the query context, result photos, counts and report string,
 * and clears the reported flag. The getters and getQueryInfo then read this snapshot until the
 * next reset overwrites it. hitMap is changed only through its setter and is never touched by a
 * reset.
 */
package com.hihonor.searchservice.server.engine.gallery.dfx;

import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.AddressEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.PeopleEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TagEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.SearchInfoConvertUtil;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SemanticSearchInfo {

    public static final String GALLERY_PKG_NAME = "com.hihonor.photos";

    private final static String TAG = "SemanticSearchInfo";

    private SemanticSearchInfo() {

    }

    /**
     * The holder class is loaded only on the first call, so the instance is created lazily, and
     * JVM class initialization makes that creation happen once.
     */
    public static SemanticSearchInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final SemanticSearchInfo INSTANCE = new SemanticSearchInfo();
    }

    // semantic search hit images.
    private List<PhotoBean> images;

    /**
     * Query context from the last reset; when it is null, getQueryInfo yields an empty JSON
     * object.
     */
    private MultimodalQueryContext semanticQueryInfo;

    private String reportQueryStr;

    private int totalCount;

    private int queryLength;

    /**
     * Every reset clears this flag, and only setBusinessReported sets it again.
     */
    private boolean isBusinessReported;

    private Map<String, String> hitMap;

    private boolean isInitSearch;

    public List<PhotoBean> getImages() {
        return images;
    }

    public String getReportQueryStr() {
        return reportQueryStr;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getQueryLength() {
        return queryLength;
    }

    public boolean isBusinessReported() {
        return isBusinessReported;
    }

    public void setBusinessReported(boolean businessReported) {
        isBusinessReported = businessReported;
    }

    public Map<String, String> getHitMap() {
        return hitMap;
    }

    public void setHitMap(Map<String, String> hitMap) {
        this.hitMap = hitMap;
    }

    public boolean isInitSearch() {
        return isInitSearch;
    }

    /**
     * A null image list is stored as an empty list with count 0. A null context gives length 0, an
     * empty report string and isInitSearch false. queryLength counts the raw origin text, e.g. 5
     * for a five-character query, while reportQueryStr is that text after
     * SearchInfoConvertUtil.processQuery.
     */
    public void resetQueryInfo(MultimodalQueryContext queryInfo, List<PhotoBean> images) {
        this.semanticQueryInfo = queryInfo;
        this.images = (images == null ? new ArrayList<>() : images);
        this.totalCount = (images == null ? 0 : images.size());
        if (queryInfo != null) {
            String originText = queryInfo.getOriginText();
            this.queryLength = originText.length();
            this.reportQueryStr = SearchInfoConvertUtil.processQuery(originText);
        } else {
            this.queryLength = 0;
            this.reportQueryStr = "";
        }

        this.isInitSearch = (queryInfo != null && queryInfo.isInitSearch());
        this.isBusinessReported = false;
        DSLog.it(TAG, "reset semantic-search info.");
    }

    /**
     * Builds a map from entity name to that entity's own JSON and then serializes the map, so each
     * value is a JSON string nested inside JSON. Address is added only with a non-empty address
     * term, and time only with at least one time term. People and tag are added whenever they are
     * present.
     */
    public String getQueryInfo() {
        Map<String, String> queryInfo = new HashMap<>();

        if (semanticQueryInfo == null) {
            return JsonUtil.beanToJson(queryInfo);
        }

        AddressEntity addressEntity = semanticQueryInfo.getAddressEntity();
        if (addressEntity != null && !TextUtils.isEmpty(addressEntity.getAddressTerm())) {
            queryInfo.put("address", JsonUtil.beanToJson(addressEntity));
        }
        TimeEntity timeEntity = semanticQueryInfo.getTimeEntity();
        if (timeEntity != null && !timeEntity.getTimeTerms().isEmpty()) {
            queryInfo.put("time", JsonUtil.beanToJson(timeEntity));
        }
        PeopleEntity peopleEntity = semanticQueryInfo.getPeopleEntity();
        if (peopleEntity != null) {
            queryInfo.put("people", JsonUtil.beanToJson(peopleEntity));
        }
        TagEntity tagEntity = semanticQueryInfo.getTagEntity();
        if (tagEntity != null) {
            queryInfo.put("tag", JsonUtil.beanToJson(tagEntity));
        }
        return JsonUtil.beanToJson(queryInfo);
    }
}
