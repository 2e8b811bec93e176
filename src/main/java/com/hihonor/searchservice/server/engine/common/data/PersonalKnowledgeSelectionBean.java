/*
 * Describes a personal-knowledge selection query, wrapped in an outer object whose only member is
 * "query". SelectionQuery uses the same JSON keys as PersonalKnowledgeQueryResponse.Query:
 * knowledge_type, predicate_words, subject_words, tag_id and text. It carries no predicate
 * properties and no translated word lists. Both types can be built empty and filled by setters, or
 * built in one constructor call; neither checks its input, and lists are stored by reference.
 */
package com.hihonor.searchservice.server.engine.common.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * PersonalKnowledgeSelectionBean.
 */
public class PersonalKnowledgeSelectionBean {
    /**
     * SelectionQuery
     */
    private SelectionQuery query;

    /**
     * setQuery
     */
    public void setQuery(final SelectionQuery query) {
        this.query = query;
    }

    /**
     * Leaves query null until setQuery is called.
     */
    public PersonalKnowledgeSelectionBean() {
    }

    public PersonalKnowledgeSelectionBean(final SelectionQuery query) {
        this.query = query;
    }

    public SelectionQuery getQuery() {
        return query;
    }

    /**
     * SelectionQuery entity.
     */
    public static class SelectionQuery {

        @SerializedName("knowledge_type")
        private String knowledgeType;
        @SerializedName("predicate_words")
        private List<String> predicateWords;
        @SerializedName("subject_words")
        private List<String> subjectWords;
        @SerializedName("tag_id")
        private String tagId;
        private String text;

        public void setKnowledgeType(final String knowledgeType) {
            this.knowledgeType = knowledgeType;
        }

        public void setPredicateWords(final List<String> predicateWords) {
            this.predicateWords = predicateWords;
        }

        public void setSubjectWords(final List<String> subjectWords) {
            this.subjectWords = subjectWords;
        }

        public void setTagId(final String tagId) {
            this.tagId = tagId;
        }

        public void setText(final String text) {
            this.text = text;
        }

        /**
         * Leaves every field null. With Gson's default settings, null fields are left out of the
         * JSON written.
         */
        public SelectionQuery() {
        }

        /**
         * Argument order is knowledgeType, predicateWords, subjectWords, tagId, text. Both word
         * lists are List<String>, so swapping them still compiles and silently puts predicates
         * under subject_words.
         */
        public SelectionQuery(final String knowledgeType, final List<String> predicateWords,
                final List<String> subjectWords, final String tagId, final String text) {
            this.knowledgeType = knowledgeType;
            this.predicateWords = predicateWords;
            this.subjectWords = subjectWords;
            this.tagId = tagId;
            this.text = text;
        }

        public String getKnowledgeType() {
            return knowledgeType;
        }

        public List<String> getPredicateWords() {
            return predicateWords;
        }

        public List<String> getSubjectWords() {
            return subjectWords;
        }

        public String getTagId() {
            return tagId;
        }

        public String getText() {
            return text;
        }
    }
}
