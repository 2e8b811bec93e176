// Stand-in for the device framework's GtaPkgNameConstant: package names of system apps.
package com.hihonor.android.app;

public class GtaPkgNameConstant {
    public static final String GTA_PACKAGE_NAME_HWID = "com.hihonor.id";
}
