// Stand-in for the device framework's WindowManagerEx: Android's window attributes have no vendor flags, so the added
// flags stay in the wrapper.
package com.hihonor.android.view;

import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        private int hwFlags;

        public LayoutParamsEx(WindowManager.LayoutParams attrs) {
        }

        public void addHwFlags(int flags) {
            hwFlags |= flags;
        }
    }
}
