/*
 * Parses an engine description, stored as a String in a Bundle under the engine's name, into a
 * version name, a resource path, supported features and a map of dependency engines, and passes
 * the result on as a Parcelable. The Bundle constructor splits the value on '|' and hands the
 * segments to the static parsers. Each dependency name found there is parsed again from the same
 * Bundle into a nested EngineInfo. Picture width, height and the integer version are never read
 * from the Bundle and are set only through setters. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Describe a engines's name, version information, along with their resource path.
 */
public class EngineInfo implements Parcelable {
    private static final String TAG = "EngineInfo";

    private static final String FEATURES_FLAG = "features";

    private static final String SEPARATOR_SEMICOLON = ";";

    private static final String SEPARATOR_COLON = ":";

    /**
     * A 'key:value' segment for version, resource path or features must split on ':' into exactly
     * this many parts, so a value that itself contains ':' gives three or more parts and that
     * segment is ignored.
     */
    private static final int LENGTH_LIMIT = 2;

    /**
     * Picture size and the integer version default to 0 and change only through setPicSize and
     * setVersion.
     */
    private int mHeight = 0;
    private int mWidth = 0;
    private int mVersion = 0;

    private String engineName;

    private String versionName;

    private String resourcePath;

    /**
     * Dependency engines keyed by engine name; only names whose Bundle entry was parsed are
     * present.
     */
    private HashMap<String, EngineInfo> dependency;

    /**
     * Null when the description has no usable features segment; otherwise a fixed-size list from
     * Arrays.asList.
     */
    private List<String> features;

    // / Constructor method of vision engine info.
    public EngineInfo() {}

    /**
     * Constructor method of vision engines info.
     *
     * @param bundle bundle of vision engines info.
     * @param engineName engine name of vision engines.
     */
    public EngineInfo(Bundle bundle, String engineName) {
        // On any early return here every parsed field stays null, and getDependency relies on that
        // null engine name to drop engines that could not be parsed.
        if (bundle == null || engineName == null) {
            VisionLog.error(TAG, "bundle or engineName is null");
            return;
        }

        Object engineInfoObj = bundle.get(engineName);
        if (!(engineInfoObj instanceof String)) {
            VisionLog.info(
                    TAG,
                    "get " + engineName + " from bundle failed.");

            return;
        }

        this.engineName = engineName;

        // The regex must escape '|', since a bare '|' means alternation. Example value:
        // 'versionName:1.2|resourcePath:/models/x|dependency:a>b>c#d>e|features:f1;f2'.
        String[] engineInfoArray = engineInfoObj.toString().split("\\|");
        // Only logs and parsing goes on; with no segments the parsers give a null version, a null
        // path, no dependencies and null features.
        if (engineInfoArray.length == 0) {
            VisionLog.error(TAG, engineName + " info is not set correctly");
        }

        // get engine version info
        this.versionName = getVersion(engineInfoArray);

        // get engine resource path
        this.resourcePath = getModelPath(engineInfoArray);

        // get engine dependency info
        List<String> depList = getDependedEngines(engineInfoArray);
        // Each dependency is built from the same Bundle, so its own dependencies are resolved
        // recursively.
        dependency = getDependency(bundle, depList);

        features = getSupportFeatures(engineInfoArray);
    }

    /**
     * Constructor of engine info based on parcel.
     *
     * @param in parcel
     */
    protected EngineInfo(Parcel in) {
        // Read order must match writeToParcel: height, width, version, then name, version name,
        // resource path, dependency and features.
        this.mHeight = in.readInt();
        this.mWidth = in.readInt();
        this.mVersion = in.readInt();
        this.engineName = in.readString();
        this.versionName = in.readString();
        this.resourcePath = in.readString();
        // The EngineInfo class loader lets the nested EngineInfo values in the map be recreated.
        this.dependency = in.readHashMap(EngineInfo.class.getClassLoader());
        this.features = in.createStringArrayList();
    }

    public List<String> getFeatures() {
        return features;
    }

