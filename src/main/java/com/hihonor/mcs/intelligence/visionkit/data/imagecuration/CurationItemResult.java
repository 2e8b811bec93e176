package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

/**
 * One item of a curation answer; PhotoCurationItemResult is the one kind used.
 */
public class CurationItemResult {
}
