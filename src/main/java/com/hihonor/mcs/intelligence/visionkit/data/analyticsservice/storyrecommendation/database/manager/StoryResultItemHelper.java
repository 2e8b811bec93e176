/*
 * Stores story results as rows of the story table in visionAnalyse.db and prunes old ones. Callers
 * hand in JSON strings, and each is parsed with GsonUtil into a StoryItemResultInfo. writeToDb
 * then deletes the earlier row when the parsed result already carries a flag, and inserts a new
 * row built by transInfoToDb. The isRecommendation column separates non-recommended stories,
 * stored with "0", from recommended ones, stored with "1".
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.manager;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean.StoryItemResultInfo;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.StoryItemResultDb;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 故事处理助手
 */
public class StoryResultItemHelper {
    private static final String TAG = "StoryItemResultHelper";

    /**
     * 检查有效性，删除无效的非排序故事
     * @param storageValid 存储有效性时间
     */
    public static void checkResultValid(long storageValid, Context context) {
        // storageValid and the "0" flag go straight to the DAO query, so the comparison with
        // storageTime is decided there. Rows stored with "1" are not named by this call.
        StoryDatabaseManager.getInstance(context).getStoryItemResultDao().deleteInvalidData(storageValid, "0");
        VisionLog.info(TAG, "check result valid finish");
    }


    /**
     * 保存新的[非排序]故事结果
     * @param jsonStrList 故事结果的json字符串列表
     */
    public static void saveNonRecommendStory(List<String> jsonStrList, Context context) {
        // Null or empty lists return without touching the database.
        if(jsonStrList == null || jsonStrList.size() == 0){
            VisionLog.info(TAG, "the be written is null");
            return;
        }
        for(String oneJsonStr : jsonStrList){
            // Each string becomes its own row, written with the "0" flag, and the list order is
            // the insert order.
            StoryItemResultInfo storyItemResultInfo = GsonUtil.getInstance().fromJson(oneJsonStr, StoryItemResultInfo.class);
            if(storyItemResultInfo == null){
                VisionLog.debug(TAG, "cur save storyItemResult is null");
                return;
            }
            writeToDb(storyItemResultInfo, "0", context);
        }
    }

    /**
     * 保存新的[排序]故事结果
     * @param jsonStr 故事结果的json字符串
     */
    public static void saveRecommendStory(String jsonStr, Context context) {
        if(TextUtils.isEmpty(jsonStr)){
            VisionLog.info(TAG, "save recommend story is null");
            return;
        }
        StoryItemResultInfo storyItemResultInfo = GsonUtil.getInstance().fromJson(jsonStr, StoryItemResultInfo.class);
        if(storyItemResultInfo == null){
            VisionLog.debug(TAG, "cur save storyItemResult is null");
            return;
        }
        writeToDb(storyItemResultInfo, "1", context);
    }

    /**
     * 保存故事到DB的管理方法
     * @param storyItemResultInfo 故事结果
     * @param isRecommend 是否排序
     */
    private static void writeToDb(StoryItemResultInfo storyItemResultInfo, String isRecommend, Context context) {
        VisionLog.info(TAG, "start write data to Db");
        // A null flag on the parsed result goes straight to the insert. Any non-null flag first
        // deletes the row whose id matches getId(), and then the insert below adds the new row.
        if(storyItemResultInfo.getIsRecommendation() == null){
            VisionLog.info(TAG, "current save recommend is new");
        }else{
            VisionLog.info(TAG, "current save recommend is old & non-recommend");
            int deleteResult = StoryDatabaseManager.getInstance(context).getStoryItemResultDao().deleteDataWithId(storyItemResultInfo.getId());
            // The DAO's return of 0 is logged as a failed delete, but the insert still runs either
            // way.
            if(deleteResult == 0){
                VisionLog.info(TAG, "current non-recommend story delete fail");
            }else{
                VisionLog.info(TAG, "current non-recommend story delete success");
            }
        }
        VisionLog.info(TAG, "current story insert");
        // The new row always takes the flag passed in, not the one on the parsed result.
        StoryDatabaseManager.getInstance(context).getStoryItemResultDao().insertStoryItemResult(transInfoToDb(storyItemResultInfo, isRecommend));
    }

    private static StoryItemResultDb transInfoToDb(StoryItemResultInfo storyItemResultInfo, String isRecommend){
        StoryItemResultDb storyItemResultDb = new StoryItemResultDb();
        storyItemResultDb.resultId = storyItemResultInfo.getResultId();
        // Stamped with the current epoch milliseconds at conversion, so a re-saved story gets a
        // fresh storageTime.
        storyItemResultDb.storageTime = System.currentTimeMillis();
        storyItemResultDb.storyType = storyItemResultInfo.getStoryType();
        storyItemResultDb.coverId = storyItemResultInfo.getCoverId();
        storyItemResultDb.coverPath = storyItemResultInfo.getCoverPath();
        storyItemResultDb.isRecommendation = isRecommend;
        storyItemResultDb.title = storyItemResultInfo.getTitle();
        // Both lists are streamed directly, so getPhotoIds and getPhotoPaths must be non-null.
        // Each element goes through String.valueOf and the results are joined with commas, e.g.
        // ids [12, 34] become "12,34".
        storyItemResultDb.photoId = storyItemResultInfo.getPhotoIds().stream().map(String::valueOf).collect(Collectors.joining(","));
        storyItemResultDb.photoPath = storyItemResultInfo.getPhotoPaths().stream().map(String::valueOf).collect(Collectors.joining(","));
        storyItemResultDb.localeCountry = storyItemResultInfo.getLocaleCountry();
        storyItemResultDb.localeLanguage = storyItemResultInfo.getLocaleLanguage();
        storyItemResultDb.titleVariable = storyItemResultInfo.getTitleVariable();
        return storyItemResultDb;
    }
}
