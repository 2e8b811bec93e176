/*
 * Mutable result holder for video aesthetics analysis: a static cover value, a live cover pair and
 * a list of summarization entries. The empty constructor leaves all three null. The full
 * constructor boxes the primitive static cover into a Long, so only an empty-built object or a
 * null setter call makes getVideoStaticCover return null.
 */
package com.hihonor.aipluginengine.vision.visionkit.image.detector;

import android.util.Pair;

import com.hihonor.aipluginengine.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoSummerization;

import java.util.List;

/**
 * 视频影像文件美学分析结果
 *
 */
public class AEVideoResult {
    private Long mVideoStaticCover;
    private Pair<Long, Long> mVideoLiveCover;
    private List<AestheticVideoSummerization> mVideoSummerization;

    public AEVideoResult() {
    }

    public AEVideoResult(long videoStaticCover, Pair<Long, Long> videoLiveCover,
                             List<AestheticVideoSummerization> videoSummerization) {
        this.mVideoStaticCover = videoStaticCover;
        // The pair and the list are stored by reference, not copied, so later changes the caller
        // makes to the list show through getVideoSummerization.
        this.mVideoLiveCover = videoLiveCover;
        this.mVideoSummerization = videoSummerization;
    }

    public Long getVideoStaticCover() {
        return mVideoStaticCover;
    }

    public void setVideoStaticCover(Long videoStaticCover) {
        this.mVideoStaticCover = videoStaticCover;
    }

    public Pair<Long, Long> getVideoLiveCover() {
        return mVideoLiveCover;
    }

    public void setVideoLiveCover(Pair<Long, Long> videoLiveCover) {
        this.mVideoLiveCover = videoLiveCover;
    }

    public List<AestheticVideoSummerization> getVideoSummerization() {
        return mVideoSummerization;
    }

    public void setVideoSummerization(List<AestheticVideoSummerization> videoSummerization) {
        this.mVideoSummerization = videoSummerization;
    }
}
