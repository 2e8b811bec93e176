package com.hihonor.magictext.utils;

import android.util.Log;

/**
 * Log of the magic text kit, on android.util.Log under one tag prefix.
 */
public final class MagicTextLog {
    private static final String PREFIX = "MagicText_";

    private MagicTextLog() {
    }

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into "null", since Log rejects a null message.
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }
}
