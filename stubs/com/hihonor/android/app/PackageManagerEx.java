// Stand-in for the device framework's PackageManagerEx: this device has no removed pre-installed apps to scan.
package com.hihonor.android.app;

import java.util.ArrayList;
import java.util.List;

public class PackageManagerEx {
    public static List<String> getScanInstallList() {
        return new ArrayList<>();
    }
}
