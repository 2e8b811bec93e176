/*
 * Holds the list of entities exactly as given; getData returns null until it is set.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * A cloud answer that carries entities.
 */
public class EntityResponse {
    private List<Entity> data;

    public List<Entity> getData() {
        return data;
    }

    public void setData(List<Entity> data) {
        this.data = data;
    }
}
