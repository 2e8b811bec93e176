// Stand-in for the device framework's Build: Android's display id, a fixed vendor SDK level and the serial number as
// the device id.
package com.hihonor.android.os;

import android.os.SystemProperties;

public class Build {
    public static final String DISPLAY = android.os.Build.DISPLAY;

    public static String getUDID() {
        return SystemProperties.get("ro.serialno", "");
    }

    public static class VERSION {
        // The vendor SDK level this stand-in reports; 38 is the first level with SearchableInfoEx.
        public static final int MAGIC_SDK_INT = 38;
    }
}
