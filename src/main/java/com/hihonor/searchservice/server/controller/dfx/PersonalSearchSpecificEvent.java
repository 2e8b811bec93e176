/*
 * Collects query-level features and a list of per-document features for one personal search.
 * Business, trace and session are set at construction, and everything else is set through setters.
 * reportToCloud turns the bean into a LinkedHashMap through a JSON round trip and appends it to
 * SpecificEventReportUtil with version SPECIFIC_PERSONAL_SEARCH_REPORT_VERSION. The nested
 * DocFeature type holds the per-document scores, hit fields and word statistics that end up inside
 * that map.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.SpecificEventReportUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersonalSearchSpecificEvent implements ReportData {
    /**
     * This version number is passed with every event appended by this class. It is public, so
     * other code can read the same value.
     */
    public static final int SPECIFIC_PERSONAL_SEARCH_REPORT_VERSION = 1;

    private static final String TAG = "PersonalSpecificEvent";

    private String sessionId;

    private String traceId;

    private String business;

    private String queryLen;

    private String queryTokenNum;

    private String queryKeywordNum;

    private String keywordPercent;

    private String queryWordFreq;

    private String queryWordPosition;

    private String dataTypeInQueryIntent;

    /**
     * The setter stores the caller's list itself. Changes the caller makes to it before
     * reportToCloud show up in the report.
     */
    private List<DocFeature> docFeatures;

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setDataTypeInQueryIntent(String dataTypeInQueryIntent) {
        this.dataTypeInQueryIntent = dataTypeInQueryIntent;
    }

    public void setDocFeatures(List<DocFeature> docFeatures) {
        this.docFeatures = docFeatures;
    }

    public void setKeywordPercent(String keywordPercent) {
        this.keywordPercent = keywordPercent;
    }

    public void setQueryKeywordNum(String queryKeywordNum) {
        this.queryKeywordNum = queryKeywordNum;
    }

    public void setQueryLen(String queryLen) {
        this.queryLen = queryLen;
    }

    public void setQueryTokenNum(String queryTokenNum) {
        this.queryTokenNum = queryTokenNum;
    }

    public void setQueryWordFreq(String queryWordFreq) {
        this.queryWordFreq = queryWordFreq;
    }

    public void setQueryWordPosition(String queryWordPosition) {
        this.queryWordPosition = queryWordPosition;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getBusiness() {
        return business;
    }

    public String getQueryLen() {
        return queryLen;
    }

    public String getQueryTokenNum() {
        return queryTokenNum;
    }

    public String getQueryKeywordNum() {
        return queryKeywordNum;
    }

    public String getKeywordPercent() {
        return keywordPercent;
    }

    public String getQueryWordFreq() {
        return queryWordFreq;
    }

    public String getQueryWordPosition() {
        return queryWordPosition;
    }

    public String getDataTypeInQueryIntent() {
        return dataTypeInQueryIntent;
    }

    public List<DocFeature> getDocFeatures() {
        return docFeatures;
    }

    /**
     * Constructor
     *
     * @param business business
     * @param traceId traceId
     * @param sessionId sessionId
     */
    public PersonalSearchSpecificEvent(String business, String traceId, String sessionId) {
        // Only these three fields are set here. All query and document features stay null until
        // their setters are called.
        this.business = business;
        this.traceId = traceId;
        this.sessionId = sessionId;
    }

    @Override
    public void reportToCloud(int eventId) {
        // Serializing to JSON and parsing back into a LinkedHashMap gives a generic map keyed by
        // the serialized field names, which is the form appendSpecificEvent takes. Getter-only
        // access elsewhere does not affect this, because the whole bean is converted at once.
        SpecificEventReportUtil.appendSpecificEvent(eventId, SPECIFIC_PERSONAL_SEARCH_REPORT_VERSION,
            JsonUtil.jsonToBean(JsonUtil.beanToJson(this), LinkedHashMap.class),
            true);
        DSLog.it(TAG, "specific event report: %d", eventId);
    }

    /**
     * A per-document holder with no logic. Every map setter keeps the caller's map rather than a
     * copy, so later changes to those maps are visible here.
     */
    public static class DocFeature {
        private String docDomain;

        private String docFileType;

        private Map<String, String> docHitField;

        private String docHitPath;

        /**
         * Scores are kept as Float values per key, while hit positions below are Integer. Both
         * types carry through to the serialized payload.
         */
        private Map<String, Float> docScore;

        private String docSize;

        private String docTimeInterval;

        private Map<String, String> wordFreq;

        private Map<String, String> wordFreqSum;

        private Map<String, Integer> wordHitPosition;

        public void setDocDomain(String docDomain) {
            this.docDomain = docDomain;
        }

        public void setDocFileType(String docFileType) {
            this.docFileType = docFileType;
        }

        public void setDocHitField(Map<String, String> docHitField) {
            this.docHitField = docHitField;
        }

        public void setDocHitPath(String docHitPath) {
            this.docHitPath = docHitPath;
        }

        public void setDocScore(Map<String, Float> docScore) {
            this.docScore = docScore;
        }

        public void setDocSize(String docSize) {
            this.docSize = docSize;
        }

        public void setDocTimeInterval(String docTimeInterval) {
            this.docTimeInterval = docTimeInterval;
        }

        public void setWordFreq(Map<String, String> wordFreq) {
            this.wordFreq = wordFreq;
        }

        public void setWordFreqSum(Map<String, String> wordFreqSum) {
            this.wordFreqSum = wordFreqSum;
        }

        public void setWordHitPosition(Map<String, Integer> wordHitPosition) {
            this.wordHitPosition = wordHitPosition;
        }

        public Map<String, Float> getDocScore() {
            return docScore;
        }

        public String getDocHitPath() {
            return docHitPath;
        }

        public Map<String, String> getDocHitField() {
            return docHitField;
        }

        public String getDocDomain() {
            return docDomain;
        }

        public String getDocFileType() {
            return docFileType;
        }

        public String getDocTimeInterval() {
            return docTimeInterval;
        }

        public String getDocSize() {
            return docSize;
        }

        public Map<String, String> getWordFreqSum() {
            return wordFreqSum;
        }

        public Map<String, String> getWordFreq() {
            return wordFreq;
        }

        public Map<String, Integer> getWordHitPosition() {
            return wordHitPosition;
        }
    }
}
