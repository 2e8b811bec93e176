/*
 * Runs aesthetics scoring through the vision plugin for three kinds of input: one image, per-frame
 * scores for one video, and cover selection over up to ten video files. Each public entry records
 * its detect type, which drives getEngineType and getAPIID and can reset the prepared state, then
 * validates input and prepares the engine. It builds a Bundle from the configuration plus the
 * input and hands it, with an IAIPluginVisionCallback, to the inherited getResult. With a
 * VisionCallback the result goes to that callback. Without one, the plugin callback fills a local
 * holder, stores its status in a one-element array and signals the VisionParam the caller waits
 * on, after which the holder is copied into the caller's output. Videos are screened for duration
 * and resolution with MediaMetadataRetriever before any engine call.
 */
package com.hihonor.aipluginengine.vision.image.detector;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.pdk.utils.tools.GsonUtils;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.internal.VisionManagerPlugin;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.aipluginengine.vision.visionkit.image.detector.AEVideoResult;
import com.hihonor.aipluginengine.vision.visionkit.image.detector.AestheticsConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.image.detector.AestheticsScore;
import com.hihonor.aipluginengine.vision.visionkit.image.detector.Video;
import com.hihonor.aipluginengine.vision.visionkit.image.detector.VideoUtils;
import com.hihonor.aipluginengine.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoLiveCover;
import com.hihonor.aipluginengine.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoSummerization;
import com.hihonor.aipluginengine.vision.visionkit.image.detector.aestheticsmodel.AestheticsScorePlus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AestheticsScore detector class for detecting AestheticsScore.
 *
 */
public class AestheticsScoreDetector extends VisionDetectBase {
    private static final String TAG = "AestheticsScoreDetector";

    /**
     * Shortest accepted video in milliseconds; also reused as the wait length for video and cover
     * requests.
     */
    private static final int VIDEO_LENGTH_LIMIT_MIN = 5000;

    /**
     * Longest accepted video: 10 * 60 * 1000 = 600000 milliseconds.
     */
    private static final int VIDEO_LENGTH_LIMIT_MAX = 10 * 60 * 1000;

    /**
     * Lower bound, inclusive, for the shorter side of a video frame in pixels.
     */
    private static final int VIDEO_WIDTH_MIN = 144;

    /**
     * Upper bound, inclusive, for the shorter side of a video frame in pixels.
     */
    private static final int VIDEO_WIDTH_MAX = 2160;

    /**
     * Largest number of videos accepted in one check; 11 paths are rejected.
     */
    private static final int LENGTH_TEN = 10;

    /**
     * Serialized into every request bundle; a null value makes every prepare step fail with 200.
     */
    private AestheticsConfiguration mAestheticsConfiguration;

    /**
     * Last requested detect type; it starts at the value detectImage sets, so a first image call
     * leaves the prepared state untouched.
     */
    private int mImageDetectType = 131073;

    /**
     * Constructor of AestheticsScoreDetector.
     */
    public AestheticsScoreDetector() {
        this.mAestheticsConfiguration = new AestheticsConfiguration.Builder().build();
    }

    /**
     * Constructor of AestheticsScoreDetector.
     *
     * @param configuration Aesthetics Score configuration 美学分析算法配置类
     */
    public AestheticsScoreDetector(AestheticsConfiguration configuration) {
        // Stored as given, null included; a null configuration is rejected later by the prepare
        // methods with 200.
        this.mAestheticsConfiguration = configuration;
    }

    /**
     * get engine type.
     *
     * @return engine type
     */
    @Override
    public int getEngineType() {
        // Reports whichever detect type the most recent detectImage, detectVideo or getCover call
        // selected.
        return mImageDetectType;
    }

