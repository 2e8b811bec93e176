// Stand-in for the device framework's HwCfgFilePolicy: this device has no downloaded configuration files.
package com.hihonor.android.cust;

public class HwCfgFilePolicy {
    public static String[] getDownloadCfgFile(String module, String fileName) {
        return null;
    }
}
