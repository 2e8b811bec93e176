/*
 * Static helpers that ask PackageManager about the installed engine package for its split names
 * and manifest meta-data, read the chip algorithm list from an on-device XML file, and compare
 * dotted version strings. No state is kept between calls, and each method builds its result from
 * scratch. getEngineVersion chains getMetaData into EngineInfo, so it passes along a bundle that
 * may be null.
 */
package com.hihonor.aipluginengine.vision.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginMetaDataUtil {
    private static final String TAG = "PluginMetaDataUtil";

    // ai 插件化服务apk名称
    private static final String AI_PLUGIN_ENGINE_PACKAGE_NAME = "com.hihonor.aipluginengine";

    // 芯片算法支持xml
    private static final String CHIP_ALGO_XML_PATH = "/odm/etc/camera/featureConfig/offlineAlgo/offlinealgo_feature.xml";

    /**
     * 构造函数
     */
    private PluginMetaDataUtil() {

    }

    /**
     * 获取所有的插件名称
     *
     * @param context {@link Context} instance.
     * @return plugin name
     */
    public static String[] getAllPluginNames(Context context) {
        // Every failure path here returns null rather than an empty array, so callers must
        // null-check the result; isContains already treats a null array as containing nothing.
        if (context == null) {
            RunLog.e(TAG, "getPluginNames: context is null.");
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            RunLog.e(TAG, "getMetaData: packageManager is null.");
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            // splitNames holds the names of the package's installed split APKs, each treated as a
            // plugin, and is null for a package installed without splits.
            packageInfo = packageManager.getPackageInfo(AI_PLUGIN_ENGINE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            RunLog.e(TAG, "getPluginNames: NameNotFoundException.");
        }
        if (packageInfo != null) {
            return packageInfo.splitNames;
        }
        return null;
    }

    /**
     * 获取引擎meta data
     *
     * @param context {@link Context} instance.
     * @return engine meta data
     */
    public static Bundle getMetaData(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getMetaData: context is null.");
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // GET_META_DATA is needed; without it applicationInfo.metaData stays null even when
            // the manifest declares meta-data entries.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(AI_PLUGIN_ENGINE_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                RunLog.e(TAG, "getMetaData: applicationInfo is null.");
                return null;
            }
            // Can still be null when the manifest declares no meta-data.
            return applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            RunLog.e(TAG, "getMetaData: NameNotFoundException.");
        }
        return null;
    }

    /**
     * xml文件中获取芯片算法列表
     *
     * @return 返回芯片算法列表
     */
    public static List<String> getSupportedChipAlgoList() {
        // Streams the XML with a pull parser and collects the Name attribute of every Pipeline
        // start tag in document order, keeping duplicates.
        String algoName;
        int eventType;
        List<String> algoNameList = new ArrayList<>();
        File algoConfigFile = new File(CHIP_ALGO_XML_PATH);
        // try-with-resources closes the stream on success and failure alike; a missing file throws
        // FileNotFoundException, an IOException caught below, so the method then returns an empty
        // list.
        try (FileInputStream fileInputStream = new FileInputStream(algoConfigFile)) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(fileInputStream, "utf-8");
            eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String xmlLabel = xmlPullParser.getName();
                // getName returns null for non-tag events, which the constant-first equals handles
                // without a separate null check.
                if (eventType == XmlPullParser.START_TAG && "Pipeline".equals(xmlLabel)) {
                    algoName = xmlPullParser.getAttributeValue(null, "Name");
                    // Absent or empty Name attributes are skipped but still logged below.
                    if (algoName != null && !algoName.equals("")) {
                        algoNameList.add(algoName);
                    }
                    RunLog.i(TAG, "algoName: " + algoName);
                }
                // The parser must advance on every event, matching or not, or the loop never
                // reaches END_DOCUMENT.
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error partway through keeps the names collected before it, so the result can
            // be a partial list.
            RunLog.e(TAG, "get chip algo exception.");
        }
        if (algoNameList.size() == 0) {
            RunLog.e(TAG, "chip algo num is 0:");
        }
        // Never null: callers get an empty list when the file is absent or has no usable Pipeline
        // entries.
        return algoNameList;
    }

    /**
     * 版本比较
     *
     * @param currentVersion 设备上的版本
     * @param latestVersion  新版本
     * @return true:设备上的版本大于新版本
     */
    public static boolean compareVersion(String currentVersion, String latestVersion) {
        // Returns true only when currentVersion is strictly greater at the first differing numeric
        // segment.
        if (currentVersion == null || latestVersion == null) {
            return false;
        }
        String[] latestArr = latestVersion.split("\\.");
        String[] currentArr = currentVersion.split("\\.");
        // Only the shared prefix of segments is compared, so extra trailing segments are ignored:
        // "1.2.1" against "1.2" sees 1=1, 2=2 and returns false. Example: "2.10.0" against "2.9.5"
        // sees 2=2, then 10>9, and returns true, which plain string ordering would get wrong.
        for (int i = 0; i < Math.min(currentArr.length, latestArr.length); i++) {
            try {
                int currentNum = Integer.parseInt(currentArr[i]);
                int latestNum = Integer.parseInt(latestArr[i]);
                if (currentNum > latestNum) {
                    return true;
                }
                if (currentNum < latestNum) {
                    return false;
                }
            } catch (NumberFormatException e) {
                // A non-numeric segment such as the "a" in "1.a" is logged and skipped, and
                // comparison moves on to the next position instead of stopping.
                RunLog.e(TAG, "compare version: number format exception.");
            }
        }
        // Equal versions, and any pair with no deciding segment, report not greater.
        return false;
    }

    /**
     * 判断数组中是否包含字符串
     *
     * @param arr 数组
     * @param str 字符串
     * @return 数组包含字符串，返回true；数组不包含字符串，返回false
     */
    public static boolean isContains(String[] arr, String str) {
        // The match uses str.equals, so null entries inside arr are tolerated and never match.
        if (arr == null || str == null) {
            return false;
        }
        for (String value : arr) {
            if (str.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取某个引擎的版本
     *
     * @param context    {@link Context} instance.
     * @param engineName engine name
     * @return engine version
     */
    public static String getEngineVersion(Context context, String engineName) {
        // getMetaData may return null; the bundle goes to EngineInfo as is, so the result for a
        // missing package depends on EngineInfo.
        Bundle bundle = getMetaData(context);
        EngineInfo engineInfo = new EngineInfo(bundle, engineName);
        return engineInfo.getVersionName();
    }
}
