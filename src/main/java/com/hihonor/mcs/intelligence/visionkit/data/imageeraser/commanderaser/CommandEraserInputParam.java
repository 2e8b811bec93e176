/*
 * Carries the parameters of a command image-erase request and converts them to and from an Android
 * Bundle so they can be passed between components. toBundle writes the scalar fields and the
 * main-character rectangles under fixed string keys, turning each rectangle into its own nested
 * Bundle through MainCharacterRect.converToBundle. fromBundle reads the same keys back into a new
 * object. isValid checks the fields a request cannot do without and hands the intent check to
 * IntentInfo.isValid. The human mask held in IntentInfo is not written to the Bundle, so a round
 * trip does not keep it.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;

/**
 * class CommandEraserInputParam
 */
public class CommandEraserInputParam {
    private static final String TAG = "CommandEraserInputParam";

    /**
     * 对应输入参数的bundle对象
     */
    public static final String ERASER_INPUT_PARAM = "command_eraser_input_param";

    /**
     * 是否需要动画
     */
    public static final String IS_NEED_ANIMATION = "command_eraser_input_param_is_need_animation";

    /**
     * 引擎类型
     */
    public EraserType eraserType;

    /**
     * 是否需要动画
     */
    public boolean isNeedAnimation;

    /**
     * 会话id
     */
    public String sessionId;

    /**
     * 图片涉情状态
     */
    public int imageSecType;

    /**
     * 图片涉情置信度
     */
    public float sexConfidence;

    /**
     * 意图信息对象
     */
    public IntentInfo intentInfo;

    /**
     * Called by fromBundle; it starts with a default IntentInfo (count -1, empty list), which
     * fromBundle then replaces with one built from the Bundle.
     */
    private CommandEraserInputParam() {
        intentInfo = new IntentInfo();
    }

    /**
     * CommandEraserInputParam constructor
     *
     * @param eraserType      eraser type
     * @param isNeedAnimation is need animation
     * @param sessionId       session id
     * @param imageSecType    image sec type
     * @param sexConfidence   sex confidence
     * @param intentInfo      intent info
     */
    public CommandEraserInputParam(
            EraserType eraserType,
            boolean isNeedAnimation,
            String sessionId,
            int imageSecType,
            float sexConfidence,
            IntentInfo intentInfo) {
        this.eraserType = eraserType;
        this.isNeedAnimation = isNeedAnimation;
        this.sessionId = sessionId;
        this.imageSecType = imageSecType;
        this.sexConfidence = sexConfidence;
        this.intentInfo = intentInfo;
    }

    /**
     * 转 Bundle
     *
     * @return Bundle 参数bundle对象
     */
    public static Bundle toBundle(CommandEraserInputParam commandEraserInputParam) {
        // A null argument is logged and yields null rather than an empty Bundle, so callers must
        // check the result before passing it on.
        if (commandEraserInputParam == null) {
            VisionLog.error(TAG, "to bundle error");
            return null;
        }
        Bundle bundle = new Bundle();
        // Every key written here must match the key read in fromBundle exactly; the enum is stored
        // as a Serializable and cast back there.
        bundle.putSerializable("eraser_type", commandEraserInputParam.eraserType);
        bundle.putBoolean(IS_NEED_ANIMATION, commandEraserInputParam.isNeedAnimation);
        bundle.putString("clientSessionId", commandEraserInputParam.sessionId);
        bundle.putInt("eraser_image_sec_type", commandEraserInputParam.imageSecType);
        bundle.putFloat("eraser_sex_label_rate", commandEraserInputParam.sexConfidence);
        // Requires intentInfo to be non-null; only its count and rectangles are written, never
        // humanMask.
        bundle.putInt("main_character_num", commandEraserInputParam.intentInfo.mainCharacterNum);
        ArrayList<Bundle> rectArrayList = new ArrayList<>();
        // A null list writes an empty list, and null entries are skipped, so the written list can
        // be shorter than the count; for example, a count of 2 with one null rectangle writes one
        // nested Bundle.
        if (commandEraserInputParam.intentInfo.mainCharacterRectList != null) {
            commandEraserInputParam.intentInfo.mainCharacterRectList.forEach(r -> {
                if (r == null) {
                    return;
                }
                rectArrayList.add(r.converToBundle());
            });
        }
        // Written even when empty, so fromBundle finds the key on every Bundle this method builds.
        bundle.putParcelableArrayList("main_character_rect_list", rectArrayList);
        return bundle;
    }

