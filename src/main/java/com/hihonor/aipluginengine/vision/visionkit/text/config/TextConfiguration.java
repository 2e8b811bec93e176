/*
 * Holds the OCR text settings on top of the shared VisionConfiguration fields: region of interest,
 * detection level, detect-type mask, language, detect mode, curve support and the on-device or
 * cloud choice. Values flow one way: a Builder collects them, build passes the Builder to the
 * constructor, which copies them, and getParam writes them into the Bundle from the base class
 * under fixed string keys. fromBundle reads the same text keys that getParam writes, except the
 * tracking flag. The configuration has no setters, so its values are fixed once built.
 */
package com.hihonor.aipluginengine.vision.visionkit.text.config;

import android.graphics.Rect;
import android.os.Bundle;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * 基础识别配置信息。
 * <p>
 * 构造对象如下。<br>
 * <pre>{@code
 *   TextConfiguration textConfiguration = new TextConfiguration.Builder().setRoi(new Rect(0, 0, 0, 0))
 *                              .setClientPkgName("xx.xx.xx")
 *                              .build();
 * }</pre>
 */
public class TextConfiguration extends VisionConfiguration {
    /**
     * 曲线文字支持选项：0代表不支持曲线文字识别
     */
    public static final int TEXT_SHAPE_STRAIGHT = 0;

    /**
     * 曲线文字支持选项：1代表支持曲线文字识别
     */
    public static final int TEXT_SHAPE_CURVE = 1;

    /**
     * 检测文字级别选项：0代表块级检测（文本行段落）
     */
    public static final int TEXT_LEVEL_BLOCK = 0;

    /**
     * 检测文字级别选项：1代表行级检测
     */
    public static final int TEXT_LEVEL_LINE = 1;

    /**
     * 检测文字级别选项：2代表字符检测
     */
    public static final int TEXT_LEVEL_CHAR = 2;

    /**
     * 检测文字属性选项：1代表仅文字检测
     */
    public static final int TEXT_DETECT = 1;

    /**
     * 检测文字属性选项：0代表文字检测与文字识别
     */
    public static final int TEXT_RECOG = 0;

    /**
     * 检测类型：手机端侧自动选择检测模式
     */
    public static final int TEXT_DETECT_END_CLOUD_MODE_AUTO = 0;

    /**
     * 检测类型：手机端侧使用端侧模型检测
     */
    public static final int TEXT_DETECT_END_CLOUD_MODE_LOCAL = 1;

    /**
     * 检测类型：手机端侧使用云侧模型检测
     */
    public static final int TEXT_DETECT_END_CLOUD_MODE_CLOUD = 2;

    /**
     * 语言选项：0代表支持所有语言
     */
    public static final int AUTO = 0;

    /**
     * 语言选项：1代表中文
     */
    public static final int CHINESE = 1;

    /**
     * 语言选项：2代表西班牙文
     */
    public static final int SPANISH = 2;

    /**
     * 语言选项：3代表英文
     */
    public static final int ENGLISH = 3;

    /**
     * 语言选项：4代表葡萄牙
     */
    public static final int PORTUGUESE = 4;

    /**
     * 语言选项：5代表意大利文
     */
    public static final int ITALIAN = 5;

    /**
     * 语言选项：6代表德文
     */
    public static final int GERMAN = 6;

    /**
     * 语言选项：7代表法文
     */
    public static final int FRENCH = 7;

    /**
     * 语言选项：8代表俄文
     */
    public static final int RUSSIAN = 8;

    /**
     * 语言选项：9代表日文
     */
    public static final int JAPANESE = 9;

    /**
     * 语言选项：10代表韩文
     */
    public static final int KOREAN = 10;

    /**
     * 语言选项：11代表阿拉伯文
     */
    public static final int ARABIC = 11;

    private static final String TAG = "TextConfiguration";

    /**
     * 感兴趣区域，支持识别指定区域文字
     */
    private Rect mRoi = null;

    /**
     * 检测文字级别
     * 0为块级检测（文字行+段落），1为行级检测，2为字符检测,TEXT_LEVEL开头
     */
    private int mLevel = 0;

    /**
     * 检测文字属性
     * 默认 0x00030001
     */
    private int mDetectType = 0x00030001;

    /**
     * 识别文字语种
     * 默认为0代表所有语言
     */
    private int mLanguage = AUTO;

    /**
     * 检测模式
     */
    private int mDetectMode = 0;

    /**
     * 扩展-曲线文字支持 0代表不支持曲线文字，1代表支持曲线文字
     */
    private int mTextShape = TEXT_SHAPE_STRAIGHT;

    /**
     * 视频流跟踪实现标志
     */
    private int mIsTracking = 0;

    /**
     * 检测类型，默认自动选择
     */
    private int mDetectEndCloudMode = TEXT_DETECT_END_CLOUD_MODE_AUTO;

