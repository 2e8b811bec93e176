/*
 * Operational data query service; queryCityCode takes a context and the caller's info and returns
 * the city code result wrapped in an Optional that may be empty.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry;

import android.content.Context;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.citycode.CityCodeResponse;

import java.util.Optional;

/**
 * 运营数据查询服务
 */
public interface IDataPlatformOperationalQueryService {
    Optional<CityCodeResponse> queryCityCode(Context context, CallerInfo callerInfo);
}
