/*
 * Client for a posture engine that multiplexes several requests through one process call, chosen
 * by chip_algorithm_detect_func in the request bundle. Value 0 asks for the plugin version, 1 runs
 * detection on a YUV frame, and 3 asks whether the posture state was reset. getClient caps the
 * keep-alive time and records only the business name; open, each request and close reject the main
 * thread. Every reply is checked for a null bundle (code -1) and a non-zero resultCode before its
 * payload is read. A detection payload is a six-byte array decoded into a list holding exactly one
 * PostureResult.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.posture.PostureResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * posture 检测类，提供 posture 检测能力
 *
 */
public class PostureDetector extends VisionBinderClient {
    /**
     * 探测成功
     */
    private static final int DETECT_SUCCESS = 1;
    /**
     * 探测不到人
     */
    private static final int DETECT_NO_HUMAN = 2;
    private static final String TAG = "PostureDetector";
    private static final String ENGINE_NAME = "posture_engine";
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    /**
     * Expected length of the detection payload: five posture flags at indexes 0 to 4, followed by
     * the status byte at JUDGE_INDEX.
     */
    private static final int OUT_LEN = 6;
    private static final int BOW_HEAD = 0; // 低头
    private static final int LIE_DOWN = 1; // 躺着
    private static final int TILT_HEAD = 2; // 歪头
    private static final int SLIDE_FACE = 3; // 滑脸
    private static final int SLOP_SHOULDER = 4; // 歪肩膀
    private static final int JUDGE_INDEX = 5; // 探测类型下标
    /**
     * Wait used for every process call in this class, namely detection, reset query and version.
     */
    private static final int DETECT_WAIT_TIME = 5000;
    private static final int PREPARE_WAIT_TIME = 5000;
    private static final int RESULT_VALID = 1;// 结果有效

    /**
     * 构造函数
     *
     * @param context       上下文
     * @param keepAliveTime 插件保活时间
     * @param params        配置
     */
    private PostureDetector(Context context, int keepAliveTime, Map<Object, Object> params) {
        // Every request bundle built later carries no resource info of its own, so this base
        // bundle entry identifies the engine.
        super(context, ENGINE_NAME, keepAliveTime, params);
        baseBundle.putParcelable("resource_info",
                new ResourceInfo(ENGINE_NAME,
                        ""));
    }

