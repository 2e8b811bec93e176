/*
 * Groups the request parameters for image and video aesthetics detection. The common
 * VisionConfiguration fields are set through the Builder or fromBundle. Four mutable
 * sub-configurations are added: image detection, video status reporting, live cover length and
 * video summarization. Each starts with its defaults when the outer object is built, and can be
 * tuned through the instance its getter returns or replaced whole by its setter. The summarization
 * parameter array is copied on set and get, while the sub-configuration objects themselves are
 * shared by reference.
 */
package com.hihonor.aipluginengine.vision.visionkit.image.detector;

import android.os.Bundle;
import android.util.Pair;

import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;

import java.util.List;

import org.json.JSONObject;

/**
 * 缩略图检测引擎服务接口调用的请求参数
 *
 */
public class AestheticsConfiguration extends VisionConfiguration {

    public static final long VIDEO_TIME_DURATION_STEP = 334L;

    // Image
    private DetectImageConf mDetectImageConf = new DetectImageConf();

    // Video
    private DetectVideoConf mDetectVideoConf = new DetectVideoConf();

    private VideoLiveCoverConf mLiveCoverConf = new VideoLiveCoverConf();

    private VideoSummerizationConf mSummerizationConf = new VideoSummerizationConf();

    private AestheticsConfiguration(AestheticsConfiguration.Builder builder) {
        super(builder);
    }

    /**
     * @param bundle Bundle params
     * @return AestheticsConfiguration
     */
    public static AestheticsConfiguration fromBundle(Bundle bundle) {
        if (bundle == null) {
            // A null bundle yields an instance with every base field at its builder default and
            // every sub-configuration at its own defaults.
            return new AestheticsConfiguration.Builder().build();
        }
        return new AestheticsConfiguration.Builder()
                .setAppType(bundle.getInt("app_type"))
                .setProcessMode(bundle.getInt("process_mode"))
                .setClientPkgName(bundle.getString("client_pkg_name"))
                .setClientState(bundle.getInt("client_state"))
                .setClientVersion(bundle.getString("client_version"))
                .build();
    }

    /**
     * @return mDetectImageConf DetectImageConf
     */
    public DetectImageConf getDetectImageConf() {
        // Returns the held instance, not a copy, so changing its mode or output type through the
        // returned object changes this configuration.
        return mDetectImageConf;
    }

    /**
     * Set DetectImageConf
     *
     * @param detectImageConf DetectImageConf
     */
    public void setDetectImageConf(DetectImageConf detectImageConf) {
        // A null argument is stored as is, and later getDetectImageConf calls then return null
        // instead of a default object. The same holds for the other three setters.
        this.mDetectImageConf = detectImageConf;
    }

    /**
     * @return mDetectVideoConf DetectVideoConf
     */
    public DetectVideoConf getDetectVideoConf() {
        return mDetectVideoConf;
    }

    /**
     * Set DetectVideoConf
     *
     * @param detectVideoConf DetectVideoConf
     */
    public void setDetectVideoConf(DetectVideoConf detectVideoConf) {
        this.mDetectVideoConf = detectVideoConf;
    }

    /**
     * @return VideoLiveCoverConf VideoLiveCoverConf
     */
    public VideoLiveCoverConf getLiveCoverConf() {
        return mLiveCoverConf;
    }

    /**
     * Set VideoLiveCoverConf
     *
     * @param liveCoverConf VideoLiveCoverConf
     */
    public void setLiveCoverConf(VideoLiveCoverConf liveCoverConf) {
        this.mLiveCoverConf = liveCoverConf;
    }

    /**
     * @return VideoSummerizationConf VideoSummerizationConf
     */
    public VideoSummerizationConf getSummerizationConf() {
        return mSummerizationConf;
    }

    /**
     * Set VideoSummerizationConf
     *
     * @param summerizationConf VideoSummerizationConf
     */
    public void setSummerizationConf(VideoSummerizationConf summerizationConf) {
        this.mSummerizationConf = summerizationConf;
    }

    /**
     * The Builder of AestheticsConfiguration
     *
     */
    public static class Builder extends VisionConfiguration.Builder<AestheticsConfiguration.Builder> {
        @Override
        protected AestheticsConfiguration.Builder self() {
            return this;
        }

        /**
         * @return AestheticsConfiguration
         */
        public AestheticsConfiguration build() {
            return new AestheticsConfiguration(this);
        }
    }

    /**
     * Image mode and output type both start at 3, and the setters store any int without a range
     * check.
     */
    public static class DetectImageConf {
        private int mDetectImageMode = 3;

        private int mDetectImageOutputType = 3;

