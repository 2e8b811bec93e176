/*
 * Runs a wallpaper-candidate analysis session against a bound vision engine: a static availability
 * check, a client factory, then open, startBuild, stopBuildWallpaperSet and close, with
 * checkStatus and a similarity check alongside. open connects, reads the engine version and
 * creates the thread pool that startBuild later submits its build task to. The build task walks
 * rows from the wallpaper database, sends each decodable image to the engine, and writes the
 * parsed results back or deletes the row. Progress summaries go to the callback and to shared
 * preferences. One status field in the session context is read and changed both by caller threads
 * and by the build task, and only through clientStatusTransform, which fixes the allowed order of
 * calls.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ClientInfo;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.AnalysisSummary;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.ClientStatus;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.CompositionConfig;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.ImageFilterConfig;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.ImageRecommenderUtil;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.RecommendAnalysisCallBack;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.RecommenderFeatureType;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.SessionContext;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.WallpaperFeatures;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database.WallpaperDao;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database.WallpaperTableData;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database.WallpaperTableDataManager;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 图片分析建议器引擎。
 *
 */
public class ImageRecommender extends VisionBinderClient {
    /**
     * Engine name given to the superclass when binding and to EngineInfoUtil when checking
     * availability.
     */
    private static final String ENGINE_NAME = "image_recommender_solution_engine";

    private static final String TAG = "ImageRecommender";

    /**
     * Upper bound for keepAlive in getClient; a request of 90 is lowered to 60.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Batch size for progress callbacks during a build; with 25 rows the callback fires before
     * rows at index 9 and 19, then once more at the end.
     */
    private static final int CALLBACK_ANALYZE_SUMMARY_GAP = 10;

    /**
     * Timeout in milliseconds for super.open in open().
     */
    private static final int PREPARE_WAIT_TIME = 5000;

    /**
     * Timeout in milliseconds for every super.process call, and for the stop wait in
     * stopBuildWallpaperSet.
     */
    private static final int PROCESS_WAIT_TIME = 20000;

    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * Static cache shared by all instances; getAvailability fills it on the first call and returns
     * the same map afterwards.
     */
    private static Map<String, FeatureAbility> abilities = new HashMap<>();

    /**
     * Holds the requested feature list, the client status, the stop and interrupt flags and the
     * progress counters, all shared between caller threads and the build task.
     */
    private SessionContext mSessionContext;

    private WallpaperDao mWallpaperDao;

    /**
     * Created in open() and shut down and cleared in close(); startBuild relies on open() having
     * run first, since submitBuildTask submits to this pool.
     */
    private ExecutorService mExecutorCacheService;

    /**
     * Created by each build task and counted down in its finally block, so stopBuildWallpaperSet
     * can wait for the task to finish.
     */
    private CountDownLatch mStopLatch;

    /**
     * Replaced in open() by the engine's reported version when present; rows analysed with a lower
     * version are analysed again.
     */
    private int mEngineVersion = 10000;

    private int mPrepareResult;

    private ImageRecommender(Context context, int keepAlive, Map<Object, Object> params) {
        super(context, ENGINE_NAME, keepAlive, params);
        // The client id from this parcelable keys the ResourceInfo stored below.
        ClientInfo clientInfo = baseBundle.getParcelable("client_info");
        // Features missing from params become an empty list, which open() forwards to the engine
        // as the feature set to prepare.
        ArrayList<String> featureList = (ArrayList<String>) params.getOrDefault("featureList",
            new ArrayList<>());
        mSessionContext = new SessionContext(featureList);
        mPrepareResult = 521;
        // Pairs the client id with the default model version and stores it in the shared base
        // bundle under "resource_info".
        ResourceInfo resourceInfo = new ResourceInfo(clientInfo.getClientId(), DEFAULT_MODEL_VERSION);
        baseBundle.putParcelable("resource_info", resourceInfo);
    }

