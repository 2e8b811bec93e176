// Stand-in for the device framework's ViewEx: Android has no vendor status bar flags, so each is 0 (no effect).
package com.hihonor.android.view;

public class ViewEx {
    public static int getStatusBarFlag(int type) {
        return 0;
    }
}
