/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

public class ImageFeatureExtractor_$$ExternalSynthetic0 {
}
