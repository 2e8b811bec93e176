/*
 * Sends scene-aware queries and data updates to the data platform under the SCENE_AWARE business
 * name. Nearly every method checks the stored context and caller info, builds a Bundle of its
 * arguments with a copied CallerInfo, and calls callDpInquiryProvider with a method-name string
 * the provider dispatches on. List queries unwrap "result" as a string list and the tag update
 * unwraps a boolean. fenceDataUpdate sends its request and ignores the reply. Unlike
 * SceneAwareCustomDpDataQueryService, no table name is sent, so the provider chooses the storage.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.sceneaware;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * SceneAwareDpDataQueryService
 */
public class SceneAwareDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Final and set only in the constructor, so every request from one instance carries the same
     * context and caller identity.
     */
    private final Context context;
    private final CallerInfo callerInfo;

    /**
     * Private; the only way to obtain an instance is getInstance.
     */
    private SceneAwareDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * getInstance
     *
     * @param context context
     * @param callerInfo callerInfo
     * @return SceneAwareDpDataQueryService
     */
    public static SceneAwareDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        // Returns a fresh object on every call; nothing is reused between callers.
        return new SceneAwareDpDataQueryService(context, callerInfo);
    }

    /**
     * queryCollectConfig
     *
     * @param confId confId
     * @return List<String>
     */
    public Optional<List<String>> queryCollectConfig(int confId) {
        // A failed guard returns empty before any provider call, so callers cannot tell it apart
        // from a missing result.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // The configuration id is sent under the key "tag", which the POI-based queries below also
        // use.
        bundle.putInt("tag", confId);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.SCENE_AWARE.getName(),
            "queryCollectConfig", bundle);

        // A reply without a "result" string list gives null from getStringArrayList, turned into
        // an empty Optional.
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryUpdateConfig
     *
     * @param confId confId
     * @return List<String>
     */
    public Optional<List<String>> queryUpdateConfig(int confId) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // Same argument and key as queryCollectConfig; only the method-name string sent to the
        // provider differs.
        bundle.putInt("tag", confId);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE.getName(), "queryUpdateConfig", bundle);

        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryFenceFeatureByFenceId
     *
     * @param fenceId fenceId
     * @return result
     */
    public Optional<List<String>> queryFenceFeatureByFenceId(String fenceId) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // A single fence id goes under "fenceId", while the list variants use "fenceIdList".
        bundle.putString("fenceId", fenceId);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE.getName(),
            "queryFenceFeatureByFenceId", bundle);

        // Even for one id the reply is read as a string list.
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryFenceFeatureByFenceIdList
     *
     * @param fenceIdList fenceIdList
     * @return result
     */
    public Optional<List<String>> queryFenceFeatureByFenceIdList(ArrayList<String> fenceIdList) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // Same key as queryFenceFeatureListByFenceIdList; the method-name string alone selects
        // which provider query runs.
        bundle.putStringArrayList("fenceIdList", fenceIdList);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE.getName(), "queryFenceFeatureByFenceIdList", bundle);

        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryFenceFeatureListBySerialIdList
     *
     * @param serialIdList serialIdList
     * @return List<String>
     */
    public Optional<List<String>> queryFenceFeatureListBySerialIdList(
        ArrayList<String> serialIdList) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // Serial ids have their own key, "serialIdList", distinct from the fence id key.
        bundle.putStringArrayList("serialIdList", serialIdList);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.SCENE_AWARE.getName(),
            "queryFenceFeatureListBySerialIdList", bundle);
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryFenceFeatureListByFenceIdList
     *
     * @param fenceIdList fenceIdList
     * @return Optional<List<String>>
     */
    public Optional<List<String>> queryFenceFeatureListByFenceIdList(ArrayList<String> fenceIdList) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // Sends the same Bundle contents as queryFenceFeatureByFenceIdList, so both calls rely on
        // the provider mapping each method name to its own query.
        bundle.putStringArrayList("fenceIdList", fenceIdList);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE.getName(),
            "queryFenceFeatureListByFenceIdList", bundle);

        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryCellFeatureBy
     *
     * @param cellKey cellKey
     * @return List<String>
     */
    public Optional<List<String>> queryCellFeatureBy(String cellKey) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // One cell key under "cellKey"; queryCellFeatureListBy sends several under "cellKeyList".
        bundle.putString("cellKey", cellKey);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.SCENE_AWARE.getName(),
            "queryCellFeatureBy", bundle);

        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryCellFeatureListBy
     *
     * @param cellKeyList cellKeyList
     * @return List<String>
     */
    public Optional<List<String>> queryCellFeatureListBy(ArrayList<String> cellKeyList) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // The ArrayList parameter type is required by putStringArrayList.
        bundle.putStringArrayList("cellKeyList", cellKeyList);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE.getName(), "queryCellFeatureListBy", bundle);
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryFenceFeatureByPoi
     *
     * @param confId confId
     * @param lat lat
     * @param lng lng
     * @param poiName poiName
     * @param fenceRadius fenceRadius
     * @return result
     */
    public Optional<List<String>> queryFenceFeatureByPoi(int confId, double lat, double lng,
        String poiName, float fenceRadius) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // Config id, coordinates, POI name and radius go under the keys "tag", "latitude",
        // "longitude", "poi" and "radius". The radius keeps its float type and the coordinates
        // stay doubles.
        bundle.putInt("tag", confId);
        bundle.putDouble("latitude", lat);
        bundle.putDouble("longitude", lng);
        bundle.putString("poi", poiName);
        bundle.putFloat("radius", fenceRadius);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE.getName(),
            "queryFenceFeatureByPoi", bundle);

        // Empty only when the guard fails, no reply arrives, or the reply lacks a string list.
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryConnectedCellBy
     *
     * @param startTime startTime
     * @return connectedCell
     */
    public Optional<List<String>> queryConnectedCellBy(long startTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // Only a start time is sent, with no end bound.
        bundle.putLong("startTime", startTime);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE.getName(), "queryConnectedCellBy", bundle);
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryLocalMortonThatIn
     *
     * @param mortons mortons
     * @return mortonTags
     */
    public Optional<List<String>> queryLocalMortonThatIn(long[] mortons) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // The long array goes under "mortonList" and the reply comes back as strings.
        bundle.putLongArray("mortonList", mortons);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.SCENE_AWARE.getName(),
            "queryLocalMortonThatIn", bundle);
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryCellFeature
     *
     * @param cellId cellId
     * @param lac lac
     * @param operator operator
     * @return cellFeatureList
     */
    public Optional<List<String>> queryCellFeature(String cellId, String lac, String operator) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("cellId", cellId);
        bundle.putString("lac", lac);
        // The operator parameter is sent under the shorter key "opt".
        bundle.putString("opt", operator);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE.getName(),
            "queryCellFeature", bundle);
        // Returns the cell feature strings, or empty under the same conditions as the other list
        // queries.
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * updateTagList
     *
     * @param cityCode cityCode
     * @param tagList tagList
     * @return tagDataUpdatedResult
     */
    public Optional<Boolean> updateTagList(String cityCode, ArrayList<String> tagList) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("cityCode", cityCode);
        // No table name is sent, unlike the three-argument updateTagList in
        // SceneAwareDpDataQueryService's custom counterpart.
        bundle.putStringArrayList("tagList", tagList);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE.getName(), "updateTagList", bundle);
        // getBoolean yields false when "result" is absent, so such a reply becomes
        // Optional.of(false) rather than empty.
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getBoolean("result"))
            : Optional.empty();
    }

    /**
     * queryFenceFeatureByPoiList
     *
     * @param confId confId
     * @param poiList poiList
     * @return List<String>
     */
    public Optional<List<String>> queryFenceFeatureByPoiList(int confId,
        ArrayList<String> poiList) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // The POI names travel as one string list next to the config id under "tag".
        bundle.putInt("tag", confId);
        bundle.putStringArrayList("poiList", poiList);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.SCENE_AWARE.getName(),
            "queryFenceFeatureByPoiList", bundle);

        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryFenceFeatureByPoiAndCityCode
     *
     * @param cityCode cityCode
     * @param confId confId
     * @param lat lat
     * @param lng lng
     * @param poi poi
     * @param fenceRadius fenceRadius
     * @return List<String>
     */
    public Optional<List<String>> queryFenceFeatureByPoiAndCityCode(String cityCode, int confId,
        double lat, double lng, String poi, float fenceRadius) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("tag", confId);
        bundle.putDouble("latitude", lat);
        bundle.putDouble("longitude", lng);
        bundle.putString("poi", poi);
        bundle.putFloat("radius", fenceRadius);
        // Uses the same keys as queryFenceFeatureByPoi and adds "cityCode"; the provider tells the
        // two apart by method name.
        bundle.putString("cityCode", cityCode);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE.getName(),
            "queryFenceFeatureByPoiAndCityCode", bundle);

        // Unwrapped like the other fence queries; empty means no guard pass, no reply, or no list.
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * fenceDataUpdate
     *
     * @param zipPath zipPath
     * @param isFullUpdate isFullUpdate
     */
    public void fenceDataUpdate(String zipPath, boolean isFullUpdate) {
        // With no return value, a failed guard makes the call a silent no-op.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return;
        }
        Bundle bundle = new Bundle();
        // The zip path goes under "updateInfo" and the full-update flag under "deleteDb", so the
        // provider sees a full update as a request to delete the database.
        bundle.putString("updateInfo", zipPath);
        bundle.putBoolean("deleteDb", isFullUpdate);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        // The reply Bundle is discarded, so the caller gets no success or failure signal from this
        // update.
        callDpInquiryProvider(context, BusinessEnum.SCENE_AWARE.getName(),
            "fenceDataUpdate", bundle);
    }
}
