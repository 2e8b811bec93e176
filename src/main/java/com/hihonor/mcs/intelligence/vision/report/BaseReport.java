package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

/**
 * A report that can be sent to the cloud under a report id.
 */
public interface BaseReport {
    void reportToCloud(Context context, int reportType);
}