    /**
     * 获取能力。
     *
     * @param context 应用上下文
     * @return 能力
     */
    public static Map<String, FeatureAbility> getAvailability(Context context) {
        // Only an empty cache triggers the engine queries, so results are computed once per
        // process.
        if (abilities.isEmpty()) {
            FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
            FeatureAbility compAbility = EngineInfoUtil.getAvailability(context,
                "image_composition_solution_engine");
            FeatureAbility segmentAbility = ImageSegmenter.getAvailability(context);
            // Composition is supported only when this engine, the composition engine and the
            // segmenter all report SUPPORT; otherwise it is UN_SUPPORT.
            abilities.put(RecommenderFeatureType.FEATURE_IMAGE_COMPOSITION.getName(),
                ability == FeatureAbility.SUPPORT && compAbility == FeatureAbility.SUPPORT && segmentAbility
                        == FeatureAbility.SUPPORT ? FeatureAbility.SUPPORT : FeatureAbility.UN_SUPPORT);
            FeatureAbility labelAbility = ImageLabelDetector.getAvailability(context);
            // Label detection needs both this engine and the label detector.
            abilities.put(RecommenderFeatureType.FEATURE_LABEL_DETECT.getName(),
                ability == FeatureAbility.SUPPORT && labelAbility == FeatureAbility.SUPPORT
                    ? FeatureAbility.SUPPORT : FeatureAbility.UN_SUPPORT);
            FeatureAbility similarityAbility = FeatureDetector.getAvailability(context);
            // Similarity calculation needs both this engine and the feature detector.
            abilities.put(RecommenderFeatureType.FEATURE_IMAGE_SIMILARITY_CALC.getName(),
                ability == FeatureAbility.SUPPORT && similarityAbility == FeatureAbility.SUPPORT
                    ? FeatureAbility.SUPPORT : FeatureAbility.UN_SUPPORT);
        }
        VisionLog.info(TAG, "getAvailability, code = " + GsonUtil.getInstance().toJson(abilities));
        return abilities;
    }

    /**
     * 获取引擎。
     *
     * @param context 应用上下文
     * @param keepAlive 保活超时时间
     * @param businesses 业务标识
     * @param params 其他参数
     * @return 图片分析建议引擎实例
     */
    public static ImageRecommender getClient(Context context, int keepAlive, String businesses,
        Map<Object, Object> params) {
        // Binding and process calls block for seconds, so the main thread is refused up front.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        if (keepAlive > MAX_KEEP_ALIVE_TIME) {
            keepAlive = MAX_KEEP_ALIVE_TIME;
        }

        // Writes into the caller's own map, which the constructor then reads along with
        // "featureList".
        params.put("businessName", businesses);