    /**
     * Scans every segment containing 'features' and keeps the last one that splits into exactly
     * two parts, then splits its value on ';', so 'features:f1;f2' gives [f1, f2].
     */
    private List<String> getSupportFeatures(String[] studioBundleValue) {
        List<String> supportFeatures = null;
        for (String s : studioBundleValue) {
            if (s.contains(FEATURES_FLAG)) {
                String[] feature = s.split(SEPARATOR_COLON);
                if (feature.length == LENGTH_LIMIT) {
                    supportFeatures = Arrays.asList(feature[1].split(SEPARATOR_SEMICOLON));
                }
            }
        }

        return supportFeatures;
    }

    /**
     * Returns the value of the first segment containing 'versionName' that splits on ':' into
     * exactly two parts, so 'versionName:1.2' gives '1.2'; returns null when no segment matches.
     */
    private static String getVersion(String[] studioBundleValue) {
        for (String s : studioBundleValue) {
            if (s.contains("versionName")) {
                String[] version = s.split(":");
                if (version.length == LENGTH_LIMIT) {
                    return version[1];
                }
            }
        }
        return null;
    }

    /**
     * For each 'dependency' segment, takes the second ':'-separated part, splits it into chains on
     * '#', and collects every node after the first of each chain. So 'dependency:a>b>c#d>e' gives
     * [b, c, e]; a chain with a single node adds nothing, and repeated names are kept.
     */
    private static List<String> getDependedEngines(String[] studioBundleValue) {
        ArrayList<String> dependedEngineList = new ArrayList<>();
        for (String info : studioBundleValue) {
            if (info.contains("dependency")) {
                String[] dep = info.split(":");
                if (dep.length >= 2) {
                    String[] engineList = dep[1].split("#");
                    for (String engine : engineList) {
                        String[] nodes = engine.split(">");
                        if (nodes.length > 1) {
                            dependedEngineList.addAll(
                                Arrays.asList(nodes).subList(1, nodes.length));
                        }
                    }
                }
            }
        }
        return dependedEngineList;
    }

    /**
     * Builds each listed engine from the Bundle and keeps only those whose name was set, so names
     * with no String entry are dropped; a repeated name replaces its earlier map entry.
     */
    private static HashMap<String, EngineInfo> getDependency(
            Bundle bundle, List<String> dependedEngineList) {
        HashMap<String, EngineInfo> engineMap = new HashMap<>();
        for (String dependedEngine : dependedEngineList) {
            EngineInfo engineInfo = new EngineInfo(bundle, dependedEngine);
            if (engineInfo.getEngineName() != null) {
                engineMap.put(dependedEngine, engineInfo);
            }
        }

        return engineMap;
    }

    /**
     * Same rule as getVersion, applied to the 'resourcePath' segment.
     */
    private static String getModelPath(String[] studioBundleValue) {
        for (String s : studioBundleValue) {
            if (s.contains("resourcePath")) {
                String[] path = s.split(":");
                if (path.length == LENGTH_LIMIT) {
                    return path[1];
                }
            }
        }
        return null;
    }

    public String getEngineName() {
        return engineName;
    }

    public String getVersionName() {
        return versionName;
    }

    public HashMap<String, EngineInfo> getDependency() {
        return dependency;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    // / Set width and height of pictures.
    public void setPicSize(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    // / Get height of pictures.
    public int getHeigth() {
        return mHeight;
    }

    // / Get width of pictures.
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: height, width, version, then name, version name,
        // resource path, dependency and features.
        dest.writeInt(this.mHeight);
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mVersion);
        dest.writeString(this.engineName);
        dest.writeString(this.versionName);
        dest.writeString(this.resourcePath);
        // writeMap writes each nested EngineInfo as a Parcelable value, and readHashMap in the
        // Parcel constructor reads it back.
        dest.writeMap(this.dependency);
        dest.writeStringList(this.features);
    }

    // / Getter of model version.
    public int getVersion() {
        return mVersion;
    }

    // / Setter of model version.
    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }

    public static final Creator<EngineInfo> CREATOR =
            new Creator<EngineInfo>() {
                @Override
                public EngineInfo createFromParcel(Parcel in) {
                    return new EngineInfo(in);
                }

                @Override
                public EngineInfo[] newArray(int size) {
                    return new EngineInfo[size];
                }
            };
}
