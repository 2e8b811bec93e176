/*
 * Snapshots a city code response into a cacheable item and turns a null response or null fields
 * into empty strings. It can rebuild a response from the stored pair.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache.item;

import android.text.TextUtils;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.citycode.CityCodeResponse;

import java.util.Optional;

/**
 * 缓存的城市码的结果
 *
 */
public class CityCodeCacheItem extends AbstractCacheItem {
    private final String cityCode;
    private final String cityName;

    /**
     * 缓存城市编码说明
     * @param cityCodeResponse cityCodeResponse
     */
    public CityCodeCacheItem(CityCodeResponse cityCodeResponse) {
        // Nulls become empty strings, so neither invalid() nor the rebuilt response ever sees
        // null. A null response yields an item with both values empty.
        this.cityCode = Optional.ofNullable(cityCodeResponse)
                .map(CityCodeResponse::getCityCode)
                .orElse("");
        this.cityName = Optional.ofNullable(cityCodeResponse)
                .map(CityCodeResponse::getCityName)
                .orElse("");
    }

    /**
     * 结果转换
     * @return : CityCodeResponse
     */
    public CityCodeResponse convertToCityCodeResponse() {
        return new CityCodeResponse(cityName, cityCode);
    }

    @Override
    public boolean invalid() {
        // The item is invalid only when both values are empty; an item with just a name or just a
        // code is still accepted by the cache.
        return TextUtils.isEmpty(cityName) && TextUtils.isEmpty(cityCode);
    }
}
