/*
 * Holds the people part of a parsed query: relations, names, tag IDs, a people count and several
 * flags. The private constructor is reached through Builder.build and derives two values.
 * appellations merges relations and names, and isCommonAppellation is set when any appellation is
 * in COMMON_APPELLATION. Null relation and name lists become empty lists there, so
 * isAppellationRestricted and toString can call them without null checks. Setters can later
 * overwrite any field, including the derived ones, without recomputing the others.
 */
package com.hihonor.searchservice.basic.server.engine.search.data.entity;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;
import com.hihonor.smartsearch.utils.JdkEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 人物相关的参数实体
 *
 */
public class PeopleEntity {
    /**
     * 写死部分称谓
     */
    public static final Set<String> COMMON_APPELLATION =
            new HashSet<>(Arrays.asList("同事", "同学", "闺蜜", "朋友", "亲戚", "家人"));

    private static final String TAG = "PeopleEntity";

    private List<String> relations;

    private List<String> names;

    private List<String> appellations;

    private List<String> tagIds;

    private boolean isAndWho;

    private int peopleNum;

    private boolean isExplicitNum;

    /**
     * 默认为false
     */
    private boolean isContainsSynAppellation;

    private boolean isGalleryPeople;

    private boolean isProfilePeople;

    /**
     * Derived in the constructor from appellations. setAppellations and setRelations do not update
     * it.
     */
    private boolean isCommonAppellation;

    public void setAndWho(boolean andWho) {
        isAndWho = andWho;
    }

    public void setAppellations(List<String> appellations) {
        this.appellations = appellations;
    }

    public void setCommonAppellation(boolean commonAppellation) {
        isCommonAppellation = commonAppellation;
    }

    public void setContainsSynAppellation(boolean containsSynAppellation) {
        isContainsSynAppellation = containsSynAppellation;
    }

    public void setExplicitNum(boolean explicitNum) {
        isExplicitNum = explicitNum;
    }

