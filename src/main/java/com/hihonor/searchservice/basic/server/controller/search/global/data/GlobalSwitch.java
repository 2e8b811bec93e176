/*
 * Holds per-user search flags (global search, semantic matching, contacts, contact sorting, a
 * change marker and an initial-search marker) plus a user id. An instance is made through the
 * nested Builder and can then be changed field by field through the setters. The Builder hands all
 * of its values to the private constructor in one step. toString renders flags and the user id as
 * a brace-delimited string for logging.
 */
package com.hihonor.searchservice.basic.server.controller.search.global.data;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

public class GlobalSwitch {
    private boolean isGlobalSearch;

    /**
     * -1 is the value when no user id has been set, both here and in the Builder.
     */
    private int userId = -1;

    private boolean semanticEnabled;

    private boolean contactsEnabled;

    private boolean contactSortEnabled;

    private boolean needChange;

    private boolean isInitSearch;

    public void setContactSortEnabled(boolean contactSortEnabled) {
        this.contactSortEnabled = contactSortEnabled;
    }

    public void setContactsEnabled(boolean contactsEnabled) {
        this.contactsEnabled = contactsEnabled;
    }

    public void setGlobalSearch(boolean globalSearch) {
        isGlobalSearch = globalSearch;
    }

    public void setInitSearch(boolean initSearch) {
        isInitSearch = initSearch;
    }

    public void setNeedChange(boolean needChange) {
        this.needChange = needChange;
    }

    public void setSemanticEnabled(boolean semanticEnabled) {
        this.semanticEnabled = semanticEnabled;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isGlobalSearch() {
        return isGlobalSearch;
    }

    public boolean isSemanticEnabled() {
        return semanticEnabled;
    }

    public boolean isContactsEnabled() {
        return contactsEnabled;
    }

    public boolean isContactSortEnabled() {
        return contactSortEnabled;
    }

    public boolean isNeedChange() {
        return needChange;
    }

    public boolean isInitSearch() {
        return isInitSearch;
    }

    /**
     * This constructor is only reachable through Builder.build. Objects made this way therefore
     * start from the Builder's defaults, not from the field initialisers above.
     */
    private GlobalSwitch(Builder builder) {
        this.isGlobalSearch = builder.isGlobalSearch;
        this.semanticEnabled = builder.semanticEnabled;
        this.contactsEnabled = builder.contactsEnabled;
        this.contactSortEnabled = builder.contactSortEnabled;
        this.needChange = builder.needChange;
        this.isInitSearch = builder.isInitSearch;
        this.userId = builder.userId;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{" +
                "isGlobalSearch: " + isGlobalSearch() +
                ", isGlobalSemanticEnabled: " + isSemanticEnabled() +
                ", contactsEnabled: " + isContactsEnabled() +
                ", isNeedChange: " + isNeedChange() +
                ", isInitSearch: " + isInitSearch() +
                ", userId: " + getUserId() + "}";
    }

    /**
     * Builder defaults differ from the plain field defaults. Global search, semantic, contacts and
     * contact sort start true; needChange and isInitSearch start false; userId starts at -1.
     * Example: new Builder().userId(3).build() yields a switch with those four flags true,
     * needChange false and userId 3.
     */
    public static class Builder extends ObjectBuilderBase<Builder> implements ObjectBuilder<GlobalSwitch> {
        private boolean isGlobalSearch = true;

        private boolean semanticEnabled = true;

        private boolean contactsEnabled = true;

        private boolean contactSortEnabled = true;

        private boolean needChange = false;

        private boolean isInitSearch;

        private int userId = -1;

        public Builder globalSearch(boolean globalSearch) {
            this.isGlobalSearch = globalSearch;
            return this;
        }

        public Builder semanticEnabled(boolean semanticEnabled) {
            this.semanticEnabled = semanticEnabled;
            return this;
        }

        public Builder contactsEnabled(boolean contactsEnabled) {
            this.contactsEnabled = contactsEnabled;
            return this;
        }

        public Builder contactSortEnabled(boolean contactSortEnabled) {
            this.contactSortEnabled = contactSortEnabled;
            return this;
        }

        public Builder needChange(boolean needChange) {
            this.needChange = needChange;
            return this;
        }

        public Builder isInitSearch(boolean isInitSearch) {
            this.isInitSearch = isInitSearch;
            return this;
        }

        public Builder userId(int userId) {
            this.userId = userId;
            return this;
        }

        @Override
        public GlobalSwitch build() {
            // The base-class single-use check runs before the constructor, so if it throws, no
            // GlobalSwitch is created.
            checkSingleUse();
            return new GlobalSwitch(this);
        }

        @Override
        protected Builder self() {
            // Returns the concrete type so that chained ObjectBuilderBase methods keep returning
            // Builder.
            return this;
        }
    }
}
