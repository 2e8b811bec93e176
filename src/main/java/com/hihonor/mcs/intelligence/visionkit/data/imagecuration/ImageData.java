package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

/**
 * An image handed to curation; PhotoData is the one kind used.
 */
public class ImageData {
}