    /**
     * 从bundle中还原参数对象
     *
     * @param bundle bundle
     * @return CommandEraserInputParam
     */
    public static CommandEraserInputParam fromBundle(Bundle bundle) {
        // A null Bundle is logged and yields null, the same contract as toBundle.
        if (bundle == null) {
            VisionLog.error(TAG, "from bundle error");
            return null;
        }
        CommandEraserInputParam commandEraserInputParam = new CommandEraserInputParam();
        // Missing keys fall back to Bundle defaults: null for the type and session id, false for
        // the animation flag, 0 and 0f for the numbers.
        commandEraserInputParam.setEraserType((EraserType) bundle.getSerializable("eraser_type"));
        commandEraserInputParam.setNeedAnimation(bundle.getBoolean(IS_NEED_ANIMATION));
        commandEraserInputParam.setSessionId(bundle.getString("clientSessionId"));
        commandEraserInputParam.setImageSecType(bundle.getInt("eraser_image_sec_type"));
        commandEraserInputParam.setSexConfidence(bundle.getFloat("eraser_sex_label_rate"));
        ArrayList<MainCharacterRect> rectArrayList = new ArrayList<>();
        // An absent key gives null here, which leaves the rectangle list empty instead of failing.
        ArrayList<Bundle> rectBundleList = bundle.getParcelableArrayList("main_character_rect_list");
        if (rectBundleList != null) {
            rectBundleList.forEach(rectBundle -> {
                if (rectBundle == null) {
                    VisionLog.error(TAG, "main character rect bundle is null");
                    return;
                }
                // MainCharacterRect.fromBundle is an instance method that ignores its receiver and
                // returns a new object, so the throwaway instance only serves to call it.
                MainCharacterRect mainCharacterRect = new MainCharacterRect().fromBundle(rectBundle);
                rectArrayList.add(mainCharacterRect);
            });
        }
        // If main_character_num is absent, getInt returns 0, not the -1 default of IntentInfo.
        // humanMask is never restored, so IntentInfo.isValid on this result is true only when the
        // stored count is -1.
        IntentInfo intentInfo = new IntentInfo(bundle.getInt("main_character_num"),rectArrayList);
        commandEraserInputParam.setIntentInfo(intentInfo);
        return commandEraserInputParam;
    }

    /**
     * 判断入参合法性
     *
     * @param param 入参
     * @return 合法性
     */
    public static boolean isValid(CommandEraserInputParam param) {
        // Logs before checking; toString handles a null param, so this log line cannot throw even
        // when the check below fails.
        VisionLog.debug(TAG, CommandEraserInputParam.toString(param));
        // The null check on param must come first for the short-circuit to protect the later field
        // reads; imageSecType, sexConfidence and the animation flag are not checked.
        return param != null && param.eraserType != null && param.sessionId != null && IntentInfo.isValid(param.intentInfo);
    }

    private static String toString(CommandEraserInputParam commandEraserInputParam){
        if(commandEraserInputParam == null){
            return "CommandEraserInputParam{}";
        }
        // The log shows -1 when intentInfo is null, the same value IntentInfo uses for an unknown
        // count; only the count is logged, not the rectangles or the mask.
        int mainCharacterNum = -1;
        IntentInfo info = commandEraserInputParam.intentInfo;
        if(info != null){
            mainCharacterNum = info.mainCharacterNum;
        }
        return "CommandEraserInputParam{" +
                "eraserType=" + commandEraserInputParam.eraserType +
                ", isNeedAnimation=" + commandEraserInputParam.isNeedAnimation +
                ", sessionId='" + commandEraserInputParam.sessionId + '\'' +
                ", imageSecType=" + commandEraserInputParam.imageSecType +
                ", sexConfidence=" + commandEraserInputParam.sexConfidence +
                ", intentInfo=" + mainCharacterNum +
                '}';
    }

    /**
     * get eraser type
     *
     * @return eraser type
     */
    public EraserType getEraserType() {
        return eraserType;
    }

    /**
     * set eraser type
     *
     * @param eraserType eraser type
     */
    public void setEraserType(EraserType eraserType) {
        this.eraserType = eraserType;
    }

    /**
     * get isNeedAnimation
     *
     * @return isNeedAnimation
     */
    public boolean isNeedAnimation() {
        return isNeedAnimation;
    }

    /**
     * set isNeedAnimation
     *
     * @param isNeedAnimation isNeedAnimation
     */
    public void setNeedAnimation(boolean isNeedAnimation) {
        this.isNeedAnimation = isNeedAnimation;
    }

    /**
     * get session id
     *
     * @return sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * set session id
     *
     * @param sessionId sessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * get image sec type
     *
     * @return image sec type
     */
    public int getImageSecType() {
        return imageSecType;
    }

    /**
     * set image sec type
     *
     * @param imageSecType image sec type
     */
    public void setImageSecType(int imageSecType) {
        this.imageSecType = imageSecType;
    }

    /**
     * get sex confidence
     *
     * @return sex confidence
     */
    public float getSexConfidence() {
        return sexConfidence;
    }

    /**
     * set sex confidence
     *
     * @param sexConfidence sex confidence
     */
    public void setSexConfidence(float sexConfidence) {
        this.sexConfidence = sexConfidence;
    }

    /**
     * get intent info
     *
     * @return intent info
     */
    public IntentInfo getIntentInfo() {
        return intentInfo;
    }

    /**
     * set intent info
     *
     * @param intentInfo intent info
     */
    public void setIntentInfo(IntentInfo intentInfo) {
        this.intentInfo = intentInfo;
    }
}
