// Stand-in for the device framework's HwCfgFilePolicy: finds the configuration files downloaded for the device,
// which sit here under /data/cfg/download.
package com.hihonor.android.cust;

import java.io.File;

public class HwCfgFilePolicy {
    private static final String DOWNLOAD_ROOT = "/data/cfg/download";

    public static String[] getDownloadCfgFile(String module, String fileName) {
        File file = new File(DOWNLOAD_ROOT, fileName);
        return file.isFile() ? new String[] {file.getPath()} : null;
    }
}
