/*
 * Holds a video name and an actor name, with no accessors.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

/**
 * 视频实体类
 */
public class VideoEntity {
    private String videoName;
    private String actorName;
}
