/*
 * Carries the categories used to select which logged records to clear. The Builder stores the
 * caller's list reference directly, so later changes to that list show through. getCategories
 * returns null when no list was set.
 */
package com.hihonor.intellianalytics.dataanalysis.training.metadata;

import java.util.List;

/**
 * 删除请求类
 */
public class TrainingDeleteRequest {
    private List<String> categories;

    TrainingDeleteRequest(Builder builder) {
        if (builder != null) {
            this.categories = builder.categories;
        }
    }

    public List<String> getCategories() {
        return this.categories;
    }

    /**
     * Builder
     */
    public static class Builder {
        private List<String> categories;

        public Builder() {
        }

        /**
         * Stores the list reference without copying it. Null is accepted.
         */
        public Builder setCategories(List<String> value) {
            this.categories = value;
            return this;
        }

        public TrainingDeleteRequest build() {
            return new TrainingDeleteRequest(this);
        }
    }
}
