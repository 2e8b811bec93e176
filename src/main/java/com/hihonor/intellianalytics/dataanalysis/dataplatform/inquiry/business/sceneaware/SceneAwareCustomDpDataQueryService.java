/*
 * Sends scene-aware queries and table updates to the data platform under the SCENE_AWARE_CUSTOM
 * business name. Most of them name the target table explicitly. Each method checks the stored
 * context and caller info, fills a Bundle with its arguments, a copied CallerInfo and, where
 * needed, the table name, then calls callDpInquiryProvider with a method-name string. List queries
 * unwrap "result" as a string list. Update and copy operations unwrap it as a boolean. A failed
 * guard or a null reply gives an empty Optional.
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
 * SceneAwareCustomDpDataQueryService
 */
public class SceneAwareCustomDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Key carrying the table name for the fence, cell, morton and tag-update calls;
     * deleteLocalTagList sends no table name and copyTableData uses its own source and destination
     * keys.
     */
    private final static String PARAM_TB_NAME = "tableName";
    private final Context context;
    private final CallerInfo callerInfo;

    /**
     * Private; instances come only from getInstance.
     */
    private SceneAwareCustomDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * getInstance
     *
     * @param context
     * @param callerInfo
     * @return newInstance
     */
    public static SceneAwareCustomDpDataQueryService getInstance(Context context,
        CallerInfo callerInfo) {
        // No caching: every call constructs a separate instance.
        return new SceneAwareCustomDpDataQueryService(context, callerInfo);
    }

    /**
     * queryFenceFeatureListByFenceIdList
     *
     * @param fenceIdList
     * @param tableName
     * @return result
     */
    public Optional<List<String>> queryFenceFeatureListByFenceIdList(ArrayList<String> fenceIdList,
        String tableName) {
        // When the guard fails, the method returns before any Bundle is built or provider call is
        // made.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // The parameter is typed ArrayList because putStringArrayList accepts only ArrayList, not
        // any List.
        bundle.putStringArrayList("fenceIdList", fenceIdList);
        bundle.putString(PARAM_TB_NAME, tableName);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        // These method names also exist in SceneAwareDpDataQueryService; the SCENE_AWARE_CUSTOM
        // business name plus the table name is what tells the requests apart.
        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE_CUSTOM.getName(),
            "queryFenceFeatureListByFenceIdList", bundle);

        // A reply without a "result" list yields null from getStringArrayList, which becomes an
        // empty Optional.
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryCellFeatureListBy
     *
     * @param cellKeyList
     * @param tableName
     * @return result
     */
    public Optional<List<String>> queryCellFeatureListBy(ArrayList<String> cellKeyList,
        String tableName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // Cell keys go under "cellKeyList"; the reply is unwrapped the same way as the fence
        // query.
        bundle.putStringArrayList("cellKeyList", cellKeyList);
        bundle.putString(PARAM_TB_NAME, tableName);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE_CUSTOM.getName(),
            "queryCellFeatureListBy", bundle);

        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * queryLocalMortonThatIn
     *
     * @param mortons
     * @param tableName
     * @return result
     */
    public Optional<List<String>> queryLocalMortonThatIn(long[] mortons, String tableName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // The longs go out under "mortonList" while the reply is read back as a list of strings,
        // so input and output types differ.
        bundle.putLongArray("mortonList", mortons);
        bundle.putString(PARAM_TB_NAME, tableName);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE_CUSTOM.getName(),
            "queryLocalMortonThatIn", bundle);
        // Empty when there is no reply or the reply carries no string list.
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getStringArrayList("result"))
            : Optional.empty();
    }

    /**
     * updateTagList
     *
     * @param cityCode
     * @param tagList
     * @param tableName
     * @return result
     */
    public Optional<Boolean> updateTagList(String cityCode, ArrayList<String> tagList,
        String tableName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("cityCode", cityCode);
        // The tag list is sent with the city code and target table, so the provider can scope the
        // update to that city and table.
        bundle.putStringArrayList("tagList", tagList);
        bundle.putString(PARAM_TB_NAME, tableName);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE_CUSTOM.getName(),
            "updateTagList", bundle);
        // getBoolean returns false when "result" is absent, so a reply without it yields
        // Optional.of(false), the same as a reported failure.
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getBoolean("result"))
            : Optional.empty();
    }

    /**
     * deleteLocalTagList
     *
     * @param tagList
     * @return result
     */
    public Optional<Boolean> deleteLocalTagList(ArrayList<String> tagList) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // Unlike the other operations here, no table name is added, so the provider picks the
        // table itself.
        bundle.putStringArrayList("tagList", tagList);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE_CUSTOM.getName(),
            "deleteLocalTagList", bundle);

        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getBoolean("result"))
            : Optional.empty();
    }

    /**
     * copyTableData
     *
     * @param srcTableName
     * @param destTableName
     * @return boolean
     */
    public Optional<Boolean> copyTableData(String srcTableName, String destTableName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // Source and destination names go under separate keys instead of PARAM_TB_NAME.
        bundle.putString("srcTableName", srcTableName);
        bundle.putString("destTableName", destTableName);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle resultBundle = callDpInquiryProvider(context,
            BusinessEnum.SCENE_AWARE_CUSTOM.getName(),
            "copyTableData", bundle);

        // Present reply gives Optional.of(true or false); only a failed guard or a null reply
        // gives empty.
        return resultBundle != null
            ? Optional.ofNullable(resultBundle.getBoolean("result"))
            : Optional.empty();
    }
}