    /**
     * getEngine API ID.
     *
     * @return {@code getEngine} API ID 引擎类型API ID
     */
    @Override
    protected int getAPIID() {
        // Maps the current detect type to an API ID; the three cover-type values share one ID, and
        // any unlisted type falls back to the image ID.
        switch (mImageDetectType) {
            case 131073:
                RunLog.d(TAG, "case1: getAPIID is 133121");
                return 133121;
            case 131074:
                RunLog.d(TAG, "case2: getAPIID is 133122");
                return 133122;
            case 131075:
            case 131076:
            case 131077:
                RunLog.d(TAG, "case3: getAPIID is 133123");
                return 133123;
            default:
                RunLog.d(TAG, "case4: getAPIID is 133121");
                return 133121;
        }
    }

    /**
     * get Aesthetics Engine Configuration.
     *
     * @return {@link AestheticsConfiguration} Aesthetics算法配置类
     */
    @Override
    public AestheticsConfiguration getConfiguration() {
        return mAestheticsConfiguration;
    }

    /**
     * Set Aesthetics Engine Configuration.
     *
     * @param configuration Aesthetics算法配置类
     */
    public void setConfiguration(AestheticsConfiguration configuration) {
        // A null argument is replaced with a default-built configuration, so the field is non-null
        // after this call.
        if (configuration != null) {
            this.mAestheticsConfiguration = configuration;
        } else {
            this.mAestheticsConfiguration = new AestheticsConfiguration.Builder().build();
            RunLog.w(TAG, "setConfiguration: configuration is null, using default value");
        }
    }

    /**
     * detect image.
     *
     * @param image 图片
     * @param score AestheticsScore 检测结果
     * @param callback   结果返回监听
     * @return int 0 on success, 200 on invalid input, otherwise an error code
     */
    public int detectImage(InputImage image, AestheticsScore score,
        VisionCallback<AestheticsScore> callback) {
        RunLog.i(TAG, "process mode is later");
        // Must run before validation so that prepare() works against the image type and not a type
        // left over from an earlier video or cover call.
        setPrepareState(131073);
        // With neither an output holder nor a callback there is nowhere to deliver a score, so the
        // call is refused with 200.
        if (score == null && callback == null) {
            return 200;
        }
        boolean isAsync = (callback != null);

        // check image is legal.
        int resultCode = detectImagePrepare(image, callback, isAsync);
        if (resultCode != 0) {
            return resultCode;
        }
        RunLog.d(TAG, "prepare result code = " + resultCode);

        // initial aestheticsScore for async mode.
        AestheticsScore aestheticsScore = new AestheticsScore();
        // A one-element array lets the anonymous callback report its status to this method, since
        // captured locals must be effectively final.
        int[] callBackResultCode = new int[]{0};
        final VisionParam param = new VisionParam();
        IAIPluginVisionCallback detectImageCallback = getDetectImageCallback(
                isAsync, aestheticsScore, callback, param, callBackResultCode);
        RunLog.d(TAG, "detectImage, isAsync = " + isAsync);
        Bundle bundle = getBundle(image);
        int waitResultCode = getResult(isAsync, mAestheticsConfiguration.getProcessMode(),
                bundle, detectImageCallback, param);
        RunLog.d(TAG, "detectImage waitResultCode is " + waitResultCode);
        if (waitResultCode != 0) {
            return waitResultCode;
        }
        // A zero wait code can still carry a failure reported through onError, such as -1 for a
        // missing or empty result string.
        if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }

