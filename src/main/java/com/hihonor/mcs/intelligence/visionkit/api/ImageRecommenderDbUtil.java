/*
 * Static helpers over the SDK-side wallpaper database, each getting the DAO from the
 * WallpaperTableDataManager singleton for the given context. One query turns stored rows into
 * candidate objects by copying plain fields and parsing the eight stored composition strings as
 * JSON. The other two methods bulk-insert rows synced from the gallery and delete rows by image
 * hash, and both do nothing when the context or list is null or empty.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;

import com.google.gson.Gson;
import com.hihonor.mcs.intelligence.visionkit.data.composition.CompositionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.WallpaperCandidateData;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database.WallpaperTableData;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database.WallpaperTableDataManager;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片建议器工具类，提供图片查询及数据同步功能。
 *
 */
public class ImageRecommenderDbUtil {
    /**
     * Row limit passed to queryCandidateList, so at most this many candidates are returned per
     * call.
     */
    public static final int QUERY_LIMIT_NUM = 1000;

    private static final String TAG = "ImageRecommenderDbUtil";

    /**
     * Static-only utility; no instances.
     */
    private ImageRecommenderDbUtil() {}

    /**
     * 通过SDK侧维护的数据库查询壁纸集候选数据。
     *
     * @param context Android上下文
     * @return 符合壁纸集筛选条件的图片信息
     */
    public static List<WallpaperCandidateData> queryWallpaperCandidateList(Context context) {
        // The context is not checked here, unlike the other two methods.
        List<WallpaperTableData> wallpaperTableDataList =
            WallpaperTableDataManager.getInstance(context).getWallpaperDao().queryCandidateList(QUERY_LIMIT_NUM);
        List<WallpaperCandidateData> wallpaperCandidateDataList = new ArrayList<>();

        // A null DAO result gives an empty list, not null.
        if (wallpaperTableDataList == null) {
            VisionLog.error(TAG, "candidate wallpaper table data list is null.");
            return wallpaperCandidateDataList;
        }

        // One Gson instance is reused for all rows of this call.
        Gson gson = new Gson();
        for (WallpaperTableData data : wallpaperTableDataList) {
            WallpaperCandidateData candidateData = new WallpaperCandidateData();
            candidateData.mLibraryId = data.mLibraryId;
            candidateData.localId = data.localId;
            candidateData.hash = data.hash;
            candidateData.path = data.path;
            candidateData.width = data.width;
            candidateData.height = data.height;
            candidateData.clarity = data.clarity;
            candidateData.aestheticScore = data.aestheticScore;
            candidateData.categoryIds = data.categoryIds;
            candidateData.subLabelIds = data.subLabelIds;
            candidateData.transformation = data.transformation;
            // The row's analysis time is copied to a field named analyzedTimeStamp.
            candidateData.analyzedTimeStamp = data.analysisTimeStamp;
            // Gson returns null for an empty string, so a stored "empty_result" placeholder
            // becomes a null result or label on the candidate.
            candidateData.dofCompResultInFoldState =
                gson.fromJson(data.dofCompResultInFoldState, CompositionResult.class);
            candidateData.dofCompLabelInFoldState = gson.fromJson(data.dofCompLabelInFoldState, LabelResult.class);
            candidateData.dofCompResultInUnFoldState =
                gson.fromJson(data.dofCompResultInUnFoldState, CompositionResult.class);
            candidateData.dofCompLabelInUnFoldState =
                gson.fromJson(data.dofCompLabelInUnFoldState, LabelResult.class);
            candidateData.nDofCompResultInFoldState =
                gson.fromJson(data.nDofCompResultInFoldState, CompositionResult.class);
            candidateData.nDofCompLabelInFoldState =
                gson.fromJson(data.nDofCompLabelInFoldState, LabelResult.class);
            candidateData.nDofCompResultInUnFoldState =
                gson.fromJson(data.nDofCompResultInUnFoldState, CompositionResult.class);
            candidateData.nDofCompLabelInUnFoldState =
                gson.fromJson(data.nDofCompLabelInUnFoldState, LabelResult.class);
            wallpaperCandidateDataList.add(candidateData);
        }
        VisionLog.info(TAG, "wallpaper candidate list size = " + wallpaperCandidateDataList.size());
        return wallpaperCandidateDataList;
    }

    /**
     * 同步图库过来的图片分析数据。
     *
     * @param context Android上下文
     * @param dataList 需要同步的WallpaperTableData图片数据列表
     */
    public static void syncWallpaperTableData(Context context, List<WallpaperTableData> dataList) {
        // A null or empty list is logged and ignored.
        if (context == null || dataList == null || dataList.isEmpty()) {
            VisionLog.error(TAG, "context or wallpaper candidate data list is invalid.");
            return;
        }
        // All rows go to the DAO in one call.
        WallpaperTableDataManager.getInstance(context).getWallpaperDao().insertWallpaperDataList(dataList);
        VisionLog.info(TAG, "wallpaper table data sync ended, data num is " + dataList.size());
    }

    /**
     * 根据图片的hash值删除对应的WallpaperTableData数据。
     *
     * @param context Android上下文
     * @param hashList 需要删除数据的图片hash值列表
     */
    public static void deleteWallpaperTableData(Context context, List<String> hashList) {
        // Same guard as the sync method.
        if (context == null || hashList == null || hashList.isEmpty()) {
            VisionLog.error(TAG, "context or hash list is invalid.");
            return;
        }
        // Hashes are deleted one DAO call each; the logged count is the number of hashes
        // requested, not rows actually removed.
        hashList.forEach(WallpaperTableDataManager.getInstance(context).getWallpaperDao()::deleteWallpaperDataByHash);
        VisionLog.info(TAG, "wallpaper table data delete ended, data num is " + hashList.size());
    }
}