    /**
     * Copies each builder value by plain assignment. The Rect is shared by reference, so changing
     * the Rect given to setRoi afterwards also changes this configuration's region. mIsTracking is
     * not taken from the builder.
     */
    public TextConfiguration(Builder builder) {
        super(builder);
        this.mRoi = builder.mRoi;
        this.mLevel = builder.mLevel;
        this.mDetectType = builder.mDetectType;
        this.mLanguage = builder.mLanguage;
        this.mDetectMode = builder.mDetectMode;
        this.mTextShape = builder.mTextShape;
        this.mDetectEndCloudMode = builder.mDetectEndCloudMode;
    }

    /**
     * 由bundle生成对应的配置类。
     * <p>
     * 对应设置项，参考{@link VisionConfiguration} 中fromBundle。
     * <p>
     * 示例代码如下。<br>
     * <pre>{@code
     *   TextConfiguration.fromBundle(null) // 使用默认构造实例
     * }</pre>
     *
     * @param bundle 配置参数
     * @return 对应的配置对象
     */
    public static TextConfiguration fromBundle(Bundle bundle) {
        // A null bundle gives the builder defaults, including block level and detect type
        // 0x00030001.
        if (bundle == null) {
            return new Builder().build();
        }
        // Each key is read through Bundle defaults, so an absent detect_type sets the mask to 0
        // rather than the builder's 0x00030001, and an absent roi passes null to setRoi, leaving
        // no region. The curve_support value becomes the text shape, which is the key getParam
        // writes it under.
        return new Builder().setAppType(bundle.getInt("app_type"))
            .setProcessMode(bundle.getInt("process_mode"))
            .setClientPkgName(bundle.getString("client_pkg_name"))
            .setClientState(bundle.getInt("client_state"))
            .setClientVersion(bundle.getString("client_version"))
            .setRoi((Rect) bundle.getParcelable("roi"))
            .setLevel(bundle.getInt("level"))
            .setDetectType(bundle.getInt("detect_type"))
            .setLanguage(bundle.getInt("language"))
            .setTextShape(bundle.getInt("curve_support"))
            .setDetectMode(bundle.getInt("detect_mode"))
            .setDetectEndCloudMode(bundle.getInt("detect_end_cloud_mode"))
            .build();
    }

    /**
     * 获取感兴趣区域，
     * 支持识别指定区域文字
     *
     * @return 感兴趣区域
     */
    public Rect getRoi() {
        // Returns the stored Rect itself, so changes the caller makes to it are seen by this
        // configuration.
        return mRoi;
    }

    /**
     * 获取选择文字检测精度,
     * 默认为块级检测（文字行+段落），TEXT_LEVEL_开头。
     *
     * @return 检测精度
     */
    public int getLevel() {
        return mLevel;
    }

    /**
     * 获取检测文字的属性（仅检测或文字识别等）
     *
     * @return 检测文字的属性
     */
    public int getDetectType() {
        return mDetectType;
    }

    /**
     * 获取设置识别的文字的语言种类
     *
     * @return 文字语言种类
     */
    public int getLanguage() {
        return mLanguage;
    }

    /**
     * 获取检测模式
     *
     * @return 检测模式
     */
    public int getDetectMode() {
        return mDetectMode;
    }

    /**
     * 获取识别文字内容来源，end侧或云侧，默认自动选择，TEXT_DETECT_END_CLOUD_MODE_开头
     *
     * @return 内容来源
     */
    public int getDetectEndCloudModel() {
        // Holds whatever setDetectEndCloudMode was given, since that setter does not check its
        // argument.
        return this.mDetectEndCloudMode;
    }

    /**
     * 获取是否支持曲线文字
     *
     * @return 是否曲线文字支持，0 代表不支持，1 代表支持
     */
    public int getTextShape() {
        return mTextShape;
    }

    /**
     * 获取视频流跟踪实现标志
     *
     * @return 视频流跟踪实现标志
     */
    public int getIsTracking() {
        // Always 0: mIsTracking is private, starts at 0 and nothing in this class assigns it.
        return mIsTracking;
    }

    @Override
    public Bundle getParam() {
        // Starts from the base-class Bundle and adds the text keys to it; these key strings must
        // stay in step with the ones fromBundle reads.
        Bundle mParam = super.getParam();
        mParam.putParcelable("roi", this.mRoi);
        mParam.putInt("level", this.mLevel);
        mParam.putInt("detect_type", this.mDetectType);
        mParam.putInt("language", this.mLanguage);
        mParam.putInt("detect_mode", this.mDetectMode);
        mParam.putInt("curve_support", this.mTextShape);
        // fromBundle never reads this key, so the tracking flag does not survive a round trip
        // through a Bundle.
        mParam.putInt("vision_tracker_ocr_tracking_flag", this.mIsTracking);
        mParam.putInt("detect_end_cloud_mode", this.mDetectEndCloudMode);
        return mParam;
    }

