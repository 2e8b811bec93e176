package com.hihonor.mcs.intelligence.visionkit.data.socialanalysis;

/**
 * The owner's profile sent with a social analysis request.
 */
public class Profile {
}
