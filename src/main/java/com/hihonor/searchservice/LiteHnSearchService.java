/*
 * Starts the app in the lite build: sets up logging under the HnSearchService tag, then logs the
 * version name. Unlike the full build it starts no service.
 */
package com.hihonor.searchservice;

import android.app.Application;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.AndroidLogAdapter;
import com.hihonor.searchservice.tools.DeviceUtil;

/**
 * 精简版服务
 */
public class LiteHnSearchService extends Application {
    private static final String TAG = "HnSearchService";

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is set up before the version line is written.
        DSLog.init(TAG, 1, new AndroidLogAdapter(), SystemUtils.isDebugLogOn());
        DSLog.it(TAG, "version: %s", DeviceUtil.getVersionName(getApplicationContext()));
    }
}
