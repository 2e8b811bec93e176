package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * An entity of the cloud answer: its type and values.
 */
public class Entity {
    private String type;
    /**
     * The values are untyped, so check each one's type before casting.
     */
    private List<Object> values;

    public String getType() {
        return type;
    }

    public List<Object> getValues() {
        return values;
    }
}
