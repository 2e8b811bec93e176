/*
 * Holds the settings for aesthetics analysis as four sub-configurations: image detection mode and
 * output type, a video detection reporting interval, a live-cover maximum length, and video
 * summarization lengths, mode and per-video parameters. Every outer field starts as a
 * default-built sub-object, so a new configuration is usable without calling any setter. Getters
 * return the live sub-objects, so editing one through a getter changes this configuration, while
 * setters swap in a whole object. The summarization parameter array is copied shallowly on the way
 * in and out; everything else, including the video, fragment list and score JSON inside each
 * parameter, is shared by reference.
 */
package com.hihonor.mcs.intelligence.visionkit.data.aestheticsfull;

import android.util.Pair;

import com.hihonor.mcs.intelligence.visionkit.data.Video;

import java.util.List;

import org.json.JSONObject;

/**
 * Aesthetics configuration.
 *
 */
public class AestheticsConfiguration {
    /**
     * Time step between video frames.
     */
    public static final long VIDEO_TIME_DURATION_STEP = 334L;
    /**
     * Initialised eagerly so getDetectImageConf returns a usable object with mode 3 and output
     * type 3 before any setter runs.
     */
    private DetectImageConf mDetectImageConf = new DetectImageConf();

    private DetectVideoConf mDetectVideoConf = new DetectVideoConf();

    private VideoLiveCoverConf mLiveCoverConf = new VideoLiveCoverConf();

    /**
     * The default summarization sub-configuration has a length range of 1 to 15, mode 0 and no
     * parameters.
     */
    private VideoSummerizationConf mSummerizationConf = new VideoSummerizationConf();

    /**
     * getDetectImageConf
     *
     * @return DetectImageConf
     */
    public DetectImageConf getDetectImageConf() {
        return mDetectImageConf;
    }

    /**
     * setDetectImageConf
     *
     * @param detectImageConf detectImageConf
     */
    public void setDetectImageConf(DetectImageConf detectImageConf) {
        // Replaces the sub-configuration by reference with no null check; passing null makes
        // getDetectImageConf return null afterwards.
        this.mDetectImageConf = detectImageConf;
    }

    /**
     * getDetectVideoConf
     *
     * @return DetectVideoConf
     */
    public DetectVideoConf getDetectVideoConf() {
        return mDetectVideoConf;
    }

    /**
     * setDetectVideoConf
     *
     * @param detectImageConf detectImageConf
     */
    public void setDetectVideoConf(DetectVideoConf detectImageConf) {
        // Like the image setter, stores the given object itself, so later edits the caller makes
        // to it are visible through this configuration.
        this.mDetectVideoConf = detectImageConf;
    }

    /**
     * getLiveCoverConf
     *
     * @return VideoLiveCoverConf
     */
    public VideoLiveCoverConf getLiveCoverConf() {
        return mLiveCoverConf;
    }

    /**
     * setLiveCoverConf
     *
     * @param liveCoverConf liveCoverConf
     */
    public void setLiveCoverConf(VideoLiveCoverConf liveCoverConf) {
        this.mLiveCoverConf = liveCoverConf;
    }

    /**
     * getSummerizationConf
     *
     * @return VideoSummerizationConf
     */
    public VideoSummerizationConf getSummerizationConf() {
        return mSummerizationConf;
    }

    /**
     * setSummerizationConf
     *
     * @param summerizationConf summerizationConf
     */
    public void setSummerizationConf(VideoSummerizationConf summerizationConf) {
        this.mSummerizationConf = summerizationConf;
    }

    /**
     * DetectImageConf
     *
     */
    public static class DetectImageConf {
        /**
         * Both image values start at 3, and the setters accept any int without a range check.
         */
        private int mDetectImageMode = 3;

        private int mDetectImageOutputType = 3;

        /**
         * getDetectImageMode
         *
         * @return int
         */
        public int getDetectImageMode() {
            return mDetectImageMode;
        }

        /**
         * setDetectImageMode
         *
         * @param detectImageMode detectImageMode
         */
        public void setDetectImageMode(int detectImageMode) {
            this.mDetectImageMode = detectImageMode;
        }

        /**
         * getDetectImageOutputType
         *
         * @return int
         */
        public int getDetectImageOutputType() {
            return mDetectImageOutputType;
        }

        /**
         * setDetectImageOutputType
         *
         * @param detectImageOutputType detectImageOutputType
         */
        public void setDetectImageOutputType(int detectImageOutputType) {
            this.mDetectImageOutputType = detectImageOutputType;
        }
    }

    /**
     * DetectVideoConf
     *
     */
    public static class DetectVideoConf {
        private static final int ONE_SECOND = 1000;
        /**
         * Defaults to ONE_SECOND, which is 1000; setDetectVideoStatReptInterval stores any int,
         * zero and negative values included.
         */
        private int mDetectVideoStatReptInterval = ONE_SECOND;

        /**
         * getDetectVideoStatReptInterval
         *
         * @return int
         */
        public int getDetectVideoStatReptInterval() {
            return mDetectVideoStatReptInterval;
        }

        /**
         * setDetectVideoStatReptInterval
         *
         * @param detectVideoStatReptInterval detectVideoStatReptInterval
         */
        public void setDetectVideoStatReptInterval(int detectVideoStatReptInterval) {
            this.mDetectVideoStatReptInterval = detectVideoStatReptInterval;
        }
    }

    /**
     * VideoLiveCoverConf
     *
     */
    public static class VideoLiveCoverConf {
        private static final int COVER_LENGTH = 3;
        /**
         * Default maximum cover length is COVER_LENGTH, 3; the setter stores any int unchecked.
         */
        private int mLiveCoverMaxLen = COVER_LENGTH;

