package com.hihonor.aipluginengine.vision.common;

/**
 * Thrown when a vision client cannot be created.
 */
public class VisionResultException extends Exception {
    /**
     * This is a fixed serialization id; change it only when the serialized form changes.
     */
    private static final long serialVersionUID = 1L;

    public VisionResultException(String message) {
        super(message);
    }
}
