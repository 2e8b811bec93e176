// Stand-in for the device framework's WindowManagerEx: Android's window attributes have no vendor flags, so added
// flags are not kept.
package com.hihonor.android.view;

import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        public LayoutParamsEx(WindowManager.LayoutParams attrs) {
        }

        public void addHwFlags(int flags) {
        }
    }
}
