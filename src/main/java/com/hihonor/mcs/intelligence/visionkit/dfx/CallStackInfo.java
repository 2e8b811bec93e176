package com.hihonor.mcs.intelligence.visionkit.dfx;

/**
 * Who made a call: the client id, the class and the API name, as written in the DFX trace.
 */
public class CallStackInfo {
    /**
     * These fields are protected and have no accessors, so only subclasses or code in this package
     * can set them.
     */
    protected String clientId;

    protected String className;

    protected String apiName;
}
