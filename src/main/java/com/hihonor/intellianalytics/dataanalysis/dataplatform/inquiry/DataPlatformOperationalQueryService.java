/*
 * Answers city-code queries from a shared in-process cache before falling back to the
 * data-platform provider. queryCityCode validates its inputs, looks up InquiryCacheKey.CITY_CODE
 * through CacheHelper, and returns the cached value only when the item is a CityCodeCacheItem; any
 * other item type is logged and treated as a miss. On a miss it sends the caller info to the
 * provider's queryCityCode method, reads the CityCodeResponse under cityCodeRes, and writes it
 * back to the cache before returning it.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache.CacheHelper;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache.InquiryCacheKey;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache.InquiryCacheValue;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache.item.AbstractCacheItem;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache.item.CityCodeCacheItem;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.citycode.CityCodeResponse;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.Optional;

/**
 * 运营数据查询服务
 */
public class DataPlatformOperationalQueryService extends AbstractDataPlatformQueryService implements IDataPlatformOperationalQueryService {
    private static final String TAG = "DpOperQueryService";

    /**
     * Hides the inherited constant of the same value; both name the caller-info key.
     */
    private static final String CALLER_INFO = "callerInfo";

    private DataPlatformOperationalQueryService() {

    }

    /**
     * Builds a new instance on every call; the service holds no fields, so what instances share is
     * the cache held by CacheHelper.
     */
    public static IDataPlatformOperationalQueryService getInstance() {
        return new DataPlatformOperationalQueryService();
    }

    @Override
    public Optional<CityCodeResponse> queryCityCode(Context context, CallerInfo callerInfo) {
        CityCodeResponse cityCodeResponse;
        if(missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        // 读缓存
        Optional<AbstractCacheItem> abstractCacheItem = CacheHelper.getInstance().query(InquiryCacheKey.CITY_CODE);
        // 缓存存在，且可用时，直接返回
        if(abstractCacheItem.isPresent()) {
            RunLog.d(TAG, "queryCityCode by " + callerInfo.getBusinessName() + " hits cache");
            Optional<CityCodeResponse> optionalCityCodeResponse = getCityCodeFromInquiryCacheItem(abstractCacheItem.get());
            if(optionalCityCodeResponse.isPresent()) {
                return optionalCityCodeResponse;
            }
        }
        // 未命中缓存，调用反向服务
        RunLog.d(TAG, "queryCityCode by " + callerInfo.getBusinessName() + " call provider");
        Bundle bundle = queryCityCodeFromDataPlatform(context, callerInfo);
        cityCodeResponse = getResultsFrom(bundle, "cityCodeRes", CityCodeResponse.class);
        // 更新缓存
        updateCityCode2InquiryCache(cityCodeResponse);
        return Optional.ofNullable(cityCodeResponse);
    }

    /**
     * Only a CityCodeCacheItem can be converted; the empty result makes queryCityCode fall through
     * to the provider call.
     */
    private Optional<CityCodeResponse> getCityCodeFromInquiryCacheItem(AbstractCacheItem abstractCacheItem) {
        if(abstractCacheItem instanceof CityCodeCacheItem) {
            CityCodeCacheItem cityCodeCacheItem = (CityCodeCacheItem) abstractCacheItem;
            return Optional.of(cityCodeCacheItem.convertToCityCodeResponse());
        }
        RunLog.e(TAG, "cache type def error");
        return Optional.empty();
    }

    private void updateCityCode2InquiryCache(CityCodeResponse cityCodeResponse) {
        CityCodeCacheItem cityCodeCacheItem = new CityCodeCacheItem(cityCodeResponse);
        CacheHelper.getInstance().update(InquiryCacheKey.CITY_CODE, new InquiryCacheValue(cityCodeCacheItem));
    }

    private Bundle queryCityCodeFromDataPlatform(Context context, CallerInfo callerInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CALLER_INFO, callerInfo);
        return callDataPlatformInquiryProvider(context, "queryCityCode", bundle);
    }

}