        public int getDetectImageMode() {
            return mDetectImageMode;
        }

        public void setDetectImageMode(int detectImageMode) {
            this.mDetectImageMode = detectImageMode;
        }

        public int getDetectImageOutputType() {
            return mDetectImageOutputType;
        }

        public void setDetectImageOutputType(int detectImageOutputType) {
            this.mDetectImageOutputType = detectImageOutputType;
        }
    }

    public static class DetectVideoConf {
        private static final int ONE_SECOND = 1000;

        /**
         * Status reporting interval starts at ONE_SECOND, which is 1000. The setter accepts any
         * int, including 0 or negatives, unchecked.
         */
        private int mDetectVideoStatReptInterval = ONE_SECOND;

        public int getDetectVideoStatReptInterval() {
            return mDetectVideoStatReptInterval;
        }

        public void setDetectVideoStatReptInterval(int detectVideoStatReptInterval) {
            this.mDetectVideoStatReptInterval = detectVideoStatReptInterval;
        }
    }

    public static class VideoLiveCoverConf {
        private static final int COVER_LENGTH = 3;

        /**
         * Live cover maximum length starts at 3 and is stored unchecked by its setter.
         */
        private int mLiveCoverMaxLen = COVER_LENGTH;

        public int getLiveCoverMaxLen() {
            return mLiveCoverMaxLen;
        }

        public void setLiveCoverMaxLen(int liveCoverMaxLen) {
            this.mLiveCoverMaxLen = liveCoverMaxLen;
        }
    }

    public static class VideoSummerizationConf {
        private static final int LENGTH_ONE = 1;
        private static final int LENGTH_FIFTEEN = 15;

        private VideoSummerizationParm[] mSummerizationParm;

        /**
         * Defaults give a length range of 1 to 15 with mode 0. The setters do not keep min at or
         * below max: setting min to 20 while max stays 15 is stored as given.
         */
        private int mSummerizationMinLen = LENGTH_ONE;
        private int mSummerizationMaxLen = LENGTH_FIFTEEN;
        private int mSummerizationMode = 0;

        public int getSummerizationMinLen() {
            return mSummerizationMinLen;
        }

        public void setSummerizationMinLen(int summerizationMinLen) {
            this.mSummerizationMinLen = summerizationMinLen;
        }

        public int getSummerizationMaxLen() {
            return mSummerizationMaxLen;
        }

        public void setSummerizationMaxLen(int summerizationMaxLen) {
            this.mSummerizationMaxLen = summerizationMaxLen;
        }

        public int getSummerizationMode() {
            return mSummerizationMode;
        }

        public void setSummerizationMode(int summerizationMode) {
            this.mSummerizationMode = summerizationMode;
        }

        public VideoSummerizationParm[] getSummerizationParm() {
            // An unset or null array reads back as a new zero-length array. Otherwise the result
            // is a shallow clone, so the caller can reorder or replace slots freely, but the
            // VideoSummerizationParm elements are shared.
            return null == mSummerizationParm ? new VideoSummerizationParm[0] : mSummerizationParm.clone();
        }

        public void setSummerizationParm(VideoSummerizationParm[] summerizationParm) {
            // Null stays null, and the getter then returns an empty array. Otherwise the caller's
            // array is copied, so later writes to it do not reach this object.
            mSummerizationParm = null == summerizationParm ? null : summerizationParm.clone();
        }

        /**
         * Ties a source Video to its fragment list of Long pairs and a JSON score object. All
         * three are stored and returned by reference, with no copying.
         */
        public static class VideoSummerizationParm {
            private Video mSrcVideo;

            private List<Pair<Long, Long>> mVideoFragment;

            private JSONObject mVideoFragmentScore;

            public VideoSummerizationParm(Video srcVideo,
                                          List<Pair<Long, Long>> videoFragment, JSONObject videoFragmentScore) {
                this.mSrcVideo = srcVideo;
                this.mVideoFragment = videoFragment;
                this.mVideoFragmentScore = videoFragmentScore;
            }

            public Video getSrcVideo() {
                return mSrcVideo;
            }

            public void setSrcVideo(Video srcVideo) {
                this.mSrcVideo = srcVideo;
            }

            public List<Pair<Long, Long>> getVideoFragment() {
                return mVideoFragment;
            }

            public void setVideoFragment(List<Pair<Long, Long>> videoFragment) {
                this.mVideoFragment = videoFragment;
            }

            public JSONObject getVideoFragmentScore() {
                return mVideoFragmentScore;
            }

            public void setVideoFragmentScore(JSONObject videoFragmentScore) {
                this.mVideoFragmentScore = videoFragmentScore;
            }
        }
    }
}
