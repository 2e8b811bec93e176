/*
 * Holds the tag words taken from a query: tags from the segmented words, tags from the user's
 * original input, and the certificate tags among the former. The private constructor is reached
 * through Builder.build and turns null lists into empty ones. It computes certificateTags once, by
 * matching tagList against the certificate tags that the Hyperparameter singleton returns at that
 * moment. Setters replace lists afterwards without recomputing certificateTags.
 */
package com.hihonor.searchservice.basic.server.engine.search.data.entity;

import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 抽取的特征标签词 .
 *
 */
public class TagEntity {
    public static class Builder extends ObjectBuilderBase<Builder> implements ObjectBuilder<TagEntity> {

        private List<String> tagList;

        private List<String> userOrigTagList;

        public Builder tagList(List<String> tagList) {
            this.tagList = tagList;
            return this;
        }

        public Builder userOrigTagList(List<String> userOrigTagList) {
            this.userOrigTagList = userOrigTagList;
            return this;
        }

        @Override
        public TagEntity build() {
            checkSingleUse();
            return new TagEntity(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * 分词得到的词随文聚类的tag集合.
     */
    private List<String> tagList;

    /**
     * 用户原始输入词随文聚类的tag集合.
     */
    private List<String> userOrigTagList;

    /**
     * 归一化命中证件标签， 仅限命中证件标签集合
     */
    private List<String> certificateTags;

    public void setCertificateTags(List<String> certificateTags) {
        this.certificateTags = certificateTags;
    }

    /**
     * Does not update certificateTags, which stays as computed at build time.
     */
    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public void setUserOrigTagList(List<String> userOrigTagList) {
        this.userOrigTagList = userOrigTagList;
    }

    public List<String> getTagList() {
        return this.tagList;
    }

    public List<String> getUserOrigTagList() {
        return this.userOrigTagList;
    }

    public List<String> getCertificateTags() {
        return this.certificateTags;
    }

    private TagEntity(Builder builder) {
        this.tagList = builder.tagList == null ? Collections.emptyList() : builder.tagList;
        this.userOrigTagList = builder.userOrigTagList == null ? Collections.emptyList() : builder.userOrigTagList;
        // Read on every build, so a change to the Hyperparameter certificate tags affects only
        // entities built afterwards.
        List<String> certs = Hyperparameter.getInstance().getCertificateTags();

        // Keeps tagList's order and duplicates. Example: tagList [A, B, A] with certificate tags
        // [A] gives [A, A]. An empty tagList, or a null or empty certificate list, gives an
        // immutable empty list.
        if (!this.tagList.isEmpty() && certs != null && !certs.isEmpty()) {
            this.certificateTags = new ArrayList<>(this.tagList);
            this.certificateTags.retainAll(certs);
        } else {
            this.certificateTags = Collections.emptyList();
        }
    }

    @Override
    public String toString() {
        // Prints both tag lists in full. It relies on them being non-null, which the constructor
        // ensures unless a setter stores null.
        return "TagEntity{" + "tagList=" + tagList.toString() + ", userOrigTagList=" + userOrigTagList.toString() + '}';
    }
}
