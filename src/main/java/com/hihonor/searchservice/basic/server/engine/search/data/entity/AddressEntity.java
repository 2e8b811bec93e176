/*
 * Holds the address restriction parsed from a query: country, admin area, locality, sub-locality,
 * a POI list, the POI from NLU and a combined address term. Instances come from the nested
 * Builder, which skips empty POI input, and setters can change them afterwards. The address term
 * gates every restriction check. isAddressRestricted, isPoiRestricted, isOnlyPoiRestricted and
 * getLocFieldsRestricted all report nothing when it is empty, even if other parts are set.
 * getLocFieldsRestricted maps the parts that are present to location field names.
 */
package com.hihonor.searchservice.basic.server.engine.search.data.entity;

import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Address-related parameter model class.
 *
 */
public class AddressEntity {
    public static class Builder extends ObjectBuilderBase<Builder> implements ObjectBuilder<AddressEntity> {
        private String country;

        private String adminArea;

        private String locality;

        private String subLocality;

        /**
         * nlu提取的POI
         */
        private String nluPoi;

        /**
         * 所有poi，为空代表没有poi。
         */
        private List<String> poi = new ArrayList<>();

        /**
         * 省，城市，城区，街道，poi都拼接在一起
         */
        private String addressTerm;

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder adminArea(String adminArea) {
            this.adminArea = adminArea;
            return this;
        }

        public Builder locality(String locality) {
            this.locality = locality;
            return this;
        }

        public Builder subLocality(String subLocality) {
            this.subLocality = subLocality;
            return this;
        }

        /**
         * An empty value is ignored. A non-empty value also replaces poi with a one-element
         * fixed-size list. A later poi call with a non-empty list overrides it, while a poi list
         * set before this call is lost.
         */
        public Builder nluPoi(String nluPoi) {
            if (!TextUtils.isEmpty(nluPoi)) {
                this.nluPoi = nluPoi;
                this.poi = Arrays.asList(nluPoi);
            }
            return this;
        }

        /**
         * Null or empty lists are ignored, so poi keeps its earlier value: the initial empty
         * ArrayList or the list from nluPoi. The caller's list is stored as is, not copied.
         */
        public Builder poi(List<String> poi) {
            if (poi != null && !poi.isEmpty()) {
                this.poi = poi;
            }
            return this;
        }

        public Builder addressTerm(String addressTerm) {
            this.addressTerm = addressTerm;
            return this;
        }

        @Override
        public AddressEntity build() {
            checkSingleUse();
            return new AddressEntity(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    private String country;

    private String adminArea;

    private String locality;

    private String subLocality;

    private String nluPoi;

    private List<String> poi;

    /**
     * 省，城市，城区，街道，poi都拼接在一起
     */
    private String addressTerm;

    public String getCountry() {
        return this.country;
    }

    public String getAdminArea() {
        return this.adminArea;
    }

    public String getLocality() {
        return this.locality;
    }

    public String getSubLocality() {
        return this.subLocality;
    }

    /**
     * 获取poi
     *
     * @return poi
     */
    public List<String> getPoi() {
        // Replaces a null or empty list with a new ArrayList that the entity keeps. Callers
        // therefore get a non-null list, and it is the internal one, so items they add show up in
        // later restriction checks.
        if (this.poi == null || this.poi.isEmpty()) {
            this.poi = new ArrayList<>();
        }
        return this.poi;
    }

    public String getNluPoi() {
        return this.nluPoi;
    }

    /**
     * 是否有address 模块的召回.
     *
     * @return true if has Address
     */
    public boolean isAddressRestricted() {
        // Only addressTerm decides this. For example, country set with addressTerm null gives
        // false.
        return !TextUtils.isEmpty(this.addressTerm);
    }

    /**
     * 只有poi
     *
     * @return true if only has Poi Restricted
     */
    public boolean isOnlyPoiRestricted() {
        // Example: addressTerm "X" and poi ["a"], with country, adminArea, locality and
        // subLocality all empty, gives true. Setting locality as well gives false.
        if (!isPoiRestricted()) {
            return false;
        }
        return TextUtils.isEmpty(this.country) && TextUtils.isEmpty(this.adminArea) && TextUtils.isEmpty(this.locality)
                && TextUtils.isEmpty(this.subLocality);
    }

    /**
     * 是否有Poi限制，有poi的时候一定有addressTerm
     *
     * @return true if has Poi Restricted
     */
    public boolean isPoiRestricted() {
        // A POI list without an addressTerm does not count, which is why the address check runs
        // first.
        if (!isAddressRestricted()) {
            return false;
        }
        return this.poi != null && !this.poi.isEmpty();
    }

    /**
     * The lists are taken from the builder without copying, so the entity and builder share them.
     */
    private AddressEntity(Builder builder) {
        this.country = builder.country;
        this.adminArea = builder.adminArea;
        this.locality = builder.locality;
        this.subLocality = builder.subLocality;
        this.addressTerm = builder.addressTerm;
        this.poi = builder.poi;
        this.nluPoi = builder.nluPoi;
    }

    public void setAddressTerm(String addressTerm) {
        this.addressTerm = addressTerm;
    }

    public String getAddressTerm() {
        // Returns "" instead of null, so callers can use the result directly.
        if (TextUtils.isEmpty(this.addressTerm)) {
            return "";
        }
        return this.addressTerm;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setNluPoi(String nluPoi) {
        this.nluPoi = nluPoi;
    }

    public void setPoi(List<String> poi) {
        this.poi = poi;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    /**
     * 返回地址限制所涉及的位置字段名。
     */
    public List<String> getLocFieldsRestricted() {
        // Example: with addressTerm, country and locality set and one POI, this returns
        // [local_country_name, local_locality, local_thoroughfare, local_feature_name]. With no
        // addressTerm it returns an immutable empty list.
        if (TextUtils.isEmpty(this.addressTerm)) {
            return Collections.emptyList();
        }
        List<String> locFields = new ArrayList<>();
        if (!TextUtils.isEmpty(this.country)) {
            locFields.add("local_country_name");
        }
        if (!TextUtils.isEmpty(this.adminArea)) {
            locFields.add("local_admin_area");
        }
        if (!TextUtils.isEmpty(this.locality)) {
            locFields.add("local_locality");
        }
        if (!TextUtils.isEmpty(this.subLocality)) {
            locFields.add("local_sub_locality");
        }
        // A non-empty POI list adds two fields at once.
        if (!this.poi.isEmpty()) {
            locFields.add("local_thoroughfare");
            locFields.add("local_feature_name");
        }
        return locFields;
    }

    @Override
    public String toString() {
        // Names only the parts that are present and the POI count, not their values. With no
        // addressTerm it returns the text "null". Example: adminArea set and two POIs gives
        // "{adminArea,poi:2}".
        if (TextUtils.isEmpty(addressTerm)) {
            return "null";
        }
        String result = "{";

        result += TextUtils.isEmpty(country) ? "" : "county,";
        result += TextUtils.isEmpty(adminArea) ? "" : "adminArea,";
        result += TextUtils.isEmpty(locality) ? "" : "locality,";
        result += TextUtils.isEmpty(subLocality) ? "" : "subLocality,";
        result += (this.poi == null || this.poi.isEmpty()) ? "" : ("poi:" + this.poi.size());

        result += "}";
        return result;
    }
}
