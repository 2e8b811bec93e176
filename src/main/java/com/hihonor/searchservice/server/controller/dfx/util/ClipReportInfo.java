/*
 * Holds base and fine-tuned model numbers and a model version for reporting, with one shared
 * instance cached for 15 minutes. getClipReportInfoCache calls the supplier on first use, or once
 * the cached instance is more than 900,000 ms old, timed from its construction; otherwise it
 * returns the cached instance unchanged.
 */
package com.hihonor.searchservice.server.controller.dfx.util;

import java.util.function.Supplier;

public class ClipReportInfo {
    /**
     * Base model number
     */
    String baseNumber;

    /**
     * Fine-tuned model number
     */
    String ftNumber;

    /**
     * Model version
     */
    int modelVersion;

    /**
     * Cached report info, rebuilt once it is older than CACHE_MILLS
     */
    private static ClipReportInfo CLIP_REPORT_INFO_CACHE;

    private final static long CACHE_MILLS = 1000 * 15 * 60;

    private final long timestamp = System.currentTimeMillis();

    /**
     * Synchronized, so concurrent callers cannot rebuild the cache at the same time or see it half
     * replaced.
     */
    public static synchronized ClipReportInfo getClipReportInfoCache(Supplier<ClipReportInfo> builder) {
        if (CLIP_REPORT_INFO_CACHE == null) {
            CLIP_REPORT_INFO_CACHE = builder.get();
        } else if (System.currentTimeMillis() - CLIP_REPORT_INFO_CACHE.timestamp > CACHE_MILLS) {
            CLIP_REPORT_INFO_CACHE = builder.get();
        }
        return CLIP_REPORT_INFO_CACHE;
    }
}
