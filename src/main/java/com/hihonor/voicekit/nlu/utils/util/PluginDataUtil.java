/*
 * Answers two questions about the device: which split APKs an installed package carries, and how
 * much RAM the device reports. getAllPluginNames looks the package up through PackageManager and
 * returns its split names. isPluginExist reduces that list to a membership test, and every failure
 * on that path ends as null or false rather than an exception. getTotalMemorySize reads
 * /proc/meminfo through getMemorySize and turns the MemTotal value into gigabytes with one decimal
 * place, returning 0 when it cannot.
 */
package com.hihonor.voicekit.nlu.utils.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.voicekit.nlu.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils for getting plugin data
 *
 */
public class PluginDataUtil {
    private static final String TAG = "PluginDataUtil";

    /**
     * Character buffer size for the reader over /proc/meminfo.
     */
    private static final int BUFFER_SIZE = 2048;
    /**
     * Used as multiplier and then divisor to round the gigabyte value to one decimal place.
     */
    private static final int TEN = 10;
    /**
     * Applied twice as a divisor to turn the kilobyte figure from /proc/meminfo into gigabytes.
     */
    private static final int DECIMAL_CONVERSION_SIZE = 1024;
    /**
     * Path to file containing ram info
     */
    private static final String FILENAME_PROC_MEMINFO = "/proc/meminfo";

    /**
     * get all the split plugin names of the engine package
     *
     * @param context any context
     * @param nlpPackageName package name of the engine
     * @return plugin name array
     */
    public static String[] getAllPluginNames(Context context, String nlpPackageName) {
        if (context == null) {
            LogUtil.error(TAG, "getPluginNames: context is null.");
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            LogUtil.error(TAG, "getMetaData: packageManager is null.");
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            // An unknown package is only logged and leaves packageInfo null, so the method returns
            // null.
            packageInfo = packageManager.getPackageInfo(nlpPackageName, 0);
        } catch (PackageManager.NameNotFoundException error) {
            LogUtil.error(TAG, "getPluginNames: NameNotFoundException.");
        }
        // isPluginExist treats a null result and an empty array alike.
        return packageInfo != null ? packageInfo.splitNames : null;
    }

    /**
     * Check if engine's plugin exists
     *
     * @param context any context
     * @param nlpPackageName package name of the engine
     * @param pluginName plugin name
     * @return true:exist false:not exist
     */
    public static boolean isPluginExist(Context context, String nlpPackageName,
                                        String pluginName) {
        String[] arrPluginNames = getAllPluginNames(context, nlpPackageName);
        // Null here covers a missing context, a missing PackageManager or an unknown package; all
        // of them end as "not found".
        if (null == arrPluginNames || arrPluginNames.length == 0) {
            LogUtil.warning(TAG, "plugin name list is empty");
            return false;
        }
        // Matching uses String.equals, so it is exact and case-sensitive; a null pluginName
        // matches only a null entry.
        if (!Arrays.asList(arrPluginNames).contains(pluginName)) {
            LogUtil.warning(TAG, pluginName + " service is not exist");
            return false;
        }
        return true;
    }

    /**
     * get total memory size
     *
     * @return total memory size
     */
    public static double getTotalMemorySize() {
        // The result is in gigabytes, such as 7.5; 0 means the file could not be read or had no
        // usable MemTotal line.
        return getMemorySize("MemTotal");
    }

    private static double getMemorySize(String memoryType) {
        double initialMemory = 0;
        try {
            FileReader fileReader = new FileReader(FILENAME_PROC_MEMINFO);
            BufferedReader bufferedReader = new BufferedReader(fileReader, BUFFER_SIZE);
            String line;
            String fistLine = "";
            while ((line = bufferedReader.readLine()) != null) {
                // The first line containing the name followed by a colon wins; the substring drops
                // any text before the name.
                if (line.contains(memoryType + ":")) {
                    fistLine = line.substring(line.indexOf(memoryType + ":"));
                    break;
                }
            }
            bufferedReader.close();
            Pattern pattern = Pattern.compile("^[0-9]+$");
            // Stripping every non-digit leaves only the number, so "MemTotal:   7864320 kB"
            // becomes "7864320". This relies on memoryType containing no digits. If no line
            // matched, fistLine stays empty, the pattern fails, and the method falls through to
            // return 0.
            Matcher digitsMatcher = pattern.matcher(fistLine.replaceAll("\\D+", ""));
            if (digitsMatcher.find()) {
                // Integer.parseInt throws for values beyond int range; that exception is caught
                // below and the method returns 0.
                long res = Integer.parseInt(fistLine.replaceAll("\\D+", ""));
                // Example: 7864320 kB / 1024 / 1024 = 7.5, times 10 = 75, rounded to 75, divided
                // by 10.0 gives 7.5. For 8000000 kB: 7.629..., times 10 = 76.29, rounded to 76,
                // gives 7.6.
                initialMemory = Math.round((double) res / (DECIMAL_CONVERSION_SIZE)
                        / (DECIMAL_CONVERSION_SIZE) * TEN) / ((double) TEN);
                LogUtil.info(TAG, "get mobile phone " + memoryType + " is :" + initialMemory);
                return initialMemory;
            }
        } catch (Exception e) {
            // Any I/O or parse failure is only logged, and control reaches the shared return 0.
            LogUtil.error(TAG, "get mobile phone" + memoryType + "happen Exception.");
        }
        LogUtil.info(TAG, "can not get mobile phone " + memoryType);
        return 0;
    }
}
