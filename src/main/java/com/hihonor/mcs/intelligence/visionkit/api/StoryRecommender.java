/*
 * Runs a cross-time story recommendation. startAnalyze stamps a CrossTimeStoryRequest with a trace
 * id. processCrossTimeStory then uses SharedPreferences and the local person graph to decide
 * whether social analysis must run again, and sends the request and, when needed, the serialized
 * graph to the engine either inline or through a 5MB SharedMemory region. getResultFromBundle
 * stores the returned social groups, relations, core persons and stories in the local database and
 * returns at most one recommended story. The SharedPreferences file sp_for_story_sdk holds the
 * shared state: totalNum, the person total recorded at the last rerun, and isShouldSocialAnalysis,
 * kept at 1 while a rerun is pending and set to 0 once a social result is stored.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ClientInfo;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean.CrossTimeStoryRequest;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean.StoryCallBackConfig;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean.StoryItemResultInfo;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean.StoryRequest;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.manager.StoryDatabaseManager;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.manager.StoryResultItemHelper;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.CentralPersonDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonRelationDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.SocialGroupDb;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.PersonGraph;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.PersonRelation;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.SocialGroup;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.SocialGroupResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.nio.BufferOverflowException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoryRecommender extends VisionBinderClient {
    private static final String ENGINE_NAME = "story_recommendation_solution_engine";

    private static final String TAG = "StoryRecommender";

    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * Wait used for both the inline and the shared-memory process calls.
     */
    private static final int PROCESS_WAIT_TIME = 360000;
    private static final int MAX_KEEP_ALIVE_TIME = 360;
    private static final int PREPARE_WAIT_TIME = 5000;

    private StoryRecommender(Context context, int keepAliveTime, Map<Object, Object> dissociativeParam) {
        super(context, ENGINE_NAME, keepAliveTime, dissociativeParam);
        // Reads client_info, which the superclass constructor must already have put in baseBundle;
        // if it is absent, getClientId is called on null. Unlike the other clients, resource_info
        // is keyed by this client id rather than the engine name.
        ClientInfo clientInfo = baseBundle.getParcelable("client_info");
        this.baseBundle.putParcelable("resource_info", new ResourceInfo(clientInfo.getClientId(), DEFAULT_MODEL_VERSION));
    }

    /**
     * getClient
     * 这里是获取回忆故事推荐的client
     *
     * @param context          context
     * @param keepAliveTime    keepAliveTime
     * @param businessName     businessName
     * @param dissociativeParam 开放额外给第三方客户扩展更多的功能
     * @return StoryRecommender
     */
    public static StoryRecommender getClient(Context context, int keepAliveTime, String businessName, Map<Object, Object> dissociativeParam) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only values above the cap change: 400 becomes 360, and lower values pass unchanged.
        keepAliveTime = (keepAliveTime > MAX_KEEP_ALIVE_TIME) ? MAX_KEEP_ALIVE_TIME : keepAliveTime;
        dissociativeParam.put("businessName", businessName);
        return new StoryRecommender(context, keepAliveTime, dissociativeParam);
    }

    /**
     * getAvailability
     * 获取SDK是否可用
     *
     * @param context context
     * @return FeatureAbility
     */
    public static FeatureAbility getAvailability(Context context) {
        // The result is SUPPORT only when this engine and the three feature engines all report
        // SUPPORT; for example, UN_SUPPORT from SocialAnalyser alone makes the result UN_SUPPORT.
        // All four queries run even when an earlier one has already failed.
        FeatureAbility storyRecommederSolutionStatus = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        FeatureAbility faceDetectorAbility = FeatureDetector.getAvailability(context);
        FeatureAbility socialAnalyserAbility = SocialAnalyser.getAvailability(context);
        FeatureAbility imageCurationDetectorAbility = ImageCurationDetector.getAvailability(context);

        FeatureAbility result;
        if (storyRecommederSolutionStatus == FeatureAbility.SUPPORT
                && faceDetectorAbility == FeatureAbility.SUPPORT
                && socialAnalyserAbility == FeatureAbility.SUPPORT
                && imageCurationDetectorAbility == FeatureAbility.SUPPORT) {
            result = FeatureAbility.SUPPORT;
        } else {
            result = FeatureAbility.UN_SUPPORT;
        }
        VisionLog.info(TAG, "getAvailability, code = " + result);
        return result;
    }

    /**
     * open
     * 打开client实例，连接到引擎
     *
     * @return int
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * startAnalyze
     * 开始进行回忆故事推荐方案的图片分析
     *
     * @param storyRequests storyRequests
     * @return VisionResult<List<StoryItemResultInfo>>
     */
    public VisionResult<List<StoryItemResultInfo>> startAnalyze(StoryRequest storyRequests) {
        // A null request is answered with 10002 and an empty list.
        if (storyRequests == null) {
            VisionLog.error(TAG, "request should not be null.");
            return new VisionResult<>(10002, new ArrayList<>());
        }
        if (storyRequests instanceof CrossTimeStoryRequest) {
            VisionLog.info(TAG, "Cross Time Story Request");
            // The trace id is the current time in milliseconds plus a random int, which can be
            // negative, written as a decimal string; for example, 1000 plus -7 gives 993. It is
            // set before processCrossTimeStory serializes the request.
            String traceId = String.valueOf(System.currentTimeMillis() + new SecureRandom().nextInt());
            storyRequests.setTraceId(traceId);
            VisionLog.info(TAG, "current traceId is: " + traceId);
            return processCrossTimeStory((CrossTimeStoryRequest) storyRequests);
        }
        // Any StoryRequest other than CrossTimeStoryRequest gets 10001 and an empty list without
        // contacting the engine.
        VisionLog.warn(TAG, "empty analyze.");
        return new VisionResult<>(10001, new ArrayList<>());
    }

    /**
     * close
     * 关闭回忆故事推荐的所有资源
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        int innerRet;
        Bundle requestBundle = new Bundle();
        // Outstanding work is cancelled first; the cancel code is only logged, and close runs
        // whatever its value.
        innerRet = super.cancel(requestBundle);
        VisionLog.info(TAG, "cancel code is : " + innerRet);
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private VisionResult<List<StoryItemResultInfo>> processCrossTimeStory(CrossTimeStoryRequest request) {
        // The type list must be an ArrayList, not just any List, must be non-empty and must have a
        // non-null first element; otherwise 10001 is returned before anything is read or sent. The
        // cast below relies on this instanceof check.
        if (!(request.getType() instanceof ArrayList) || request.getType().size() == 0 || request.getType().get(0) == null) {
            VisionLog.error(TAG, "story request type is illegal");
            return new VisionResult<>(10001, new ArrayList<>());
        }
        ArrayList<String> requestStoryTypes = (ArrayList<String>) request.getType();
        Bundle bundle = new Bundle();
        // Only a type list containing person_summary does any work; any other list falls through
        // to the 10001 return at the end.
        if (requestStoryTypes.contains("person_summary")) {
            VisionLog.info(TAG, "type contains story request");
            // 数据足够小时直接通过Bundle发送，否则使用共享内存
            boolean isSendDirectly = true;
            SharedMemory requestMemory = null;
            String graphStr = null;
            PersonGraph personGraph = null;

            String crossTimeStoryRequestStr = GsonUtil.getInstance().toJson(request);
            // The defaults make a first run redo social analysis, because the flag defaults to 1
            // and totalNum to 0.
            int isShouldSocialAnalysis = appContext.getSharedPreferences("sp_for_story_sdk", Context.MODE_PRIVATE)
                    .getInt("isShouldSocialAnalysis", 1);
            int totalNumSp = appContext.getSharedPreferences("sp_for_story_sdk", Context.MODE_PRIVATE).getInt("totalNum", 0);
            // The person graph is read from the local database on every call, even when it is not
            // sent.
            personGraph = new StoryRecommenderDbUtil().getPersonGraph(appContext);
            int totalNumDb = personGraph.getTotalNum();
            
            // Reruns analysis when the person count changed or an earlier rerun never stored its
            // result. For example, stored 10 with database 12 reruns, while stored 12 with
            // database 12 and flag 0 skips it.
            if (totalNumDb != totalNumSp || isShouldSocialAnalysis == 1) {
                // 需要进行社交分析
                VisionLog.info(TAG, "new face data update, need social analysis again");
                SharedPreferences sp = appContext.getSharedPreferences("sp_for_story_sdk", Context.MODE_PRIVATE);
                // The flag stays at 1 here and is cleared only in getResultFromBundle after a
                // social result is stored, so a failed or cut-short run triggers analysis again
                // next time. totalNum is updated now, before the engine replies. Commit failures
                // are only logged.
                boolean isFlagUpdate = sp.edit().putInt("isShouldSocialAnalysis", 1).commit();
                boolean isSpUpdate = sp.edit().putInt("totalNum", totalNumDb).commit();
                if (isFlagUpdate) {
                    VisionLog.info(TAG, "write isShouldSocialAnalysis done");
                }
                if (isSpUpdate) {
                    VisionLog.info(TAG, "write totalNum done");
                }
                // 判断大小，进行传输
                graphStr = GsonUtil.getInstance().toJson(personGraph);
                // The graph goes inline if its JSON is at most 204800 UTF-8 bytes, otherwise
                // through shared memory.
                isSendDirectly = checkRequestSize(graphStr);
            } else {
                // Nothing changed and no rerun is pending, so the flag is set to 0 and no graph is
                // serialized.
                boolean isSpUpdate = appContext.getSharedPreferences("sp_for_story_sdk", Context.MODE_PRIVATE).edit().putInt("isShouldSocialAnalysis", 0).commit();
                if (isSpUpdate) {
                    VisionLog.info(TAG, "write sp done,don't SocialAnalysis");
                }
            }

            // 接下来传输数据给引擎
            bundle.putString("cross_time_story_request", crossTimeStoryRequestStr);

            if (isSendDirectly) {
                VisionLog.info(TAG, "send graph directly");
                bundle.putString("person_graph", graphStr);
                Bundle resultBundle = super.process(bundle, PROCESS_WAIT_TIME);
                // A missing resultCode counts as 10001, and any non-zero code is returned with an
                // empty list while nothing is stored.
                int resultCode = resultBundle.getInt("resultCode", 10001);
                if (resultCode == 0) {
                    return getResultFromBundle(resultBundle);
                }
                return new VisionResult<List<StoryItemResultInfo>>(resultCode, new ArrayList<>());
            }

            // 写入到共享内存中
            try {
                VisionLog.info(TAG, "try to create sharedMemory and send data");
                // 创建一个5MB的内存
                requestMemory = SharedMemory.create("StoryRecommendationRequestSharedMemory", 5242880);
                SharedMemoryUtil.writeToMemo(graphStr.getBytes(StandardCharsets.UTF_8), requestMemory);
                // The engine receives the region itself as a Parcelable, under a different key
                // from the inline case.
                bundle.putParcelable("person_graph_from_memo", requestMemory);
                Bundle resultBundle = super.process(bundle, PROCESS_WAIT_TIME);
                int resultCode = resultBundle.getInt("resultCode", 10001);
                if (resultCode == 0) {
                    return getResultFromBundle(resultBundle);
                }
                return new VisionResult<List<StoryItemResultInfo>>(resultCode, new ArrayList<>());
            } catch (ErrnoException e) {
                // Errors while creating or writing the region are logged and fall through to the
                // 10001 return below.
                VisionLog.error(TAG, "Failed to send person graph, read reply memory error, errMsg: %s" + e.getMessage());
            } catch (BufferOverflowException e) {
                VisionLog.error(TAG, "Failed to send person graph, the data is out of memory, errMsg: %s" + e.getMessage());
            } finally {
                // 释放内存
                VisionLog.warn(TAG, "finally send person graph");
                // Runs on every exit from the try, including after a successful return, so the
                // region is released only after process has returned.
                SharedMemoryUtil.releaseMemory(requestMemory);
            }
        }
        // Reached when person_summary is absent or the shared-memory send threw one of the caught
        // exceptions.
        return new VisionResult<List<StoryItemResultInfo>>(10001, new ArrayList<>());
    }

    /**
     * Reads three entries: the story JSON list, the social group JSON and the callback config
     * JSON. Social results are stored before any story check, so they are kept even when no story
     * comes back.
     */
    private VisionResult<List<StoryItemResultInfo>> getResultFromBundle(Bundle bundleRes) {
        VisionLog.info(TAG, "get info");
        ArrayList<String> response = bundleRes.getStringArrayList("cross_time_story_result");
        String socialGroupResultStr = bundleRes.getString("social_group_result");
        String storyConfigCallbackStr = bundleRes.getString("story_config_callback");
        // 更新存储结果
        if (socialGroupResultStr == null || TextUtils.isEmpty(socialGroupResultStr)) {
            VisionLog.warn(TAG, "null social group, social analysis may not be used");
        } else {
            VisionLog.info(TAG, "social analysis result should update");
            boolean spUpdateRet = appContext.getSharedPreferences("sp_for_story_sdk", Context.MODE_PRIVATE).edit().putInt("isShouldSocialAnalysis", 0).commit();
            if (spUpdateRet) {
                VisionLog.info(TAG, "sp write done, save the result of analysis");
                saveSocialGroupResult(socialGroupResultStr, appContext);
            } else {
                VisionLog.error(TAG, "sp write failure, the result not be updated");
            }
        }
        // The callback config is parsed and used to expire stored stories past its deadline before
        // the new stories are examined, so this runs even when no story is returned.
        StoryCallBackConfig storyCallBackConfig = GsonUtil.getInstance().fromJson(storyConfigCallbackStr, StoryCallBackConfig.class);
        // 检查故事有效期
        StoryResultItemHelper.checkResultValid(storyCallBackConfig.getStoryValidDeadline(), appContext);
        // No stories gives 10006 with an empty list.
        if (response == null || response.size() == 0) {
            VisionLog.debug(TAG, "null story result");
            return new VisionResult<>(10006, new ArrayList<>());
        }
        // Without a recommendation, every story is stored as non-recommended and success is
        // returned with an empty list.
        if (!storyCallBackConfig.isHaveRecommend()) {
            VisionLog.info(TAG, "should not recommend, all story save in DB");
            StoryResultItemHelper.saveNonRecommendStory(response, appContext);
            return new VisionResult<>(0, new ArrayList<>());
        }
        VisionLog.info(TAG, "should recommend, and have story can be recommended");
        // The first story is the recommendation: with three stories, item 0 is stored as
        // recommended and returned, and items 1 and 2 are stored as non-recommended.
        StoryResultItemHelper.saveRecommendStory(response.get(0), appContext);
        StoryResultItemHelper.saveNonRecommendStory(response.subList(1, response.size()), appContext);

        List<StoryItemResultInfo> newsStoryItemInfo = new ArrayList<>();
        newsStoryItemInfo.add(GsonUtil.getInstance().fromJson(response.get(0), StoryItemResultInfo.class));
        return new VisionResult<>(0, newsStoryItemInfo);
    }

    /**
     * Each of the three tables is emptied and refilled only when its part of the result is
     * present. A missing part keeps the previous rows, so tables are replaced, never merged, and a
     * null parse result writes nothing.
     */
    private void saveSocialGroupResult(String socialGroupResultStr, Context context) {
        SocialGroupResult socialGroupResult = GsonUtil.getInstance().fromJson(socialGroupResultStr, SocialGroupResult.class);
        VisionLog.info(TAG, "begin save result to database");
        // 存储社交组结果
        if (socialGroupResult != null && socialGroupResult.getSocialGroups() != null) {
            StoryDatabaseManager.getInstance(context).getSocialGroupDao().nukeTable();
            StoryDatabaseManager.getInstance(context).getSocialGroupDao().insertSocialGroups(convertSocialGroupToDb(socialGroupResult.getSocialGroups()));
        }
        // 存储人物关系
        if (socialGroupResult != null && socialGroupResult.getPersonRelations() != null) {
            StoryDatabaseManager.getInstance(context).getPersonRelationDao().nukeTable();
            StoryDatabaseManager.getInstance(context).getPersonRelationDao().insertPersonRelation(convertPersonRelationToDb(socialGroupResult.getPersonRelations()));
        }
        // 存储核心人物
        if (socialGroupResult != null && socialGroupResult.getCorePersons() != null) {
            StoryDatabaseManager.getInstance(context).getCentralPersonDao().nukeTable();
            StoryDatabaseManager.getInstance(context).getCentralPersonDao().insertCentralPerson(convertCentralPersonToDb(socialGroupResult.getCorePersons()));
        }
    }

    /**
     * Makes one row per map entry, mapping tag id to rank; row order follows the map's iteration
     * order.
     */
    private List<CentralPersonDb> convertCentralPersonToDb(Map<String, Float> corePersons) {
        List<CentralPersonDb> centralPersonDbs = new ArrayList<>();
        corePersons.forEach((tag, rank) -> {
            CentralPersonDb newCentralPersonDb = new CentralPersonDb();
            newCentralPersonDb.tagId = tag;
            newCentralPersonDb.rank = rank;
            centralPersonDbs.add(newCentralPersonDb);
        });
        return centralPersonDbs;
    }

    /**
     * Copies source and target, and puts the relation's closure into the row's close field.
     */
    private List<PersonRelationDb> convertPersonRelationToDb(List<PersonRelation> personRelations) {
        List<PersonRelationDb> personRelationDbs = new ArrayList<>();
        personRelations.forEach(personRelation -> {
            PersonRelationDb newPersonRelationDb = new PersonRelationDb();
            newPersonRelationDb.source = personRelation.getSource();
            newPersonRelationDb.target = personRelation.getTarget();
            newPersonRelationDb.close = personRelation.getClosure();
            personRelationDbs.add(newPersonRelationDb);
        });
        return personRelationDbs;
    }

    /**
     * Tag id lists are stored as comma-joined strings, for example a and b become "a,b"; a null
     * list leaves that field unset.
     */
    private List<SocialGroupDb> convertSocialGroupToDb(List<SocialGroup> socialGroups) {
        List<SocialGroupDb> socialGroupDbs = new ArrayList<>();
        socialGroups.forEach(socialGroup -> {
            SocialGroupDb socialGroupDb = new SocialGroupDb();
            socialGroupDb.groupType = socialGroup.getGroupType();
            socialGroupDb.closure = socialGroup.getClosure();
            if (socialGroup.getCoreTagIds() != null) {
                socialGroupDb.coreTageId = String.join(",", socialGroup.getCoreTagIds());
            }
            if (socialGroup.getTagIds() != null) {
                socialGroupDb.tageIds = String.join(",", socialGroup.getTagIds());
            }
            socialGroupDbs.add(socialGroupDb);
        });
        return socialGroupDbs;
    }

    /**
     * Counts UTF-8 bytes, not characters, so text with multi-byte characters reaches the limit
     * sooner. A 204800-byte string still goes inline; one of 204801 bytes does not.
     */
    private boolean checkRequestSize(String graphStr) {
        return graphStr.getBytes(StandardCharsets.UTF_8).length <= 204800;
    }
}
