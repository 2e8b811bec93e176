/*
 * Groups the time, address and people entities found in one query into a single serializable value
 * built through Entities.Builder. Each entity can be set as a finished object or through a
 * function that receives a fresh builder for that entity. build then copies the three references
 * into the Entities object, whose fields are final.
 */
package com.hihonor.searchservice.common.queryu;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.function.Function;

/**
 * Entity information of query statement
 */
public class Entities implements JsonSerializable {
    private static final long serialVersionUID = 0L;

    /**
     * Time entity
     */
    private final Time time;

    /**
     * Address entity
     */
    private final Address address;

    /**
     * people name entity
     */
    private final People people;

    public Time getTime() {
        return time;
    }

    public Address getAddress() {
        return address;
    }

    public People getPeople() {
        return people;
    }

    /**
     * No field is checked here, so any entity that was never set stays null, and callers of the
     * getters must allow for that.
     */
    private Entities(Entities.Builder builder) {
        this.time = builder.time;
        this.address = builder.address;
        this.people = builder.people;
    }

    public static Entities of(Function<Entities.Builder, ObjectBuilder<Entities>> fn) {
        return fn.apply(new Entities.Builder()).build();
    }

    public static class Builder extends WithJsonObjectBuilderBase<Entities.Builder> implements ObjectBuilder<Entities> {
        private Time time;

        private Address address;

        private People people;

        public Entities.Builder time(Time time) {
            this.time = time;
            return this;
        }

        /**
         * The function overloads build the nested entity at once and pass it to the plain setter.
         * A later call for the same entity therefore replaces the earlier one instead of merging
         * with it.
         */
        public Entities.Builder time(Function<Time.Builder, ObjectBuilder<Time>> fn) {
            return this.time((fn.apply(new Time.Builder())).build());
        }

        public Entities.Builder address(Address address) {
            this.address = address;
            return this;
        }

        /**
         * fn receives a new Address.Builder, and build is called on whatever builder fn returns.
         */
        public Entities.Builder address(Function<Address.Builder, ObjectBuilder<Address>> fn) {
            return this.address((fn.apply(new Address.Builder())).build());
        }

        public Entities.Builder people(People people) {
            this.people = people;
            return this;
        }

        public Entities.Builder people(Function<People.Builder, ObjectBuilder<People>> fn) {
            return this.people((fn.apply(new People.Builder())).build());
        }

        public Entities build() {
            return new Entities(this);
        }

        protected Entities.Builder self() {
            return this;
        }
    }
}