        /**
         * getLiveCoverMaxLen
         *
         * @return int
         */
        public int getLiveCoverMaxLen() {
            return mLiveCoverMaxLen;
        }

        /**
         * setLiveCoverMaxLen
         *
         * @param liveCoverMaxLen liveCoverMaxLen
         */
        public void setLiveCoverMaxLen(int liveCoverMaxLen) {
            this.mLiveCoverMaxLen = liveCoverMaxLen;
        }
    }

    /**
     * VideoSummerizationConf
     *
     */
    public static class VideoSummerizationConf {
        private static final int LENGTH_ONE = 1;
        private static final int LENGTH_FIFTEEN = 15;

        /**
         * The setters do not keep the minimum at or below the maximum; calling
         * setSummerizationMinLen(20) with the default maximum of 15 stores that inverted pair as
         * is.
         */
        private int mSummerizationMinLen = LENGTH_ONE;

        private int mSummerizationMaxLen = LENGTH_FIFTEEN;

        private int mSummerizationMode = 0;

        /**
         * Starts null; getSummerizationParm turns null into an empty array, so its callers never
         * receive null.
         */
        private VideoSummerizationParm[] mSummerizationParm;

        /**
         * getSummerizationMinLen
         *
         * @return int
         */
        public int getSummerizationMinLen() {
            return mSummerizationMinLen;
        }

        /**
         * setSummerizationMinLen
         *
         * @param summerizationMinLen summerizationMinLen
         */
        public void setSummerizationMinLen(int summerizationMinLen) {
            this.mSummerizationMinLen = summerizationMinLen;
        }

        /**
         * getSummerizationMaxLen
         *
         * @return int
         */
        public int getSummerizationMaxLen() {
            return mSummerizationMaxLen;
        }

        /**
         * setSummerizationMaxLen
         *
         * @param summerizationMaxLen summerizationMaxLen
         */
        public void setSummerizationMaxLen(int summerizationMaxLen) {
            this.mSummerizationMaxLen = summerizationMaxLen;
        }

        /**
         * getSummerizationMode
         *
         * @return int
         */
        public int getSummerizationMode() {
            return mSummerizationMode;
        }

        /**
         * setSummerizationMode
         *
         * @param summerizationMode summerizationMode
         */
        public void setSummerizationMode(int summerizationMode) {
            this.mSummerizationMode = summerizationMode;
        }

        /**
         * getSummerizationParm
         *
         * @return VideoSummerizationParm[]
         */
        public VideoSummerizationParm[] getSummerizationParm() {
            // Builds a new array on each call: a zero-length one when unset, otherwise a shallow
            // clone. Replacing slots in the result leaves this object unchanged, but the
            // VideoSummerizationParm elements are shared, so calling their setters still affects
            // it.
            return mSummerizationParm == null
                    ? new VideoSummerizationParm[0]
                    : mSummerizationParm.clone();
        }

        /**
         * setSummerizationParm
         *
         * @param summerizationParm summerizationParm
         */
        public void setSummerizationParm(VideoSummerizationParm[] summerizationParm) {
            // Cloning detaches this object from later slot writes in the caller's array; null
            // stays null, so setSummerizationParm(null) followed by getSummerizationParm() yields
            // an array of length 0.
            this.mSummerizationParm = summerizationParm == null ? null : summerizationParm.clone();
        }

        /**
         * VideoSummerizationParm
         *
         */
        public static class VideoSummerizationParm {
            /**
             * These three fields hold the caller's objects by reference; neither the constructor
             * nor the accessors copy them.
             */
            private Video mSrcVideo;

            /**
             * Each fragment is a Pair of two Longs; this class gives them no order or meaning
             * beyond storing them.
             */
            private List<Pair<Long, Long>> mVideoFragment;

            private JSONObject mVideoFragmentScore;

            /**
             * VideoSummerizationParm
             *
             * @param srcVideo srcVideo
             * @param videoFragment videoFragment
             * @param videoFragmentScore videoFragmentScore
             */
            public VideoSummerizationParm(Video srcVideo,
                    List<Pair<Long, Long>> videoFragment,
                    JSONObject videoFragmentScore) {
                // Stores all three arguments as given, null included.
                this.mSrcVideo = srcVideo;
                this.mVideoFragment = videoFragment;
                this.mVideoFragmentScore = videoFragmentScore;
            }

            /**
             * getSrcVideo
             *
             * @return Video
             */
            public Video getSrcVideo() {
                return mSrcVideo;
            }

            /**
             * setSrcVideo
             *
             * @param srcVideo srcVideo
             */
            public void setSrcVideo(Video srcVideo) {
                this.mSrcVideo = srcVideo;
            }

            /**
             * getVideoFragment
             *
             * @return List
             */
            public List<Pair<Long, Long>> getVideoFragment() {
                // Returns the live list, so adding or removing pairs through it changes this
                // parameter.
                return mVideoFragment;
            }

            /**
             * setVideoFragment
             *
             * @param videoFragment videoFragment
             */
            public void setVideoFragment(List<Pair<Long, Long>> videoFragment) {
                this.mVideoFragment = videoFragment;
            }

            /**
             * getVideoFragmentScore
             *
             * @return JSONObject
             */
            public JSONObject getVideoFragmentScore() {
                // Returns the same JSONObject instance, so puts on it change the stored score.
                return mVideoFragmentScore;
            }

            /**
             * setVideoFragmentScore
             *
             * @param videoFragmentScore videoFragmentScore
             */
            public void setVideoFragmentScore(JSONObject videoFragmentScore) {
                this.mVideoFragmentScore = videoFragmentScore;
            }
        }
    }
}
