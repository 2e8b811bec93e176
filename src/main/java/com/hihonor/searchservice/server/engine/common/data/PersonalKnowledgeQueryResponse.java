/*
 * Models a parsed personal-knowledge query reply: the echoed query plus a list of answers. Gson
 * @SerializedName annotations map snake_case JSON keys onto camelCase fields. Transient fields are
 * skipped by Gson's default settings, so they exist only in memory and are filled through their
 * setters. getAnswer and Answer.getShortText swap a missing value for an empty one, while every
 * other getter returns whatever is stored, null included.
 */
package com.hihonor.searchservice.server.engine.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.hihonor.searchservice.common.util.JsonUtil;

import java.util.Collections;
import java.util.List;

/**
 * PersonalKnowledgeQueryResponse.
 */
public class PersonalKnowledgeQueryResponse {
    /**
     * Query
     */
    private Query query;
    /**
     * Answers
     */
    private List<Answer> answer;

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * With no answers set, or no "answer" key in the JSON, this returns the shared
     * Collections.emptyList(), which is immutable. Callers can loop over it, but adding to it
     * throws UnsupportedOperationException. A stored list is returned as the same reference, so
     * changes made through it show up in this object.
     */
    public List<Answer> getAnswer() {
        if (this.answer == null) {
            return Collections.emptyList();
        }
        return this.answer;
    }

    public void setAnswer(List<Answer> answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        // The string is the JSON that JsonUtil.beanToJson makes of the whole object, nested Query
        // and Answer entries included.
        return JsonUtil.beanToJson(this);
    }

    /**
     * query entity.
     *
     */
    public static class Query {
        private String text;
        /**
         * Read from the JSON key "tag_id". The accessors spell it Tagid, unlike SelectionQuery's
         * getTagId and setTagId.
         */
        @SerializedName( "tag_id" )
        private String tagid;
        @SerializedName( "subject_words" )
        private List<String> subjectWords;
        @SerializedName( "predicate_words" )
        private List<String> predicateWords;
        /**
         * Each entry is kept as a raw JsonObject, so its keys are not checked at parse time and
         * each reader must pick out the members it needs.
         */
        @SerializedName( "predicate_properties" )
        private List<JsonObject> predicateProperties;
        @SerializedName( "knowledge_type" )
        private String knowledgeType;
        /**
         * Both lists are transient, so they are never read from the reply. They stay null until
         * their setters run, and their getters do not replace null with an empty list.
         */
        private transient List<String> transSubjectWords;
        private transient List<String> transPredicateWords;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTagid() {
            return tagid;
        }

        public void setTagid(String tagid) {
            this.tagid = tagid;
        }

        public List<String> getSubjectWords() {
            return subjectWords;
        }

        public void setSubjectWords(List<String> subjectWords) {
            this.subjectWords = subjectWords;
        }

        public List<String> getTransSubjectWords() {
            return transSubjectWords;
        }

        public void setTransSubjectWords(List<String> transSubjectWords) {
            this.transSubjectWords = transSubjectWords;
        }

        public List<String> getPredicateWords() {
            return predicateWords;
        }

        public void setPredicateWords(List<String> predicateWords) {
            this.predicateWords = predicateWords;
        }

        public List<JsonObject> getPredicateProperties() {
            return predicateProperties;
        }

        public void setPredicateProperties(List<JsonObject> predicateProperties) {
            this.predicateProperties = predicateProperties;
        }

        public List<String> getTransPredicateWords() {
            return transPredicateWords;
        }

        public void setTransPredicateWords(List<String> transPredicateWords) {
            this.transPredicateWords = transPredicateWords;
        }

        public String getKnowledgeType() {
            return knowledgeType;
        }

        public void setKnowledgeType(String knowledgeType) {
            this.knowledgeType = knowledgeType;
        }
    }

    /**
     * answer entity.
     *
     */
    public static class Answer {
        private JsonObject detail;
        /**
         * "short" is a Java keyword and can't be a field name, so the JSON key is mapped onto
         * shortText.
         */
        @SerializedName( "short" )
        private String shortText;
        /**
         * This is a primitive, as are updateTime and similarity. A missing JSON key leaves it at 0
         * rather than null, so a real zero can't be told from an absent value.
         */
        private float confidence;
        @SerializedName( "update_time" )
        private long updateTime;
        @SerializedName( "predicate_properties" )
        private JsonArray predicateProperties;
        private JsonArray source;
        /**
         * Only knowledgeId is transient in Answer: it stays 0 until setKnowledgeId is called.
         * similarity has no annotation and is read under its own name.
         */
        private transient int knowledgeId;
        private double similarity;

        /**
         * Returns "" in place of a stored null, so callers can concatenate the result or call
         * length() on it without a check. The field itself keeps the null.
         */
        public String getShortText() {
            if (this.shortText == null) {
                return "";
            }
            return shortText;
        }

        public void setShortText(String shortText) {
            this.shortText = shortText;
        }

        public JsonObject getDetail() {
            return detail;
        }

        public void setDetail(JsonObject detail) {
            this.detail = detail;
        }

        public float getConfidence() {
            return confidence;
        }

        public void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public JsonArray getPredicateProperties() {
            return predicateProperties;
        }

        public void setPredicateProperties(JsonArray predicateProperties) {
            this.predicateProperties = predicateProperties;
        }

        public JsonArray getSource() {
            return source;
        }

        public void setSource(JsonArray source) {
            this.source = source;
        }

        public int getKnowledgeId() {
            return knowledgeId;
        }

        public void setKnowledgeId(int knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        public double getSimilarity() {
            return similarity;
        }

        public void setSimilarity(double similarity) {
            this.similarity = similarity;
        }
    }
}