    /**
     * 获取能力可用性
     *
     * @param context 应用上下文
     * @return FeatureAbility 返回能力可用性
     */
    public static FeatureAbility getAvailability(final Context context) {
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + ability);
        return ability;
    }

    /** 根据配置信息，获取posture检测客户端实例
     *
     * @param context 上下文
     * @param keepAliveTime 保活时间
     * @param businessName 业务名称
     * @param params 配置
     */
    public static PostureDetector getClient(Context context, int keepAliveTime,
            String businessName, Map<Object, Object> params) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Values above the limit are capped; smaller values, including negatives, pass unchanged.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // Unlike the other clients, no serviceNameKey is written, so the map carries only the
        // business name added here.
        params.put("businessName", businessName);
        return new PostureDetector(context, keepAliveTime, params);
    }

    /**
     * 打开连接，启动引擎
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * posture探测，带设备放置角度(chip_algorithm_detect_func：1)
     *
     * @param yuvByte         yuv图像数据
     * @param width           yuv的宽
     * @param height          yuv的高
     * @param rotationDegrees yuv旋转角度
     * @param angle           横竖屏角度
     */
    public VisionResult<ArrayList<PostureResult>> postureDetect(byte[] yuvByte, int width,
            int height, int rotationDegrees, int angle) {
        VisionLog.info(TAG, "start postureDetect have angle of device placement");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Note the argument order: the public method takes angle last, but the private overload
        // takes it second.
        return getPostureDetectResult(
                buildDetectBundle(yuvByte, angle, width, height, rotationDegrees));
    }

    /**
     * posture探测，不带设备放置角度(chip_algorithm_detect_func:1)
     *
     * @param yuvByte         yuv图像数据
     * @param width           yuv的宽
     * @param height          yuv的高
     * @param rotationDegrees yuv旋转角度
     */
    public VisionResult<ArrayList<PostureResult>> postureDetect(byte[] yuvByte, int width,
            int height, int rotationDegrees) {
        VisionLog.info(TAG, "start postureDetect no angle of device placement");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Uses the overload without an angle, so posture_detection_bytes_angle is absent from this
        // request.
        return getPostureDetectResult(buildDetectBundle(yuvByte, width, height, rotationDegrees));
    }

    /**
     * 获取插件是否重置(chip_algorithm_detect_func:3)
     */
    public VisionResult<Boolean> isPostureReset() {
        VisionLog.info(TAG, "start get isPostureReset have angle");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle bundle = new Bundle();
        // Function 3 without an angle key; the overload below adds the screen angle.
        bundle.putInt("chip_algorithm_detect_func", 3);
        return getPostureResetRes(bundle);
    }

    /**
     * 获取插件是否重置(chip_algorithm_detect_func:3)
     *
     * @param angle 横竖屏角度
     */
    public VisionResult<Boolean> isPostureReset(int angle) {
        VisionLog.info(TAG, "start get isPostureReset have angle");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("chip_algorithm_detect_func", 3);
        bundle.putInt("posture_detection_bytes_angle", angle);
        return getPostureResetRes(bundle);
    }

    /**
     * 获取posture插件版本号(chip_algorithm_detect_func：0)
     */
    public VisionResult<String> getVersion() {
        VisionLog.info(TAG, "start getNativeVersion");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("chip_algorithm_detect_func", 0);
        // The version request carries no image, only the function selector.
        Bundle resultBundle = super.process(bundle, DETECT_WAIT_TIME);
        if (resultBundle == null) {
            VisionLog.error(TAG, "plugin version onResult callback bundle is null.");
            return new VisionResult<>(-1, null);
        }
        // Bundle.getInt returns 0 for an absent key, so a reply without resultCode is treated as
        // success.
        int resultCode = resultBundle.getInt("resultCode");
        if (resultCode != 0) {
            VisionLog.error(TAG, "get posture version fail, error:" + resultCode);
            return new VisionResult<>(resultCode, null);
        }
        // May be null if the reply lacks the version key, and it is returned as-is with code 0.
        String version = resultBundle.getString("posture_get_version");
        VisionLog.debug(TAG, "version:" + version);
        return new VisionResult<>(resultCode, version);
    }

    /**
     * 关闭连接，关闭引擎
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            // Unlike the other methods, this one logs a warning and throws without a message.
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    private VisionResult<ArrayList<PostureResult>> getPostureDetectResult(Bundle inputBundle) {
        Bundle resultBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        if (resultBundle == null) {
            VisionLog.error(TAG, "resultBundle is null.");
            return new VisionResult<>(-1, null);
        }
        // 是否有错误
        int resultCode = resultBundle.getInt("resultCode");
        if (resultCode != 0) {
            VisionLog.error(TAG, "resultCode is " + resultCode);
            return new VisionResult<>(resultCode, null);
        }
        // 正常返回，解析结果
        byte[] out = resultBundle.getByteArray("posture_detect_result");
        return new VisionResult<>(resultCode, getPostDetectResult(out));
    }

    /**
     * 获取posture是否重置的结果
     */
    private VisionResult<Boolean> getPostureResetRes(Bundle inputBundle) {
        Bundle resultBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        if (resultBundle == null) {
            VisionLog.error(TAG, "plugin version onResult callback bundle is null.");
            return new VisionResult<>(-1, null);
        }
        // 是否有错误
        int resultCode = resultBundle.getInt("resultCode");
        if (resultCode != 0) {
            VisionLog.error(TAG, "get isPostureReset Result fail, error:" + resultCode);
            return new VisionResult<>(resultCode, null);
        }
        // 正常返回，结果为0表示已重置
        int ret = resultBundle.getInt("posture_detect_result");
        boolean isReset = ret == 0;
        return new VisionResult<>(resultCode, isReset);
    }

    /**
     * 解析posture探测结果
     *
     * @param out 探测输出
     * @return 解析结果
     */
    private ArrayList<PostureResult> getPostDetectResult(byte[] out) {
        ArrayList<PostureResult> results = new ArrayList<>();
        // Any payload that is not exactly OUT_LEN bytes long is reported as a single ERROR rather
        // than being indexed.
        if (out == null || out.length != OUT_LEN) {
            VisionLog.error(TAG, "posture detect unexpected err.");
            results.add(PostureResult.ERROR);
            return results;
        }
        // The status byte is checked first: 2 means nobody was found, and any value other than 1
        // or 2 is an error.
        if (out[JUDGE_INDEX] == DETECT_NO_HUMAN) {
            results.add(PostureResult.NO_HUMAN);
            return results;
        }
        if (out[JUDGE_INDEX] != DETECT_SUCCESS) {
            VisionLog.error(TAG, "posture detect fail.");
            results.add(PostureResult.ERROR);
            return results;
        }

        // 解析结果
        if (out[LIE_DOWN] == RESULT_VALID) {
            results.add(PostureResult.LIE_DOWN);
        } else if (out[BOW_HEAD] == RESULT_VALID) {
            results.add(PostureResult.BOW_HEAD);
        } else if (out[TILT_HEAD] == RESULT_VALID) {
            results.add(PostureResult.TILT_HEAD);
        } else if (out[SLIDE_FACE] == RESULT_VALID) {
            results.add(PostureResult.SLIDE_FACE);
        } else if (out[SLOP_SHOULDER] == RESULT_VALID) {
            results.add(PostureResult.SLOP_SHOULDER);
        } else {
            results.add(PostureResult.NORMAL);
        }
        return results;
    }

    /**
     * 构建探测请求bundle接口
     */
    private Bundle buildDetectBundle(byte[] byteValue, int angle, int width, int height,
            int rotationDegrees) {
        // Builds the common detection request, then adds the screen angle used by the angle-aware
        // variant.
        Bundle bundle = buildDetectBundle(byteValue, width, height, rotationDegrees);
        bundle.putInt("posture_detection_bytes_angle", angle);
        return bundle;
    }

    /**
     * 构建探测请求bundle接口
     */
    private Bundle buildDetectBundle(byte[] byteValue, int width, int height,
            int rotationDegrees) {
        Bundle bundle = new Bundle();
        // Selects detection (function 1) for every bundle built here.
        bundle.putInt("chip_algorithm_detect_func", 1);
        // An empty array leaves the image key out while the dimensions and rotation are still
        // sent.
        if (byteValue.length > 0) {
            SharedMemoryUtil.putBytesToBundle(bundle, "posture_detection_bytes_yuv",
                    byteValue);
        } else {
            VisionLog.warn(TAG, "image byte array size is < 0");
        }
        // The dimensions and rotation are sent unchecked, so the caller must pass values that
        // match the YUV bytes.
        bundle.putInt("posture_detection_bytes_height", height);
        bundle.putInt("posture_detection_bytes_width", width);
        bundle.putInt("posture_detection_bytes_rotation", rotationDegrees);
        return bundle;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
