/*
 * Read-only link between two persons, named by source and target, with a float closure value.
 */
package com.hihonor.mcs.intelligence.visionkit.data.socialanalysis;

/**
 * How close two persons are.
 */
public class PersonRelation {
    private String source;
    private String target;
    private float closure;

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public float getClosure() {
        return closure;
    }
}