        return new ImageRecommender(context, keepAlive, params);
    }

    /**
     * 连接引擎。
     *
     * @return 连接引擎成功返回0，否则返回非0
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        Bundle prepareParams = new Bundle();
        // Sends the requested feature names so the engine prepares only those features.
        prepareParams.putStringArrayList("image_recommender_feature",
            mSessionContext.featureList);

        int prepareResult = super.open(prepareParams, PREPARE_WAIT_TIME);

        // Success sets OPENED directly rather than through clientStatusTransform; failure moves to
        // CLOSED, after which every transform returns 1004.
        if (prepareResult == 0) {
            mSessionContext.mClientStatus = ClientStatus.OPENED;
        } else {
            clientStatusTransform(ClientStatus.CLOSED);
        }

        // The version query runs whatever the prepare result was; process feature 1000 is answered
        // with "engine_version_int", and a missing key keeps the current value.
        Bundle versionBundle = new Bundle();
        versionBundle.putInt("process_feature", 1000);
        versionBundle = super.process(versionBundle, PROCESS_WAIT_TIME);
        mEngineVersion = versionBundle.getInt("engine_version_int", mEngineVersion);
        VisionLog.info(TAG, "engine version = " + mEngineVersion);

        // The pool is created only once, so calling open() again reuses it.
        if (mExecutorCacheService == null) {
            mExecutorCacheService = Executors.newCachedThreadPool();
        }

        // Only the prepare result is returned; the version query's outcome is not.
        return prepareResult;
    }

    /**
     * 断开引擎。
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }

        // Moving to CLOSED fails only when the status is already CLOSED, so a second close()
        // returns early without unbinding again.
        int transformResult = clientStatusTransform(ClientStatus.CLOSED);
        if (transformResult != 0) {
            VisionLog.error(TAG, "client status is " + mSessionContext.mClientStatus + ", no need to close.");
            return;
        }
        Bundle closeParams = new Bundle();
        super.close(closeParams);

        // shutdown lets a running build task finish; later process calls from it see CLOSED and
        // stop at the next row.
        if (mExecutorCacheService != null) {
            mExecutorCacheService.shutdown();
            mExecutorCacheService = null;
        }

        VisionLog.info(TAG, "image recommender is closed.");
    }

    /**
     * 开始构建壁纸集。
     *
     * @param reanalyze 是否重分析
     * @param filterConfig 图片过滤条件
     * @param compConfig 分析构图条件
     * @param recommendAnalysisCallBack 构建异步回调
     * @return 成功返回0，否则返回错误码
     */
    public int startBuild(Boolean reanalyze, ImageFilterConfig filterConfig, CompositionConfig compConfig,
        RecommendAnalysisCallBack recommendAnalysisCallBack) {
        // Only OPENED can move to STARTING, so a second startBuild during a running build returns
        // 1001.
        int transformResult = clientStatusTransform(ClientStatus.STARTING);
        if (transformResult != 0) {
            VisionLog.error(TAG, "client status is " + mSessionContext.mClientStatus + ", can not start.");
            return transformResult;
        }

        // On bad arguments the status goes back from STARTING to OPENED so the caller can retry,
        // and 200 is returned.
        if (!ImageFilterConfig.isValid(filterConfig) || !CompositionConfig.isValid(compConfig)
            || recommendAnalysisCallBack == null) {
            VisionLog.error(TAG, "imageFilterConfig or compConfig or callback is invalid.");
            clientStatusTransform(ClientStatus.OPENED);
            return 200;
        }

        // The engine must accept STARTED before any work is submitted; for 1001 or 1003 the local
        // status is rolled back to OPENED, and the engine's code is returned either way.
        int updateResult = updateClientStatusToEngine(ClientStatus.STARTED);
        VisionLog.info(TAG, "update client status to engine result is " + updateResult);
        switch (updateResult) {
            case 0:
                // Returns at once; the work runs on the pool and reports through the callback.
                submitBuildTask(reanalyze, filterConfig, compConfig, recommendAnalysisCallBack);
                break;
            case 1001:
            case 1003:
                clientStatusTransform(ClientStatus.OPENED);
                break;
            default:
                break;
        }
        return updateResult;
    }

    /**
     * 获取引擎状态信息。
     *
     * @return 引擎状态信息
     */
    public AnalysisSummary checkStatus() {
        // Reads the JSON summary that the build task saves at its end, so this works without an
        // open connection.
        String jsonSummary = (String) ImageRecommenderUtil.getInfoFromSp(appContext,
            "image_recommender_sp", "analysis_summary", String.class);
        if (jsonSummary == null || jsonSummary.isEmpty()) {
            VisionLog.error(TAG, "get mAnalysisSummary from sp failed.");
            // An empty summary stands in when no build has been saved yet.
            return new AnalysisSummary();
        }
        return GsonUtil.getInstance().fromJson(jsonSummary, AnalysisSummary.class);
    }

    /**
     * 停止构建壁纸集。
     */
    public void stopBuildWallpaperSet() {
        // Moving to STOPPING is rejected from OPENED or STOPPING, so stopping with no build
        // running returns early.
        if (clientStatusTransform(ClientStatus.STOPPING) != 0) {
            VisionLog.error(TAG,
                "client status is " + mSessionContext.mClientStatus + ", no need to stop.");
            return;
        }
        VisionLog.info(TAG, "try to stop.");
        // The STOPPING status makes the build loop break at its next row.
        mSessionContext.isBuildStopped = true;
        try {
            // Blocks up to 20000 ms for the build task's finally block; a timeout or interruption
            // is only logged and the method still returns normally.
            if (mStopLatch != null && !mStopLatch.await(PROCESS_WAIT_TIME, TimeUnit.MILLISECONDS)) {
                VisionLog.info(TAG, "await stopping time out.");
            }
        } catch (InterruptedException e) {
            VisionLog.info(TAG, "catch interruptedException while await stopping.");
        }

        VisionLog.info(TAG, "stop building successfully.");
    }

    /**
     * 检测照片和裁剪后的壁纸是否相似。
     *
     * @param wallpaperFeatures 已裁剪的壁纸特征数据
     * @return 检测结果true：相似度高，false：相似度低
     */
    public VisionResult<Boolean> isSimilarWithPrePhotos(WallpaperFeatures wallpaperFeatures) {
        // Only the CLOSED status is refused here, so this works during a build; like the failure
        // path below, it returns true (similar) with the error code.
        if (mSessionContext.mClientStatus == ClientStatus.CLOSED) {
            VisionLog.error(TAG, "client is already closed, can not detect similarity.");
            return new VisionResult<>(1004, true);
        }

        VisionLog.info(TAG, "start to detect similarity");
        Bundle params = new Bundle();
        params.putBundle("wallpaper_features_bundle",
            WallpaperFeatures.toBundle(wallpaperFeatures));
        // Process feature 2 selects the similarity check; the wallpaper features travel as a
        // nested bundle.
        params.putInt("process_feature", 2);

        Bundle resultBundle = super.process(params, PROCESS_WAIT_TIME);
        // A reply without "resultCode" counts as failure code 101.
        int code = resultBundle.getInt("resultCode", 101);

        if (code != 0) {
            VisionLog.error(TAG, "similarity detect failed, result code = " + code);
            return new VisionResult<>(code, true);
        }

        // A missing result key counts as similar.
        boolean isSimilar = resultBundle.getBoolean("similarity_detect_result", true);
        VisionLog.info(TAG, "similarity detect result is " + isSimilar);

        return new VisionResult<>(code, isSimilar);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private void submitBuildTask(Boolean reanalyze, ImageFilterConfig filterConfig, CompositionConfig compConfig,
        RecommendAnalysisCallBack recommendAnalysisCallBack) {
        // The latch is made inside the task, so a stop issued before the task starts finds no
        // latch to wait on.
        mExecutorCacheService.submit(() -> {
            mStopLatch = new CountDownLatch(1);
            try {
                // Clears the counters of the previous build before processing.
                mSessionContext.resetBuildInfo();
                processWallpaperDataList(reanalyze, filterConfig, compConfig, recommendAnalysisCallBack);
                // Set after the loop, whether it ran to the end or broke on a stop.
                mSessionContext.isBuildEnd = true;
                AnalysisSummary analysisSummary = AnalysisSummary.getAnalysisSummary(mSessionContext);
                String analysisStr = GsonUtil.getInstance().toJson(analysisSummary);
                VisionLog.info(TAG, "wallpaper build task ended, analysisSummary = " + analysisStr);
                // Saved under the keys that checkStatus reads.
                ImageRecommenderUtil.saveInfoToSp(appContext, "image_recommender_sp",
                    "analysis_summary", analysisStr);
                recommendAnalysisCallBack.onResult(0, analysisSummary);
            } finally {
                // Runs even if processing throws, so a waiting stopBuildWallpaperSet is released.
                mStopLatch.countDown();

                // Returning to OPENED fails only if close() has set CLOSED; otherwise the engine
                // is told the session is open again.
                if (clientStatusTransform(ClientStatus.OPENED) == 0) {
                    updateClientStatusToEngine(ClientStatus.OPENED);
                }
            }
        });
    }

    private void processWallpaperDataList(Boolean reanalyze, ImageFilterConfig filterConfig,
        CompositionConfig compConfig, RecommendAnalysisCallBack callBack) {
        String filterStr = filterConfig.toString();
        String compStr = compConfig.toString();
        VisionLog.info(TAG, "filter config :" + filterStr + ", comp config :" + compStr);
        // Checksums of the configs' string forms are stored with each kept row and compared on
        // later builds to decide what needs reanalysis.
        String filterCheckStr = ImageRecommenderUtil.toCheckSum(filterStr);
        String compCheckStr = ImageRecommenderUtil.toCheckSum(compStr);
        mWallpaperDao = WallpaperTableDataManager.getInstance(appContext).getWallpaperDao();
        // reanalyze takes every row; otherwise the DAO picks rows by the two checksums and the
        // engine version.
        List<WallpaperTableData> wallpaperTableDataList =
            reanalyze ? mWallpaperDao.getAll() : mWallpaperDao.queryNeedAnalyzedData(filterCheckStr, compCheckStr, mEngineVersion);
        VisionLog.info(TAG,
            "build wallpaper task start, reanalyze = " + reanalyze + ", data size = " + wallpaperTableDataList.size());
        mSessionContext.totalNum = wallpaperTableDataList.size();
        for (int i = 0; i < wallpaperTableDataList.size(); i++) {
            // The progress callback fires before the row at index i is processed, so at i = 9 it
            // reports 9 finished rows; the batch counters are then cleared.
            if ((i + 1) % CALLBACK_ANALYZE_SUMMARY_GAP == 0) {
                callBack.onResult(0, AnalysisSummary.getAnalysisSummary(mSessionContext));
                mSessionContext.clearBatchInfo();
            }
            // Moving to STARTED fails once the status is STOPPING or OPENED, which is how
            // stopBuildWallpaperSet and a 102 or 1002 engine code end the loop.
            if (clientStatusTransform(ClientStatus.STARTED) != 0) {
                mSessionContext.isBuildInterrupted = true;
                VisionLog.info(TAG, "wallpaper build task is interrupted, stop building.");
                break;
            }
            processSingleWallpaperData(wallpaperTableDataList.get(i), filterConfig, compConfig, filterCheckStr,
                compCheckStr);
            VisionLog.info(TAG, "process photo " + wallpaperTableDataList.get(i).localId + " ended.");
        }
    }

    private void processSingleWallpaperData(WallpaperTableData wallpaperTableData,
        ImageFilterConfig filterConfig, CompositionConfig compConfig, String filterCheckStr, String compCheckStr) {
        VisionLog.info(TAG,
            "start to process photo " + wallpaperTableData.localId + ", path is " + wallpaperTableData.path);
        // The filter decision is made again on every build.
        wallpaperTableData.isFiltered = ImageRecommenderUtil.isShouldFiltered(wallpaperTableData, filterConfig);
        if (!wallpaperTableData.isFiltered) {
            // A kept row goes to the engine only if its composition checksum is missing or
            // different, its analysis is incomplete, or its stored engine version is older than
            // the current one.
            if (wallpaperTableData.compConfigCheckSum == null || !wallpaperTableData.compConfigCheckSum.equals(
                compCheckStr) || !wallpaperTableData.isAnalysisComplete
                || wallpaperTableData.engineVersion < mEngineVersion) {
                Bitmap bitmap = ImageRecommenderUtil.getBitmapByDataPath(wallpaperTableData);

                // A row whose bitmap cannot be loaded is treated as filtered and deleted below.
                if (bitmap != null) {
                    try {
                        int resultCode = obtainAndWriteProcessResult(wallpaperTableData,
                            getInputBundle(bitmap, compConfig));
                        // These two codes mark the row filtered and set STOPPING, so the loop
                        // stops before the next row.
                        if (resultCode == 102
                            || resultCode == 1002) {
                            wallpaperTableData.isFiltered = true;
                            clientStatusTransform(ClientStatus.STOPPING);
                        }
                    } finally {
                        // The bitmap is recycled even if the engine call throws.
                        ImageRecommenderUtil.recycleBitmap(bitmap);
                    }
                    // Completeness is checked again against the current composition config after
                    // processing.
                    wallpaperTableData.isAnalysisComplete = ImageRecommenderUtil.isAnalysisComplete(
                        wallpaperTableData, compConfig);
                } else {
                    wallpaperTableData.isFiltered = true;
                }
            }
        }

        // Filtered rows are deleted by hash; kept rows are saved with the current checksums so the
        // next incremental build can skip them.
        if (wallpaperTableData.isFiltered) {
            mWallpaperDao.deleteWallpaperDataByHash(wallpaperTableData.hash);
            VisionLog.info(TAG, "photo " + wallpaperTableData.localId + " is filtered.");
        } else {
            wallpaperTableData.filterConfigCheckSum = filterCheckStr;
            wallpaperTableData.compConfigCheckSum = compCheckStr;
            mWallpaperDao.insertWallpaperData(wallpaperTableData);
        }
        // Counters update for every row, including filtered ones.
        mSessionContext.updateProgress(wallpaperTableData.isFiltered, wallpaperTableData.isAnalysisComplete);
    }

    private int obtainAndWriteProcessResult(WallpaperTableData wallpaperTableData, Bundle params) {
        Bundle resultBundle = super.process(params, PROCESS_WAIT_TIME);
        // A missing code counts as 101; only 0 writes results into the row, so a failed row keeps
        // its old fields and engine version.
        int resultCode = resultBundle.getInt("resultCode", 101);
        if (resultCode == 0) {
            setProcessResultByBundle(resultBundle, wallpaperTableData);
        } else {
            VisionLog.error(TAG, "single image processed failed, result code = " + resultCode);
        }
        return resultCode;
    }

    private void setProcessResultByBundle(Bundle resultBundle, WallpaperTableData wallpaperTableData) {
        // The engine returns eight fields joined by "@"; a missing or empty string leaves the row
        // unchanged.
        String rawStr = resultBundle.getString("composition_results_string");
        if (rawStr == null || rawStr.isEmpty()) {
            VisionLog.info(TAG, "result string is null or empty");
            return;
        }

        // String.split drops trailing empty strings, so empty trailing fields give fewer than 8
        // parts, and the row is then left as it was.
        String[] resultBunch = rawStr.split("@");
        if (resultBunch.length != 8) {
            VisionLog.info(TAG, "result string list is not equals to 8.");
            return;
        }

        // Fields come in a fixed order: depth-of-field and non-depth-of-field results, each as
        // result and label for folded then unfolded state; the "empty_result" placeholder is
        // stored as an empty string.
        wallpaperTableData.dofCompResultInFoldState =
            Objects.equals(resultBunch[0], "empty_result") ? ""
                : resultBunch[0];
        wallpaperTableData.dofCompLabelInFoldState =
            Objects.equals(resultBunch[1], "empty_result") ? ""
                : resultBunch[1];
        wallpaperTableData.dofCompResultInUnFoldState =
            Objects.equals(resultBunch[2], "empty_result") ? ""
                : resultBunch[2];
        wallpaperTableData.dofCompLabelInUnFoldState =
            Objects.equals(resultBunch[3], "empty_result") ? ""
                : resultBunch[3];
        wallpaperTableData.nDofCompResultInFoldState =
            Objects.equals(resultBunch[4], "empty_result") ? ""
                : resultBunch[4];
        wallpaperTableData.nDofCompLabelInFoldState =
            Objects.equals(resultBunch[5], "empty_result") ? ""
                : resultBunch[5];
        wallpaperTableData.nDofCompResultInUnFoldState =
            Objects.equals(resultBunch[6], "empty_result") ? ""
                : resultBunch[6];
        wallpaperTableData.nDofCompLabelInUnFoldState =
            Objects.equals(resultBunch[7], "empty_result") ? ""
                : resultBunch[7];
        // Stamping the version and build start time only on success lets the next build's version
        // check find rows that failed.
        wallpaperTableData.engineVersion = mEngineVersion;
        wallpaperTableData.analysisTimeStamp = mSessionContext.startBuildTime;
    }

    private Bundle getInputBundle(Bitmap bitmap, CompositionConfig compConfig) {
        Bundle inputBundle = new Bundle();
        inputBundle.putParcelable("input_bitmap", bitmap);
        // The composition config is sent as JSON; process feature 5 selects single-image analysis.
        inputBundle.putString("composition_config_string",
            GsonUtil.getInstance().toJson(compConfig));
        inputBundle.putInt("process_feature", 5);
        return inputBundle;
    }

    private int updateClientStatusToEngine(ClientStatus status) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("client_status", status);
        bundle.putInt("process_feature", 1001);
        // Reports the status to the engine with process feature 1001; a missing code counts as
        // 101.
        return super.process(bundle, PROCESS_WAIT_TIME).getInt("resultCode", 101);
    }

    /**
     * The only place status changes besides open(); synchronized so a caller thread and the build
     * task cannot both pass a check and overwrite each other's status.
     */
    private synchronized int clientStatusTransform(ClientStatus newStatus) {
        VisionLog.info(TAG, "client status = " + mSessionContext.mClientStatus + ", next status = " + newStatus);
        // Once CLOSED, every transition fails with 1004.
        if (mSessionContext.mClientStatus == ClientStatus.CLOSED) {
            return 1004;
        }

        switch (newStatus) {
            case STARTING:
                // A build can start only from OPENED; any other state gives 1001.
                if (mSessionContext.mClientStatus != ClientStatus.OPENED) {
                    return 1001;
                }

                break;

            case STARTED:
            case STOPPING:
                // STARTED and STOPPING are refused from STOPPING or OPENED with 101, so a stop
                // cannot be undone by the loop and a finished build cannot be re-entered.
                if (mSessionContext.mClientStatus == ClientStatus.STOPPING
                    || mSessionContext.mClientStatus == ClientStatus.OPENED) {
                    return 101;
                }

                break;

            default:
                break;
        }
        // OPENED and CLOSED pass from any state that is not CLOSED.
        mSessionContext.mClientStatus = newStatus;
        return 0;
    }
}
