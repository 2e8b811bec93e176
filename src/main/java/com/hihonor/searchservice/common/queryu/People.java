/*
 * Describes people named in a query. People is an Entity whose elements each pair the matched
 * phrase with a name, an optional nickname and an optional gender. People.Builder supplies only
 * build and self and takes occur and elements from Entity.AbstractBuilder.
 */
package com.hihonor.searchservice.common.queryu;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.function.Function;

/**
 * Name of a character entity
 */
public class People extends Entity<People.Element> {
    private static final long serialVersionUID = 0L;

    public People(Builder builder) {
        super(builder);
    }

    public static People of(Function<Builder, ObjectBuilder<People>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder extends AbstractBuilder<People.Builder, Element> implements ObjectBuilder<People> {
        public People build() {
            return new People(this);
        }

        protected People.Builder self() {
            return this;
        }
    }

    public static class Element implements JsonSerializable {
        private static final long serialVersionUID = 0L;

        /**
         * Matching phrase
         */
        private final String term;

        /**
         * Character name
         */
        private final String name;

        /**
         * nick name
         */
        private final String nickname;

        /**
         * gender
         */
        private final String gender;

        public String getTerm() {
            return term;
        }

        public String getName() {
            return name;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        /**
         * The shorter constructors chain to the four-argument one and fill a missing nickname or
         * gender with an empty string. For example, new Element("term", "name") ends with nickname
         * "" and gender "".
         */
        public Element(String term, String name) {
            this(term, name, "");
        }

        public Element(String term, String name, String nickname) {
            this(term, name, nickname, "");
        }

        /**
         * term and name go through requireNonNull, but nickname and gender are stored unchecked,
         * so a null passed here stays null.
         */
        public Element(String term, String name, String nickname, String gender) {
            this.term = ApiTypeHelper.requireNonNull(term, this, "term");
            this.name = ApiTypeHelper.requireNonNull(name, this, "name");
            this.nickname = nickname;
            this.gender = gender;
        }
    }
}
