/*
 * Groups the video cover results: a static cover frame, a live cover range and a list of summary
 * clips. The static and live covers stay null until they are set, while the clip list starts
 * empty. Getters return the stored references directly, so changes made to a returned list or
 * cover object show up in this result.
 */
package com.hihonor.aipluginengine.vision.visionkit.image.detector.aestheticsmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频美学封面结果类
 *
 * AestheticVideoStaticCover mVideoStaticCover 视频静态封面
 *
 * AestheticVideoLiveCover  mVideoLiveCover    视频动态封面
 *
 * List<AestheticVideoSummerization> mVideoSummerizations  视频区间摘要封面
 */
public class AestheticVideoCover {
    /**
     * AestheticVideoStaticCover mVideoStaticCover 视频静态封面
     */
    private AestheticVideoStaticCover mVideoStaticCover;

    /**
     * AestheticVideoLiveCover  mVideoLiveCover    视频动态封面
     */
    private AestheticVideoLiveCover mVideoLiveCover;

    /**
     * List<AestheticVideoSummerization> mVideoSummerizations  视频区间摘要封面
     */
    private List<AestheticVideoSummerization>
            mVideoSummerizations = new ArrayList<AestheticVideoSummerization>();

    public AestheticVideoStaticCover getVideoStaticCover() {
        return mVideoStaticCover;
    }

    public void setVideoStaticCover(AestheticVideoStaticCover videoStaticCover) {
        this.mVideoStaticCover = videoStaticCover;
    }

    public AestheticVideoLiveCover getVideoLiveCover() {
        return mVideoLiveCover;
    }

    public void setVideoLiveCover(AestheticVideoLiveCover videoLiveCover) {
        this.mVideoLiveCover = videoLiveCover;
    }

    /**
     * Replaces the list reference instead of copying it; passing null makes getVideoSummerizations
     * return null rather than an empty list.
     */
    public void setVideoSummerization(
            List<AestheticVideoSummerization> mVideoSummerization) {
        this.mVideoSummerizations = mVideoSummerization;
    }

    public List<AestheticVideoSummerization> getVideoSummerizations() {
        return mVideoSummerizations;
    }
}
