package com.hihonor.aipluginengine.vision.visionkit.face.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

/**
 * 人脸检测引擎服务接口调用的请求参数
 */
public class FaceDetectConfiguration extends VisionConfiguration {

    private static final int MAX_FACE_NUM = 10;

    private static final float DEFAULT_TOP = 22.3f;

    private static final float DEFAULT_FACE = 54.7f;

    /**
     * detect_type, 配置人脸检测引擎服务接口调用
     */
    private int mDetectType = 65537;

    /**
     * faceTopRatio, 配置人脸检测结果top ratio
     */
    private float mFaceTopRatio = DEFAULT_TOP;

    /**
     * faceRatio, 配置人脸检测结果face ratio
     */
    private float mFaceRatio = DEFAULT_FACE;

    /**
     * aspectRatio, 配置人脸检测结果aspect ratio
     */
    private float mAspectRatio = 1.0f;

    /**
     * 最大人脸数
     */
    private int mMaxFaceNum = MAX_FACE_NUM;

    private FaceDetectConfiguration(Builder builder) {
        super(builder);
        // Every value comes from the builder, so the field initialisers only matter when they are
        // kept in step with the builder defaults.
        mDetectType = builder.mDetectType;
        mAspectRatio = builder.mAspectRatio;
        mFaceRatio = builder.mFaceRatio;
        mFaceTopRatio = builder.mFaceTopRatio;
        mMaxFaceNum = builder.mMaxFaceNum;
    }

    /**
     * @param bundle Bundle params
     * @return FaceDetectConfiguration
     */
    public static FaceDetectConfiguration fromBundle(Bundle bundle) {
        if (bundle == null) {
            return new FaceDetectConfiguration.Builder().build();
        }
        // Keys missing from the bundle read as 0 or 0.0f. In that case maxFaceNum, the ratios and
        // detect_type become zero rather than the builder defaults.
        return new FaceDetectConfiguration.Builder()
                .setAppType(bundle.getInt("app_type"))
                .setProcessMode(bundle.getInt("process_mode"))
                .setClientPkgName(bundle.getString("client_pkg_name"))
                .setClientState(bundle.getInt("client_state"))
                .setClientVersion(bundle.getString("client_version"))
                .setDetectType(bundle.getInt("detect_type"))
                .setMaxFaceNum(bundle.getInt("maxFaceNum"))
                .setFaceRatio(bundle.getFloat("FaceRatio"))
                .setFaceTopRatio(bundle.getFloat("FaceTopRatio"))
                .setAspectRatio(bundle.getFloat("AspectRatio"))
                .build();
    }

    @Override
    public Bundle getParam() {
        // The keys written here match the keys read in fromBundle, so a bundle produced here
        // round-trips through fromBundle.
        Bundle bundle = super.getParam();
        bundle.putInt("maxFaceNum", mMaxFaceNum);
        bundle.putInt("detect_type", mDetectType);
        // process_mode is written again here from this class's field.
        bundle.putInt("process_mode", mProcessMode);
        bundle.putFloat("FaceRatio", mFaceRatio);
        bundle.putFloat("FaceTopRatio", mFaceTopRatio);
        bundle.putFloat("AspectRatio", mAspectRatio);
        return bundle;
    }

    /**
     * @return detect type
     */
    public int getDetectType() {
        return mDetectType;
    }

    /**
     * @return face top ratio
     */
    public float getFaceTopRatio() {
        return mFaceTopRatio;
    }

    /**
     * @return face ratio
     */
    public float getFaceRatio() {
        return mFaceRatio;
    }

    /**
     * @return aspect ratio
     */
    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * @return max face num
     */
    public int getMaxFaceNum() {
        return mMaxFaceNum;
    }

    /**
     * The Builder of FaceDetectConfiguration
     *
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private float mFaceTopRatio = DEFAULT_TOP;

        private float mFaceRatio = DEFAULT_FACE;

        private float mAspectRatio = 1.0f;

        /**
         * The builder default for the max face count is MAX_FACE_NUM, so a built
         * configuration starts at MAX_FACE_NUM unless setMaxFaceNum is called.
         */
        private int mMaxFaceNum = MAX_FACE_NUM;

        /**
         * This default matches the field initialiser mDetectType.
         */
        private int mDetectType = 65537;

        /**
         * @return build self
         */
        @Override
        protected Builder self() {
            return this;
        }

        /**
         * @return FaceDetectConfiguration
         */
        public FaceDetectConfiguration build() {
            return new FaceDetectConfiguration(this);
        }

        /**
         * @param mMaxFaceNum set max face num
         * @return build self
         */
        public Builder setMaxFaceNum(int mMaxFaceNum) {
            this.mMaxFaceNum = mMaxFaceNum;
            return self();
        }

        /**
         * @param mDetectType set detect type
         * @return build self
         */
        public Builder setDetectType(int mDetectType) {
            this.mDetectType = mDetectType;
            return self();
        }

        /**
         * @param mFaceTopRatio set face top ratio
         * @return build self
         */
        public Builder setFaceTopRatio(float mFaceTopRatio) {
            this.mFaceTopRatio = mFaceTopRatio;
            return self();
        }

        /**
         * @param mFaceRatio set face ratio
         * @return build self
         */
        public Builder setFaceRatio(float mFaceRatio) {
            this.mFaceRatio = mFaceRatio;
            return self();
        }

        /**
         * @param mAspectRatio set aspect ratio
         * @return build self
         */
        public Builder setAspectRatio(float mAspectRatio) {
            this.mAspectRatio = mAspectRatio;
            return self();
        }
    }
}
