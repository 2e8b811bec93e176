// Stand-in for the device framework's HiLog: writes the authorization record to the Android log. "%{public}s" and
// "%{private}s" placeholders are written as plain "%s".
package com.hihonor.android.app;

import android.util.Log;

public class HiLog {
    public static void authPrintf(HiLogLabel label, String module, String keyword, String packageName,
        String function, String format, Object... args) {
        String message = String.format(format.replaceAll("%\\{(public|private)\\}", "%"), args);
        Log.i(label.tag, module + "/" + keyword + "/" + packageName + " " + function + ": " + message);
    }
}
