package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

/**
 * State of an image recommender client; it is sent to the engine as a Serializable.
 */
public enum ClientStatus {
    /**
     * Java serializes an enum by its name, so renaming a constant breaks reading it on the
     * receiving side.
     */
    CLOSED,

    OPENED,

    STARTING,

    STARTED,

    STOPPING
}
