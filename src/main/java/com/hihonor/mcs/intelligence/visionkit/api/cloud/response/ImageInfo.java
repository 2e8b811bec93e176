package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

/**
 * An uploaded image of the cloud answer.
 */
public class ImageInfo {
}
