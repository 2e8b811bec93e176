/*
 * Base for clone items, carrying the toLowVersion and toHighVersion flags that CloneItemCache
 * checks when restoring across system versions.
 */
package com.hihonor.searchservice.server.clone.data;

import com.google.gson.annotations.SerializedName;

/**
 * 实体的基类对象
 *
 */
public class ItemBean {
    @SerializedName("toLowVersion")
    private boolean isToLow = false;
    @SerializedName("toHighVersion")
    private boolean isToHigh = true;

    public boolean isToLow() {
        return this.isToLow;
    }

    public boolean isToHigh() {
        return this.isToHigh;
    }
}
