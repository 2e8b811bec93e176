/*
 * Gives callers typed wrappers around remote queries to a data-platform inquiry provider, all
 * routed under the learning-platform business name. Each public query method follows the same
 * path. It returns empty early when the inherited missingBasicInvokingInfo check fails on the
 * stored context and caller info. Otherwise it packs its arguments under fixed string keys into a
 * Bundle along with a fresh CallerInfo, and passes the Bundle plus a method-name string to the
 * inherited callDpInquiryProvider. It then unwraps the reply's "result" entry into an Optional.
 * The only shared state is the context and caller info fixed at construction, which no method
 * changes.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.learningplatfrom;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appplan.AppPlanReqDataItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Holds no mutable state, so one instance can serve any number of queries. Its queries depend on
 * the provider understanding the exact key and method-name strings written here.
 */
public class LearningPlatformDpDataQueryService extends AbstractDataPlatformQueryService {

    /**
     * Context handed to the inherited validity check and to the provider call on every query.
     */
    private final Context context;

    /**
     * Identity of the requesting business. Only its name and type are read, to build the
     * CallerInfo sent with each request.
     */
    private final CallerInfo callerInfo;

    /**
     * Private, so instances come only from getInstance.
     */
    private LearningPlatformDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Builds a new object on each call, with no instance cached, so two calls with the same
     * arguments give two distinct services.
     */
    public static LearningPlatformDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new LearningPlatformDpDataQueryService(context, callerInfo);
    }

    /**
     * Sends the cell ids under "cellIds" and returns the provider's string list. The result is
     * empty when the basic info check fails, when the provider gives no reply, or when the reply
     * has no "result" list.
     */
    public Optional<List<String>> queryCellFeatureDataByCellIds(ArrayList<String> cellIds) {
        // Stops before any Bundle is built or any remote call is made, so a caller cannot tell an
        // invalid setup from an empty reply.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("cellIds", cellIds);
        // A new CallerInfo is built from just the business name and type instead of sending the
        // stored object, so only those two values are packed into the request.
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        // The method-name string picks the provider-side operation and must match it exactly.
        // Renaming this Java method does not change what is called.
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "queryCellFeatureDataByCellIds", bundle);
        // A null reply means the call produced nothing usable, and it is mapped to Optional.empty
        // rather than thrown.
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Sends the city string under "city" and unwraps a string list from "result".
     */
    public Optional<List<String>> getCurrentCityAirportInformation(String city) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("city", city);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "getCurrentCityAirportInformation", bundle);
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Sends the label id under "labelId" and returns a Long read from "result".
     */
    public Optional<Long> queryLastCloudLabelTimestamp(String labelId) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("labelId", labelId);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "queryLastCloudLabelTimestamp", bundle);
        if (null != resultBundle) {
            // Bundle.getLong returns 0 when the key is absent, and the boxed value is never null.
            // So any non-null reply yields a present Optional, and a reply lacking "result" gives
            // Optional.of(0L).
            return Optional.ofNullable(resultBundle.getLong("result"));
        }
        return Optional.empty();
    }

    /**
     * Sends the job name under "jobName" and returns the "result" string list.
     */
    public Optional<List<String>> queryJobVersionsByJobName(String jobName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("jobName", jobName);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "queryJobVersionsByJobName", bundle);
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Sends the job name under "jobName" and returns a Boolean from "result".
     */
    public Optional<Boolean> isJobExist(String jobName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("jobName", jobName);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "isJobExist", bundle);
        if (null != resultBundle) {
            // Bundle.getBoolean returns false for a missing key, so a non-null reply without
            // "result" gives Optional.of(false). An empty Optional arises only from a failed check
            // or a null reply.
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * Same request shape as the job-version query, with only the method-name string differing, and
     * it also unwraps a string list.
     */
    public Optional<List<String>> queryJobModifyTimestamps(String jobName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("jobName", jobName);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "queryJobModifyTimestamps", bundle);
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Both bounds travel as longs under "startTimeMillis" and "endTimeMillis". For example, a call
     * with 1000 and 5000 puts exactly those two numbers in the Bundle. No ordering check is made
     * here, so the provider receives whatever range is given.
     */
    public Optional<List<String>> queryLocationInPeriod(long startTimeMillis, long endTimeMillis) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTimeMillis", startTimeMillis);
        bundle.putLong("endTimeMillis", endTimeMillis);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "queryLocationInPeriod", bundle);
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * The only query that sends a list of Parcelable items. dateList goes under "dateList", and
     * the caller's optionalParams Bundle is nested as-is under "optionalParams".
     */
    public Optional<List<String>> queryAppPlanData(int itemTypeId, ArrayList<AppPlanReqDataItem> dateList,
        Bundle optionalParams) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("itemTypeId", itemTypeId);
        // The caller's Bundle is stored by reference in the request Bundle, so changing it before
        // the call returns would change what is sent.
        bundle.putBundle("optionalParams", optionalParams);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        // The items are added after callerInfo. Keys are independent, so this order has no effect
        // on the request.
        bundle.putParcelableArrayList("dateList", dateList);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "queryAppPlanData", bundle);
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Sends one start time under "startTime" and unwraps a string list.
     */
    public Optional<List<String>> queryLatestAppInfo(long startTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "queryLatestAppInfo", bundle);
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Sends the device type list under "deviceTypes" and the count under "limit". The limit is
     * passed through unchecked, so zero or negative values reach the provider unchanged.
     */
    public Optional<List<String>> queryLatestDeviceAround(ArrayList<String> deviceTypes, int limit) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("deviceTypes", deviceTypes);
        bundle.putInt("limit", limit);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "queryLatestDeviceAround", bundle);
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Packs the requested field names as a String array, the place types as a list, and a latitude
     * and longitude bounding box as four doubles. The reply is unwrapped as a string list.
     */
    public Optional<List<String>> querySignificantPlaceInArea(String[] fields, ArrayList<String> typeList,
        double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putStringArray("fields", fields);
        bundle.putStringArrayList("typeList", typeList);
        // The keys here are shortened ("minLat", "maxLat", "minLon", "maxLon") while the
        // parameters use full words. The provider reads these short keys, so they must not be
        // renamed to match the parameters.
        bundle.putDouble("minLat", minLatitude);
        bundle.putDouble("maxLat", maxLatitude);
        bundle.putDouble("minLon", minLongitude);
        bundle.putDouble("maxLon", maxLongitude);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "querySignificantPlaceInArea", bundle);
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Takes no arguments and returns a single String rather than a list.
     */
    public Optional<String> queryAliPayBusinessUserStatus() {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        // The request carries only the caller info, so the provider decides purely from the method
        // name and the caller's identity.
        Bundle bundle = new Bundle();
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "queryAliPayBusinessUserStatus", bundle);
        if (null != resultBundle) {
            // Bundle.getString yields null for a missing key, which Optional.ofNullable turns into
            // empty. This differs from the Long and Boolean queries, which fall back to 0 and
            // false.
            return Optional.ofNullable(resultBundle.getString("result"));
        }
        return Optional.empty();
    }

    /**
     * Sends a time window under "startTime" and "endTime", a package list under "pkgList", and a
     * cap under "recordLimit". The keys overlap with queryLatestAppInfo's "startTime" but go to a
     * different provider method.
     */
    public Optional<List<String>> queryLatestRawAppInfoInPeriod(long startTime, long endTime,
        ArrayList<String> pkgList, int recordLimit) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        bundle.putLong("endTime", endTime);
        bundle.putStringArrayList("pkgList", pkgList);
        bundle.putInt("recordLimit", recordLimit);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "queryLatestRawAppInfoInPeriod", bundle);
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Pairs a String array of fields with a list of location semantics under "locSemanticsList".
     * The shape is like the area query but without the bounding box.
     */
    public Optional<List<String>> querySignificantPlaceByLocSemanticsList(String[] fields,
        ArrayList<String> locSemanticsList) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putStringArray("fields", fields);
        bundle.putStringArrayList("locSemanticsList", locSemanticsList);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "querySignificantPlaceByLocSemanticsList", bundle);
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Sends two single strings and three lists that describe the address, behavior and
     * participants to match against. Null arguments are placed into the Bundle unchanged, leaving
     * it to the provider to treat them as absent filters.
     */
    public Optional<List<String>> queryMatchedSchedules(String addressTitle, String behav,
        ArrayList<String> addressTypeList, ArrayList<String> behavTypeList, ArrayList<String> participantList) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("addressTitle", addressTitle);
        bundle.putString("behav", behav);
        bundle.putStringArrayList("addressTypeList", addressTypeList);
        bundle.putStringArrayList("behavTypeList", behavTypeList);
        bundle.putStringArrayList("participantList", participantList);
        CallerInfo callerInfoTmp = new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType());
        bundle.putParcelable("callerInfo", callerInfoTmp);
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LEARNING_PLATFORM.getName(),
            "queryMatchedSchedules", bundle);
        if (null != resultBundle) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }
}
