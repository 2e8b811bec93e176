/*
 * Describes a place found in a query. Address is an Entity whose elements each pair a matched
 * phrase with a Location, and a Location holds country, administrative area, locality,
 * sub-locality and a list of points of interest. Each of the three types is made through its own
 * fluent builder. That builder can be used directly or through a static of(fn), which hands fn a
 * fresh builder and builds whatever builder fn returns. Address itself adds no fields; its occur
 * value and element list are kept by the Entity base class.
 */
package com.hihonor.searchservice.common.queryu;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;
import java.util.function.Function;

/**
 * address entity
 */
public class Address extends Entity<Address.Element> {
    private static final long serialVersionUID = 0L;

    public Address(Builder builder) {
        super(builder);
    }

    /**
     * fn must return a builder, normally the one it was given after it has called occur and
     * elements on it; build is then called on that returned builder.
     */
    public static Address of(Function<Address.Builder, ObjectBuilder<Address>> fn) {
        return fn.apply(new Address.Builder()).build();
    }

    public static class Builder extends Entity.AbstractBuilder<Address.Builder, Address.Element> implements
            ObjectBuilder<Address> {
        public Address build() {
            return new Address(this);
        }

        /**
         * Returning this lets the occur and elements setters inherited from Entity.AbstractBuilder
         * hand back an Address.Builder, so calls chain without casts.
         */
        protected Address.Builder self() {
            return this;
        }
    }

    /**
     * Holds the place that a phrase resolved to. The constructor checks none of these fields for
     * null, so any part of a Location may be absent.
     */
    public static class Location implements JsonSerializable {
        private static final long serialVersionUID = 0L;

        /**
         * country
         */
        private final String country;

        /**
         * Administrative area
         */
        private final String adminArea;

        /**
         * Region city
         */
        private final String locality;

        /**
         * secondary region
         */
        private final String subLocality;

        /**
         * poi list
         */
        private final List<String> poi;

        public String getCountry() {
            return country;
        }

        public String getAdminArea() {
            return adminArea;
        }

        public String getLocality() {
            return locality;
        }

        public String getSubLocality() {
            return subLocality;
        }

        public List<String> getPoi() {
            return poi;
        }

        private Location(Location.Builder builder) {
            this.country = builder.country;
            this.adminArea = builder.adminArea;
            this.locality = builder.locality;
            this.subLocality = builder.subLocality;
            // The poi list collected by the builder goes through ApiTypeHelper.unmodifiable before
            // it is stored.
            this.poi = ApiTypeHelper.unmodifiable(builder.poi);
        }

        public static Location of(Function<Location.Builder, ObjectBuilder<Location>> fn) {
            return fn.apply(new Location.Builder()).build();
        }

        public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<Location> {
            private String country;

            private String adminArea;

            private String locality;

            private String subLocality;

            private List<String> poi;

            public Location.Builder country(String country) {
                this.country = country;
                return this;
            }

            public Location.Builder adminArea(String adminArea) {
                this.adminArea = adminArea;
                return this;
            }

            public Location.Builder locality(String locality) {
                this.locality = locality;
                return this;
            }

            public Location.Builder subLocality(String subLocality) {
                this.subLocality = subLocality;
                return this;
            }

            /**
             * Both poi overloads append rather than replace: the current list is passed to listAdd
             * or listAddAll and the result is stored back. For example, poi("a") followed by
             * poi("b", "c") collects three entries.
             */
            public Location.Builder poi(String s, String... more) {
                this.poi = this.listAdd(this.poi, s, more);
                return this;
            }

            public Location.Builder poi(List<String> list) {
                this.poi = this.listAddAll(this.poi, list);
                return this;
            }

            public Location build() {
                return new Location(this);
            }

            protected Location.Builder self() {
                return this;
            }
        }
    }

    /**
     * Pairs the matched phrase with its Location. Unlike Location's fields, term and value both go
     * through requireNonNull with their field names.
     */
    public static class Element implements JsonSerializable {
        private static final long serialVersionUID = 0L;

        /**
         * Matching phrases
         */
        private final String term;

        /**
         * Address entity
         */
        private final Location value;

        public String getTerm() {
            return term;
        }

        public Location getValue() {
            return value;
        }

        /**
         * Each check is handed the builder as well as the field name, so a missing term or value
         * is tied to the builder that was built.
         */
        public Element(Builder builder) {
            this.term = ApiTypeHelper.requireNonNull(builder.term, builder, "term");
            this.value = ApiTypeHelper.requireNonNull(builder.value, builder, "value");
        }

        public static Element of(Function<Builder, ObjectBuilder<Element>> fn) {
            return fn.apply(new Builder()).build();
        }

        public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<Element> {
            private String term;

            private Location value;

            public Builder term(String term) {
                this.term = term;
                return this;
            }

            public Builder value(Location value) {
                this.value = value;
                return this;
            }

            public Element build() {
                return new Element(this);
            }

            protected Builder self() {
                return this;
            }
        }
    }
}