    /**
     * 构造器
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        /**
         * 感兴趣区域，支持识别指定区域文字
         */
        private Rect mRoi = null;

        /**
         * 检测文字级别
         * 0为块级检测（文字行+段落），1为行级检测，2为字符检测,TEXT_LEVEL开头
         */
        private int mLevel = TEXT_LEVEL_BLOCK;

        /**
         * 检测文字属性
         * 默认 0x00030001
         */
        private int mDetectType = 0x00030001;

        /**
         * 识别文字语种
         * 默认为0代表所有语言
         */
        private int mLanguage = 0;

        /**
         * 检测模式
         */
        private int mDetectMode = 0;

        /**
         * 扩展-曲线文字支持,0 代表不支持曲线文字，1 代表支持曲线文字
         */
        private int mTextShape = TEXT_SHAPE_STRAIGHT;

        /**
         * 检测类型：手机端侧选择检测模式 TEXT_DETECT_END_CLOUD_MODE_开头
         */
        private int mDetectEndCloudMode = TEXT_DETECT_END_CLOUD_MODE_AUTO;

        /**
         * 默认处理模式为0
         */
        public Builder() {
            // Sets the inherited process mode to 0 before any setter runs; a later setProcessMode
            // call overrides it.
            mProcessMode = 0;
        }

        /**
         * 创建TextConfiguration对象
         *
         * @return 创建TextConfiguration对象
         */
        public TextConfiguration build() {
            // Each call makes a new configuration from the current values, so one builder can
            // produce several, all sharing the same Rect if one was set.
            return new TextConfiguration(this);
        }

        /**
         * 设置检测类型掩码
         *
         * @param maskType 检测类型位掩码
         * @return TextConfiguration.Builder 返回本类
         */
        public Builder setDetectType(int maskType) {
            // Plain assignment, so passing TEXT_DETECT (1) or TEXT_RECOG (0) replaces the whole
            // default 0x00030001 rather than combining with it.
            mDetectType = maskType;
            return self();
        }

        private boolean checkInvalidRoi(Rect roi) {
            // Only a non-null Rect can be invalid. It fails if left or top is negative or if its
            // width or height is zero or less. Rect(0, 0, 0, 0), as in the class example, has
            // right <= left and is rejected, while null passes.
            return roi != null && (roi.left < 0 || roi.right <= roi.left || roi.top < 0 || roi.bottom <= roi.top);
        }

        /**
         * 设置感兴趣的矩形区域，非法区域会被忽略
         *
         * @param roi 要强调的矩形区域类型
         * @return TextConfiguration.Builder 返回本类
         */
        public Builder setRoi(Rect roi) {
            // An invalid region is logged and ignored, so any region set earlier stays. Null
            // passes the check and clears the region.
            if (checkInvalidRoi(roi)) {
                RunLog.w(TAG, "roi is invalid.");
                return self();
            }
            mRoi = roi;
            return self();
        }

        /**
         * 设置检测文字基本元素：级别
         *
         * @param level 要设置的级别 需要TEXT_LEVEL_开头
         * @return TextConfiguration.Builder 返回本类
         */
        public Builder setLevel(int level) {
            // Stored without a range check; the TEXT_LEVEL_ constants run from 0 to 2.
            mLevel = level;
            return self();
        }

        /**
         * 设置语言
         *
         * @param lang 需要设置的语言种类
         * @return TextConfiguration.Builder 返回本类
         */
        public Builder setLanguage(int lang) {
            // Stored without validation; the language constants run from 0 (AUTO, the default) to
            // 11.
            mLanguage = lang;
            return self();
        }

        /**
         * 设置检测模式
         *
         * @param mode 需要设置检测的模式
         * @return TextConfiguration.Builder 返回本类
         */
        public Builder setDetectMode(int mode) {
            mDetectMode = mode;
            return self();
        }

        /**
         * 设置曲线文字支持
         *
         * @param Shape 是否要支持曲线文字的识别
         * @return TextConfiguration.Builder 返回本类
         */
        public Builder setTextShape(int Shape) {
            mTextShape = Shape;
            return self();
        }

        /**
         * 设置检测类型
         *
         * @param mode 需要设置检测的模式 取值参考TEXT_DETECT_END_CLOUD_MODE_开头的常量。
         * @return TextConfiguration.Builder 返回本类
         */
        public Builder setDetectEndCloudMode(int mode) {
            mDetectEndCloudMode = mode;
            return self();
        }

        /**
         * Returning this as Builder lets inherited setters such as setAppType chain straight into
         * the text setters, as fromBundle does.
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
