/*
 * Plain holders that match the JSON shape of profile knowledge: an entity pairs a Query (subject
 * and predicate) with a list of Answer records, each holding subject, predicate, object and text.
 * Answer exposes only getters, so its fields are filled only by reflective mapping such as the
 * JSON-to-bean conversion PortraitRequest uses.
 */
package com.hihonor.searchservice.server.engine.search.queryu.profile;

import java.util.List;

/**
 * Personal knowledge entity
 */
public class ProfileEntity {
    private final Query query;
    /**
     * There is no setter and no constructor argument for this field, so it stays null unless JSON
     * mapping fills it; callers of getAnswer must allow for null.
     */
    private List<Answer> answer;

    public Query getQuery() {
        return query;
    }

    public List<Answer> getAnswer() {
        return answer;
    }

    public ProfileEntity(Query query) {
        this.query = query;
    }

    /**
     * Personal knowledge request entity
     */
    public static class Request {
        private Query query;

        public void setQuery(final Query query) {
            this.query = query;
        }

        public Request(final Query query) {
            this.query = query;
        }

        public Query getQuery() {
            return query;
        }
    }

    /**
     * Personal knowledge request query
     */
    public static class Query {
        private final String subject;
        private final String predicate;

        public String getSubject() {
            return subject;
        }

        public String getPredicate() {
            return predicate;
        }

        public Query(String subject, String predicate) {
            this.subject = subject;
            this.predicate = predicate;
        }

    }

    /**
     * Personal knowledge request answer
     */
    public static class Answer {
        /**
         * None of these fields has a setter or constructor, so all four stay null unless
         * deserialization sets them.
         */
        private String subject;
        private String predicate;
        private String object;
        private String text;

        public String getSubject() {
            return subject;
        }

        public String getPredicate() {
            return predicate;
        }

        public String getObject() {
            return object;
        }

        public String getText() {
            return text;
        }
    }
}
