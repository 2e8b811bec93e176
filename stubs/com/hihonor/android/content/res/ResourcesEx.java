// Stand-in for the device framework's ResourcesEx: this device has no icon theme, so there is no themed drawable and
// icons are used as they are.
package com.hihonor.android.content.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ResourcesEx {
    public static Drawable getThemeDrawableByName(Resources resources, String packageName) {
        return null;
    }

    public static Bitmap getOptimizationIcon(Resources resources, Bitmap icon) {
        return icon;
    }
}
