/*
 * Looks up the fixed vision engine package through PackageManager: its split APK names (only if
 * the package has the system flag), its manifest metadata, and an engine version derived from that
 * metadata through EngineInfo. It also reads algorithm pipeline names from a fixed XML file on the
 * device. Two small helpers compare dotted version strings and test whether an array contains a
 * name. Failures are logged, and the result is null (or an empty list for the XML) rather than an
 * exception.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import com.hihonor.mcs.intelligence.visionkit.data.EngineInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// vision engine(algorithm plugin) metadata util
public class PluginMetaDataUtil {
    private static final String TAG = "PluginMetaDataUtil";

    private static final String AI_PLUGIN_ENGINE_PACKAGE_NAME = "com.hihonor.visionengine";

    private static final String CHIP_ALGO_XML_PATH =
            "/odm/etc/camera/featureConfig/offlineAlgo/offlinealgo_feature.xml";

    private PluginMetaDataUtil() { }

    /**
     * Get name of installed plugins.
     *
     * @param context appContext
     * @return Name of installed plugins
     */
    public static String[] getAllPluginNames(Context context) {
        if (context == null) {
            VisionLog.error(TAG, "getPluginNames: context is null.");
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            VisionLog.error(TAG, "getMetaData: packageManager is null.");
            return null;
        }

        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(AI_PLUGIN_ENGINE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            VisionLog.error(TAG, "getPluginNames: NameNotFoundException.");
        }
        // A missing package leaves info null, which checkSystemPackage rejects, so both "not
        // installed" and "not a system app" come back as null.
        if (!checkSystemPackage(info)) {
            VisionLog.error(TAG, "is not system package");
            return null;
        }
        // splitNames itself can be null when the package has no split APKs, so callers must check
        // for null even on success.
        return info != null ? info.splitNames : null;
    }

    /**
     * Get metadata of the vision engine package
     *
     * @param context appContext
     * @return Metadata bundle
     */
    public static Bundle getMetaData(Context context) {
        // Unlike getAllPluginNames, this does not require the package to be a system app.
        if (context == null) {
            VisionLog.error(TAG, "getMetaData: context is null.");
            return null;
        }
        Bundle bundle = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(AI_PLUGIN_ENGINE_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                VisionLog.error(TAG, "getMetaData: applicationInfo is null.");
                return null;
            }
            // metaData is null when the manifest declares no meta-data, and that null is returned
            // as is.
            bundle = applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            VisionLog.error(TAG, "getMetaData: NameNotFoundException.");
        }
        return bundle;
    }

    /**
     * get supported offline algo pipeline
     *
     * @return  List of supported offline algo pipeline
     */
    public static List<String> getSupportedChipAlgoList() {
        List<String> algoList = new ArrayList<>();
        File file = new File(CHIP_ALGO_XML_PATH);
        // A missing or unreadable file raises an IOException. It is caught below, so the method
        // returns an empty list and never null.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            String algoName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Each start tag named "Pipeline" with a non-empty Name attribute adds
                        // that name, in document order, with duplicates kept. If a parse error
                        // happens part way, the names already collected are still returned.
                        if ("Pipeline".equals(nodeName)) {
                            algoName = parser.getAttributeValue(null,
                                    "Name");
                            if (algoName != null && !algoName.equals("")) {
                                algoList.add(algoName);
                            }
                            VisionLog.info(TAG, "algoName: " + algoName);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            VisionLog.error(TAG, "get chip algo exception.");
        }
        if (algoList.size() == 0) {
            VisionLog.error(TAG, "chip algo num is 0:");
        }
        return algoList;
    }

    /**
     * compareVersion
     *
     * @param version1 version
     * @param version2 version
     * @return v1>v2 is true, v2>v1 is false
     */
    public static boolean compareVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            return false;
        }
        // The separator is a literal dot, so "2.10.0" splits into 2, 10 and 0. Only the segments
        // both versions have are compared.
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        int length = Math.min(v1.length , v2.length);
        // Example: "2.10.0" against "2.9.5" gives 2 == 2 and then 10 > 9, so the result is true.
        // "1.2" against "1.2.1" runs out of shared segments and gives false, and equal versions
        // also give false.
        for (int i = 0; i < length; i++) {
            try {
                int part1 = Integer.parseInt(v1[i]);
                int part2 = Integer.parseInt(v2[i]);
                if (part1 > part2) {
                    return true;
                }
                if (part1 < part2) {
                    return false;
                }
            } catch (NumberFormatException exception) {
                VisionLog.error(TAG, "compare version: number format exception.");
            }
        }
        return false;
    }

    /**
     * isContains
     *
     * @param chipAlgoList chipAlgoList
     * @param chipAlgo  chipAlgo
     * @return true/false
     */
    public static boolean isContains(String[] chipAlgoList, String chipAlgo) {
        if (chipAlgoList == null || chipAlgo == null) {
            return false;
        }
        for (String str : chipAlgoList) {
            // Calling equals on chipAlgo lets null entries in the array be skipped without error.
            if (chipAlgo.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * get engine version name from the metadata
     *
     * @param context appContext
     * @param key engine name
     * @return version name
     */
    public static String getEngineVersion(Context context, String key) {
        // The metadata is passed on even when getMetaData returned null. How the key is turned
        // into a version is left to EngineInfo.
        Bundle metaData = getMetaData(context);
        EngineInfo engineInfo = new EngineInfo(metaData, key);
        return engineInfo.getVersionName();
    }

    private static boolean checkSystemPackage(PackageInfo packageInfo) {
        boolean isSystem = false;
        if (packageInfo == null) {
            VisionLog.error(TAG, "packageInfo is null");
            return false;
        }
        ApplicationInfo appInfo  = packageInfo.applicationInfo;
        if (appInfo == null) {
            VisionLog.error(TAG, "appInfo is null");
            return false;
        }
        // The package counts as a system package only when the FLAG_SYSTEM bit is set in its
        // flags.
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            isSystem = true;
        }
        VisionLog.info(TAG, "isSysPackageInstalled: " + isSystem);
        return isSystem;
    }
}