    public void setGalleryPeople(boolean galleryPeople) {
        isGalleryPeople = galleryPeople;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public void setProfilePeople(boolean profilePeople) {
        isProfilePeople = profilePeople;
    }

    public void setRelations(List<String> relations) {
        this.relations = relations;
    }

    public void setTagIds(List<String> tagIds) {
        this.tagIds = tagIds;
    }

    public List<String> getRelations() {
        return this.relations;
    }

    public List<String> getNames() {
        return this.names;
    }

    public List<String> getAppellations() {
        return this.appellations;
    }

    public List<String> getTagIds() {
        return this.tagIds;
    }

    public boolean isAndWho() {
        return this.isAndWho;
    }

    /**
     * 获取人物数量
     *
     * @return 人物数量
     */
    public int getPeopleNum() {
        return this.peopleNum;
    }

    public boolean isCommonAppellation() {
        return this.isCommonAppellation;
    }

    public boolean isExplicitNum() {
        return this.isExplicitNum;
    }

    public boolean isContainsSynAppellation() {
        return this.isContainsSynAppellation;
    }

    public boolean isGalleryPeople() {
        return this.isGalleryPeople;
    }

    public boolean isProfilePeople() {
        return this.isProfilePeople;
    }

    /**
     * True when relations or names is non-empty. Both are non-null after construction unless a
     * setter replaces them.
     */
    public boolean isAppellationRestricted() {
        return !(this.relations.isEmpty() && this.names.isEmpty());
    }

    private PeopleEntity(Builder builder) {
        super();
        this.isAndWho = builder.isAndWho;
        // Starts empty so that the merge below still works when relations is null.
        this.appellations = new ArrayList<>();
        // The builder's tagIds goes through JdkEx.requireNonNullElse, with Collections.emptyList()
        // given as the fallback.
        this.tagIds = JdkEx.requireNonNullElse(builder.tagIds, Collections.emptyList());
        if (builder.relations == null) {
            this.relations = Collections.emptyList();
        } else {
            this.relations = builder.relations;
            // appellations is a copy, so editing it does not touch relations or the builder's
            // list.
            this.appellations = new ArrayList<>(builder.relations);
        }
        if (builder.names == null) {
            this.names = Collections.emptyList();
        } else {
            this.names = builder.names;
            // Removes the first occurrence of each name from the relations copy, then appends all
            // names. A word present in both lists therefore appears once, in the names part.
            // Example: relations [小王, 朋友] and names [小王] give appellations [朋友, 小王].
            builder.names.forEach(this.appellations::remove);
            this.appellations.addAll(builder.names);
        }
        if (this.appellations != null && !this.appellations.isEmpty()) {
            // retainAll on a copy keeps only the entries found in COMMON_APPELLATION. Example:
            // [朋友, 小王] keeps [朋友], so the flag becomes true. With no match the flag keeps its
            // default of false.
            List<String> commonAppellation = new ArrayList<>(this.appellations);
            commonAppellation.retainAll(COMMON_APPELLATION);
            // 是否包含通用称谓
            this.isCommonAppellation = !commonAppellation.isEmpty();
        }
        this.peopleNum = builder.peopleNum;
        this.isExplicitNum = builder.isExplicitNum;
        this.isContainsSynAppellation = builder.isContainsSynAppellation;
        this.isGalleryPeople = builder.isGalleryPeople;
        this.isProfilePeople = builder.isProfilePeople;
    }

    /**
     * 输出简易内容，用于日志输出
     *
     * @return simple profile
     */
    @Override
    public String toString() {
        // Writes only list sizes, never the names or relations themselves. Example: two names, one
        // relation and no tag IDs give {name:2, relation:1, tagIds:0}.
        StringBuilder result = new StringBuilder();

        result.append("{");
        result.append("name:").append(getNames().size()).append(", ");
        result.append("relation:").append(getRelations().size()).append(", ");
        result.append("tagIds:").append(getTagIds().size());
        result.append("}");

        return result.toString();
    }

    /**
     * Only collects raw values; all merging and null handling happen in the entity constructor.
     * Unset lists stay null, unset flags stay false and peopleNum stays 0.
     */
    public static class Builder extends ObjectBuilderBase<Builder> implements ObjectBuilder<PeopleEntity> {
        private List<String> relations;

        private List<String> tagIds;

        private List<String> names;

        private boolean isAndWho;

        private int peopleNum;

        private boolean isExplicitNum;

        private boolean isContainsSynAppellation = false;

        private boolean isGalleryPeople = false;

        private boolean isProfilePeople = false;

        public Builder tagIds(List<String> tagIds) {
            this.tagIds = tagIds;
            return this;
        }

        public Builder isExplicitNum(boolean isExplicitNum) {
            this.isExplicitNum = isExplicitNum;
            return this;
        }

        public Builder isAndWho(boolean isAndWho) {
            this.isAndWho = isAndWho;
            return this;
        }

        /**
         * Stored as is; the built entity keeps this same list instance as its relations.
         */
        public Builder relations(List<String> relations) {
            this.relations = relations;
            return this;
        }

        /**
         * Stored as is. The entity keeps this instance as names and appends its items to
         * appellations.
         */
        public Builder names(List<String> names) {
            this.names = names;
            return this;
        }

        public Builder peopleNum(int peopleNum) {
            this.peopleNum = peopleNum;
            return this;
        }

        public Builder isContainsSynAppellation(boolean isContainsSynAppellation) {
            this.isContainsSynAppellation = isContainsSynAppellation;
            return this;
        }

        public Builder galleryPeople(boolean isGalleryPeople) {
            this.isGalleryPeople = isGalleryPeople;
            return this;
        }

        public Builder isProfilePeople(boolean isProfilePeople) {
            this.isProfilePeople = isProfilePeople;
            return this;
        }

        @Override
        public PeopleEntity build() {
            checkSingleUse();
            return new PeopleEntity(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
