package com.hihonor.mcs.intelligence.visionkit.utils;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Gives the application context of this process to code that is handed no context.
 */
public final class ContextHolder {
    private ContextHolder() {
    }

    /**
     * @return the application of this process, or null before it is created
     */
    public static Context getAppContext() {
        // Nothing is cached; each call asks ActivityThread again.
        return ActivityThread.currentApplication();
    }
}
