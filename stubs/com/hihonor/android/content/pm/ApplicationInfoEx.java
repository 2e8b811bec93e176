// Stand-in for the device framework's ApplicationInfoEx: Android's ApplicationInfo holds neither split revision codes
// nor vendor split flags, so the codes are unknown (null) and every split has no flag set.
package com.hihonor.android.content.pm;

import android.content.pm.ApplicationInfo;

public class ApplicationInfoEx {
    public static int[] getSplitVersionCodes(ApplicationInfo applicationInfo) {
        return null;
    }

    public static int[] getHwSplitFlags(ApplicationInfo applicationInfo) {
        return applicationInfo.splitNames == null ? null : new int[applicationInfo.splitNames.length];
    }
}