        // At this point callBackResultCode[0] is 0, so a call with only a callback and no holder
        // returns 0.
        if (score == null) {
            RunLog.e(TAG, "aestheticsScore is null");
            return callBackResultCode[0];
        }
        score.setScore(aestheticsScore.getScore());
        score.setFrameTimeStamp(aestheticsScore.getFrameTimeStamp());
        score.setHFSCore(aestheticsScore.getHFSCore());
        score.setOSPScores(aestheticsScore.getOSPScores());
        return 0;
    }

    /**
     * detect video.
     *
     * @param video       input video param
     * @param aeResult    an AestheticsScore list to get aestheticsScore result
     * @param aeCallback  video score detect callback
     * @return int 0 on success, 200 on invalid input, otherwise an error code
     */
    public int detectVideo(Video video, List<AestheticsScore> aeResult,
        VisionCallback<List<AestheticsScore>> aeCallback) {
        RunLog.i(TAG, "AestheticsScore detector detectVideo using plugin interface");
        // Switching to the video type clears the prepared flag when the previous call used a
        // different type.
        setPrepareState(131074);
        if (aeResult == null && aeCallback == null) {
            return 200;
        }
        boolean isAsync = (aeCallback != null);

        // check video is legal.
        int resultCode = detectVideoPrepare(video, aeCallback, isAsync);
        if (resultCode != 0) {
            return resultCode;
        }
        RunLog.d(TAG, "prepare result code = " + resultCode);

        // initial aestheticsScore for async mode.
        List<AestheticsScore> asyncAeResult = new ArrayList<>();
        final int[] callBackResultCode = new int[]{0};
        // The wait reuses the shortest video length, 5000 milliseconds.
        final VisionParam param = new VisionParam(VIDEO_LENGTH_LIMIT_MIN, TimeUnit.MILLISECONDS);
        // The callback gets the same VisionParam that is waited on below, so its signal wakes
        // the caller.
        IAIPluginVisionCallback detectVideoCallback = getDetectVideoCallback(isAsync,
                asyncAeResult, aeCallback, param, callBackResultCode);
        Bundle bundle = getBundle(video);
        int waitResultCode = getResult(isAsync, mAestheticsConfiguration.getProcessMode(),
                bundle, detectVideoCallback, param);
        RunLog.d(TAG, "detectVideo resultCode is " + waitResultCode);
        if (waitResultCode != 0) {
            return waitResultCode;
        }
        if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }
        // Appends to the caller's list rather than replacing its contents, so entries already in
        // aeResult are kept.
        for (AestheticsScore e : asyncAeResult) {
            aeResult.add(e);
        }
        return 0;
    }

    /**
     * get custom cover.
     *
     * @param filePaths           an string array store videos' path, at most 10
     * @param result              a result class to store cover objects
     * @param detectType          detect type to config algorithm
     * @param coverDetectCallback getCover's objects
     * @return int 0 on success, 200 on invalid input, otherwise an error code
     */
    public int getCover(String[] filePaths, AEVideoResult result, int detectType,
        VisionCallback<AEVideoResult> coverDetectCallback) {
        RunLog.i(TAG, "AestheticsScore detector getCover using plugin interface: "
            + detectType);
        // The caller-supplied detectType becomes the engine type, so getAPIID and the ae_type
        // bundle entry both follow it.
        setPrepareState(detectType);
        if (result == null && coverDetectCallback == null) {
            return 200;
        }
        boolean isAsync = (coverDetectCallback != null);

        // Validates the file paths and prepares the engine; in callback mode a failure is also
        // reported through onError before the code is returned.
        int resultCode = detectCoverPrepare(filePaths, coverDetectCallback, isAsync);
        if (resultCode != 0) {
            return resultCode;
        }
        RunLog.d(TAG, "prepare result code = " + resultCode);

        // initial aestheticsScore for async mode.
        AEVideoResult asyncAeResult = new AEVideoResult();
        // callBackCodeHolder to store callback's resultCode in onResult and onError.
        final int[] callBackResultCode = new int[]{0};
        final VisionParam param = new VisionParam(VIDEO_LENGTH_LIMIT_MIN, TimeUnit.MILLISECONDS);
        // As in detectVideo, the callback gets the same VisionParam that the caller waits on.
        IAIPluginVisionCallback coverCallback = getCoverCallback(isAsync, asyncAeResult,
                coverDetectCallback, param, callBackResultCode);

        Bundle bundle = getBundle(filePaths, detectType);
        int waitResultCode = getResult(isAsync,
                mAestheticsConfiguration.getProcessMode(), bundle, coverCallback, param);
        if (waitResultCode != 0) {
            return waitResultCode;
        }

        if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }
        if (result == null) {
            RunLog.e(TAG, "detectImage: aestheticsResult is null");
            return callBackResultCode[0];
        }

        // A missing static cover is written as null, so an old cover in the caller's result is
        // never kept.
        if (asyncAeResult.getVideoStaticCover() != null) {
            result.setVideoStaticCover(asyncAeResult.getVideoStaticCover());
        } else {
            result.setVideoStaticCover(null);
        }
        // Live cover and summary are copied unconditionally and are null when the plugin's JSON
        // lacked them.
        result.setVideoLiveCover(asyncAeResult.getVideoLiveCover());
        result.setVideoSummerization(asyncAeResult.getVideoSummerization());
        return 0;
    }

    /**
     * Clears the inherited mIsPrepared flag only when the type changes, so repeated calls of one
     * kind keep their prepared state.
     */
    private void setPrepareState(int detectType) {
        if (mImageDetectType != detectType) {
            mImageDetectType = detectType;
            RunLog.d(TAG, "prepare state changed! " + detectType);
            mIsPrepared = false;
        } else {
            RunLog.i(TAG, "detectType not changed! " + detectType);
        }
    }

    private IAIPluginVisionCallback getDetectVideoCallback(final boolean isAsync,
       final List<AestheticsScore> asyncAeResult, final VisionCallback<List<AestheticsScore>>
                                                     scoreVisionCallback, final VisionParam param,
        final int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.d(TAG, "detectVideo: onResult video");
                // A null bundle or a missing ae_result key is routed through onError(-1), so every
                // failure takes a single path.
                if (bundle == null || bundle.getString("ae_result") == null) {
                    RunLog.d(TAG, "detectVideo: BundleKey.AE_RESULT string is null!!");
                    this.onError(-1);
                    return;
                }
                // Reset to success before parsing; a later onError(-1) on an empty list overwrites
                // it.
                callBackResultCode[0] = 0;
                String aeResultJson = bundle.getString("ae_result");
                // The JSON is parsed as a list of AestheticsScorePlus and each entry is stored as
                // an AestheticsScore.
                List<AestheticsScorePlus> aeResultPlus = GsonUtils.createInstanceByDefault().
                    fromJson(aeResultJson,
                        new TypeToken<List<AestheticsScorePlus>>() {
                        }.getType());
                // A null or empty parse is treated as a failure with code -1 rather than as a
                // successful empty result.
                if (aeResultPlus == null || aeResultPlus.isEmpty()) {
                    this.onError(-1);
                    return;
                }
                for (AestheticsScore e : aeResultPlus) {
                    asyncAeResult.add(e);
                }
                // Only one side is notified: the user callback in async mode, or the waiting
                // caller through the shared lock and condition otherwise.
                if (isAsync) {
                    scoreVisionCallback.onResult(asyncAeResult);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }

            @Override
            public void onError(int error) throws RemoteException {
                RunLog.d(TAG, "detectVideo: onError");
                // The error code is stored before any notification so that a woken caller already
                // sees it.
                callBackResultCode[0] = error;
                if (isAsync) {
                    scoreVisionCallback.onError(error);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }
        };
    }

    private IAIPluginVisionCallback getDetectImageCallback(final boolean isAsync,
        final AestheticsScore asyncAeResult, final VisionCallback<AestheticsScore>
            scoreVisionCallback,
        final VisionParam param, final int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.d(TAG, "detectImage: onResult image");
                if (bundle == null || bundle.getString("ae_result") == null) {
                    RunLog.d(TAG, "detectImage: BundleKey.AE_RESULT string is null!!");
                    this.onError(-1);
                    return;
                }
                callBackResultCode[0] = 0;
                String aeResultJson = bundle.getString("ae_result");
                // Parsed into a temporary object and copied field by field into the holder the
                // caller will read.
                AestheticsScore aeResult = GsonUtils.createInstanceByDefault().
                    fromJson(aeResultJson, AestheticsScore.class);
                asyncAeResult.setScore(aeResult.getScore());
                asyncAeResult.setFrameTimeStamp(aeResult.getFrameTimeStamp());
                asyncAeResult.setHFSCore(aeResult.getHFSCore());
                asyncAeResult.setOSPScores(aeResult.getOSPScores());
                if (isAsync) {
                    scoreVisionCallback.onResult(asyncAeResult);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }

            @Override
            public void onError(int error) throws RemoteException {
                RunLog.d(TAG, "detectImage: onError");
                callBackResultCode[0] = error;
                if (isAsync) {
                    scoreVisionCallback.onError(error);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }
        };
    }

    private IAIPluginVisionCallback getCoverCallback(final boolean isAsync,
        final AEVideoResult asyncAeResult,
        final VisionCallback<AEVideoResult> scoreVisionCallback, final VisionParam param,
        final int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                RunLog.d(TAG, "getCover: onResult cover");
                if (bundle == null || bundle.getString("ae_result") == null) {
                    RunLog.d(TAG, "getCover: BundleKey.AE_RESULT string is null!!");
                    this.onError(-1);
                    return;
                }
                callBackResultCode[0] = 0;
                onSuccess(bundle, asyncAeResult, scoreVisionCallback, param);
            }

            @Override
            public void onError(int error) throws RemoteException {
                RunLog.d(TAG, "getCover: onError resultCode is " + error);
                callBackResultCode[0] = error;
                // Checking the callback for null matches isAsync, since isAsync was derived from
                // the same callback in getCover.
                if (scoreVisionCallback != null) {
                    scoreVisionCallback.onError(error);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }
        };
    }

    /**
     * Fills the cover result from the ae_result JSON; each of the three keys is optional and
     * leaves its field unset when absent. videoStaticCover is read as a long, videoLiveCover holds
     * a nested JSON string turned into a start and end timestamp pair, and videoSummerization
     * holds a JSON array string turned into a list. A JSONException is only logged, and the caller
     * is still notified with whatever fields were set before it.
     */
    private void onSuccess(Bundle bundle, AEVideoResult asyncAeResult,
        VisionCallback<AEVideoResult> scoreVisionCallback, VisionParam param) {
        String aeResultJson = bundle.getString("ae_result");
        Gson gson = GsonUtils.createInstanceByDefault();
        try {
            JSONObject jsonObject = new JSONObject(aeResultJson);
            if (jsonObject.has("videoStaticCover")) {
                asyncAeResult.setVideoStaticCover(
                    jsonObject.getLong("videoStaticCover"));
            }
            if (jsonObject.has("videoLiveCover")) {
                AestheticVideoLiveCover aestheticVideoLiveCover = gson.fromJson(
                    jsonObject.getString("videoLiveCover"),
                    AestheticVideoLiveCover.class);
                if (aestheticVideoLiveCover != null) {
                    asyncAeResult.setVideoLiveCover(new Pair<>(
                        aestheticVideoLiveCover.getStartFrameTimeStamp(),
                        aestheticVideoLiveCover.getEndFrameTimeStamp()));
                }
            }
            if (jsonObject.has("videoSummerization")) {
                AestheticVideoSummerization[] aestheticVideoSummerizationArray = gson.fromJson(
                    jsonObject.getString("videoSummerization"),
                    AestheticVideoSummerization[].class);
                // Arrays.asList gives a fixed-size list view over the parsed array.
                asyncAeResult.setVideoSummerization(
                    Arrays.asList(aestheticVideoSummerizationArray));

            }
        } catch (JSONException e) {
            RunLog.e(TAG, "get json string error has JSONException");
        }
        // The notification happens after the try block, so a parse error still wakes a blocked
        // caller instead of leaving it waiting.
        if (scoreVisionCallback != null) {
            scoreVisionCallback.onResult(asyncAeResult);
        } else {
            signal(param.getLock(), param.getCondition());
        }
    }

    private int detectImagePrepare(InputImage image,
        VisionCallback<AestheticsScore> scoreVisionCallback, boolean isAsNyc) {
        // 210 means the input is legal
        boolean isImageIllegal = checkInputImage(image,
            false) != 210;
        RunLog.i(TAG, "AestheticsScore detector detectImage using plugin interface, isImageIllegal: "
            + isImageIllegal);
        // A rejected image is also sent to the callback in async mode, so the caller gets both the
        // return code and onError(200).
        if (isImageIllegal || mAestheticsConfiguration == null) {
            if (isAsNyc) {
                scoreVisionCallback.onError(200);
            }
            return 200;
        }
        // The engine is prepared only after the input passes; a non-zero status is passed straight
        // back and to the callback.
        int resultStatus = prepare();
        if (resultStatus != 0) {
            if (isAsNyc) {
                RunLog.e(TAG, "aesthetics score detect can't start engine, try restart app, "
                    + "status " + resultStatus);
                scoreVisionCallback.onError(resultStatus);
            }
            return resultStatus;
        }
        return 0;
    }

    private int detectVideoPrepare(Video video,
        VisionCallback<List<AestheticsScore>> scoreVisionCallback, boolean isAsNyc) {
        // The single video is wrapped in an array so it goes through the same count, duration and
        // size checks as cover inputs.
        boolean isVideoIllegal = checkVideos(new Video[]{video}) != 210;
        if (isVideoIllegal || video == null || mAestheticsConfiguration == null) {
            if (isAsNyc) {
                scoreVisionCallback.onError(200);
            }
            return 200;
        }
        int resultStatus = prepare();
        if (resultStatus != 0) {
            if (isAsNyc) {
                RunLog.e(TAG, "aesthetics score detect can't start engine, try restart app, "
                    + "status " + resultStatus);
                scoreVisionCallback.onError(resultStatus);
            }
            return resultStatus;
        }
        return 0;
    }

    private int detectCoverPrepare(String[] filePaths,
        VisionCallback<AEVideoResult> coverDetectCallback, boolean isAsNyc) {
        // A null path array, an empty array, more than ten paths or any failing file gives a
        // result other than 210.
        boolean isVideoLegal = checkVideos(filePaths) == 210;

        if (!isVideoLegal || mAestheticsConfiguration == null) {
            if (isAsNyc) {
                coverDetectCallback.onError(200);
            }
            return 200;
        }
        int resultStatus = prepare();
        if (resultStatus != 0) {
            if (isAsNyc) {
                RunLog.e(TAG, "aesthetics score detect can't start engine, try restart app, "
                    + "status " + resultStatus);
                coverDetectCallback.onError(resultStatus);
            }
            return resultStatus;
        }
        return 0;
    }

    private Bundle getBundle(Video video) {
        // Starts from the configuration's parameter bundle and adds the configuration as JSON
        // under ae_config and the path under video_input.
        Bundle bundle = mAestheticsConfiguration.getParam();
        bundle.putString("ae_config", getGson().toJson(mAestheticsConfiguration));
        bundle.putStringArray("video_input", new String[]{video.getPath()});
        return bundle;
    }

    private Bundle getBundle(String[] filePaths, int detectType) {
        Bundle bundle = mAestheticsConfiguration.getParam();
        // Cover requests also carry the detect type under ae_type, which video and image bundles
        // do not.
        bundle.putInt("ae_type", detectType);
        bundle.putStringArray("video_input", filePaths);
        bundle.putString("ae_config", getGson().toJson(mAestheticsConfiguration));
        return bundle;
    }

    private Bundle getBundle(InputImage image) {
        // The bitmap is taken from getTargetBitmap and passed as a Parcelable under bitmap_input.
        Bitmap bitmap = getTargetBitmap(image);
        RunLog.d(TAG,
            "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());

        Bundle bundle = mAestheticsConfiguration.getParam();
        bundle.putString("ae_config", getGson().toJson(mAestheticsConfiguration));
        bundle.putParcelable("bitmap_input", bitmap);
        return bundle;
    }

    private boolean checkVideosNotNull(Video[] videos) {
        if (videos == null || videos.length == 0) {
            RunLog.e(TAG, "getVideoCover no videos");
            return false;
        }
        return true;
    }


    private boolean checkVideoNotNull(Video video) {
        if (video == null || video.getPath() == null) {
            RunLog.e(TAG, "Input frame or bitmap is null");
            return false;
        }
        return true;
    }

    /**
     * check video.
     *
     * @param filePaths videos path array
     * @return int Param legal state
     */
    private int checkVideos(String[] filePaths) {
        // A null array fails here; an empty array passes this point and is rejected by
        // checkVideosNotNull.
        if (filePaths == null) {
            return 200;
        }
        List<Video> videos = new ArrayList<>();
        for (int i = 0; i < filePaths.length; i++) {
            // add filePaths to a List and transform it to a Video array.
            Video video = new Video();
            video.setPath(filePaths[i]);
            videos.add(video);
        }
        // Converts the wrapped paths so path input and Video input share one validation path.
        Video[] videosInput = videos.toArray(new Video[videos.size()]);
        return checkVideos(videosInput);
    }

    /**
     * check video.
     *
     * @param videos videos array
     * @return int Param legal state
     */
    private int checkVideos(Video[] videos) {
        if (!checkVideosNotNull(videos)) {
            return 200;
        }

        // Counts above ten are refused before any file is opened.
        if (videos.length > LENGTH_TEN) {
            RunLog.e(TAG, "getVideoCover too many videos, larger than 10");
            return 200;
        }

        // Returns 210 only when every video passes filterVideo.
        return filterVideo(videos);
    }

    /**
     * filter video.
     *
     * @param videos videos array
     * @return int filter state, 210 if all videos are legal
     */
    private int filterVideo(Video[] videos) {
        // Stops at the first failing video and returns 200; the rest are not opened.
        for (Video video : videos) {
            if (!checkVideoNotNull(video)) {
                return 200;
            }

            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                // The file is opened through VideoUtils with the plugin context, and the finally
                // block closes it and releases the retriever on every exit, early returns
                // included.
                media.setDataSource(VideoUtils.getFileDescriptor(video.getPath(), VisionManagerPlugin.getInstance().getContext()));
                String metaDuration = media
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String metaHeight = media
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String metaWidth = media
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                RunLog.v(TAG, "duration of the video selected, onActivityResult: " + metaDuration);
                long videoDuration = 0;
                // Missing metadata makes parseLong or parseInt throw NumberFormatException, which
                // is caught below and turned into 200.
                videoDuration = videoDuration + Long.parseLong(metaDuration);
                // filter video shorter than 5s or longer than 10min.
                if (videoDuration < VIDEO_LENGTH_LIMIT_MIN
                    || videoDuration > VIDEO_LENGTH_LIMIT_MAX) {
                    RunLog.e(TAG, "Invalid video length, less than 5s or larger than 10min");
                    return 200;
                }
                // the shorter side must lie within [144, 2160].
                if (Integer.parseInt(metaHeight) > Integer.parseInt(metaWidth)) {
                    if (Integer.parseInt(metaWidth) < VIDEO_WIDTH_MIN
                        || Integer.parseInt(metaWidth) > VIDEO_WIDTH_MAX) {
                        RunLog.e(TAG, "Video is smaller than 144 or larger than 2160");
                        return 200;
                    }
                } else {
                    if (Integer.parseInt(metaHeight) < VIDEO_WIDTH_MIN
                        || Integer.parseInt(metaHeight) > VIDEO_WIDTH_MAX) {
                        RunLog.e(TAG, "Video is smaller than 144 or larger than 2160");
                        return 200;
                    }
                }
            } catch (NumberFormatException ns) {
                RunLog.e(TAG, "filterVideo: NumberFormatException");
                return 200;
            } catch (IllegalArgumentException ie) {
                RunLog.e(TAG, "filterVideo: IllegalArgumentException");
                return 200;
            } catch (IllegalStateException ids) {
                RunLog.e(TAG, "filterVideo: IllegalStateException");
                return 200;
            } finally {
                VideoUtils.close();
                release(media);
            }
        }
        return 210;
    }

    /**
     * Failures while releasing are only logged, so cleanup never changes the result of
     * filterVideo.
     */
    private void release(MediaMetadataRetriever media) {
        try {
            media.release();
        } catch (IOException e) {
            RunLog.e(TAG, "IOException");
        }
    }

}
