/*
 * Holds a clip's start and end time in milliseconds and converts them to and from a Bundle;
 * ClipInfo nests this Bundle inside its own and reads the same two keys back.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.bean;

import android.os.Bundle;

/**
 * 视频分割视频截取起始时间戳
 *
 */
public class ClipTimeStamp {
    /**
     * 当前Clip所属Video的起始时间戳
     */
    private long startTimeMs;
    /**
     * 当前Clip所属Video的结束时间戳
     */
    private long endTimeMs;

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    /**
     * toBundle
     *
     * @return Bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Only positive times are written, so 0 or a negative time is omitted and reads back as 0.
        if (startTimeMs > 0) {
            bundle.putLong("video_clip_start_time_origin", this.startTimeMs);
        }
        if (endTimeMs > 0) {
            bundle.putLong("video_clip_end_time_origin", this.endTimeMs);
        }
        return bundle;
    }

    /**
     * 从bundle中生成 ClipTimeStamp 对象
     *
     * @param bundle bundle数据
     * @return ClipTimeStamp对象
     */
    public static ClipTimeStamp fromBundle(Bundle bundle) {
        // A null bundle gives null; a bundle without the keys gives a time stamp of 0 and 0, since
        // getLong defaults to 0.
        if (bundle == null) {
            return null;
        }
        ClipTimeStamp timeStamp = new ClipTimeStamp();
        long startTimeOrigin = bundle.getLong("video_clip_start_time_origin");
        long endTimeOrigin = bundle.getLong("video_clip_end_time_origin");
        timeStamp.setEndTimeMs(endTimeOrigin);
        timeStamp.setStartTimeMs(startTimeOrigin);
        return timeStamp;
    }
}
