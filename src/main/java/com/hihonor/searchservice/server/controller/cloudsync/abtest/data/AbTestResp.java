package com.hihonor.searchservice.server.controller.cloudsync.abtest.data;

import java.util.List;

/**
 * Reply of the AB-test platform, kept in preferences with the time it was fetched.
 */
public class AbTestResp {
    /**
     * There is no setter, so only a JSON mapper fills this. It may be null, so check before
     * iterating.
     */
    private List<ExpGroupValue> data;
    private long updateTime;

    public List<ExpGroupValue> getData() {
        return data;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
