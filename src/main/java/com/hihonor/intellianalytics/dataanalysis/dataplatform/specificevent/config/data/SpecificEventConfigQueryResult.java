/*
 * Holds what the content provider returns for a config query: a result code, the version of the
 * config, and the limit data itself, all as a Parcelable. The manager treats one code as meaning
 * nothing changed, in which case it keeps its stored limits.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 特定事件配置查询结果
 */
public class SpecificEventConfigQueryResult implements Parcelable {
    private String code;
    private String configVersion;
    private SpecificEventConfig specificEventConfig;

    /**
     * 特定事件配置查询结果
     *
     * @param code                code
     * @param configVersion       configVersion
     * @param specificEventConfig 特定事件配置
     */
    public SpecificEventConfigQueryResult(String code, String configVersion,
        SpecificEventConfig specificEventConfig) {
        this.code = code;
        this.configVersion = configVersion;
        this.specificEventConfig = specificEventConfig;
    }

    protected SpecificEventConfigQueryResult(Parcel in) {
        // The fields are read in the same order writeToParcel writes them (code, version, nested
        // config); changing one side alone would misread the parcel.
        code = in.readString();
        configVersion = in.readString();
        specificEventConfig = in.readParcelable(SpecificEventConfig.class.getClassLoader());
    }

    public static final Creator<SpecificEventConfigQueryResult> CREATOR =
        new Creator<SpecificEventConfigQueryResult>() {
        @Override
        public SpecificEventConfigQueryResult createFromParcel(Parcel in) {
            return new SpecificEventConfigQueryResult(in);
        }

        @Override
        public SpecificEventConfigQueryResult[] newArray(int size) {
            return new SpecificEventConfigQueryResult[size];
        }
    };

    /**
     * Compared with CONFIG_NOT_UPDATE_CODE by the manager, and a null code counts as a change.
     */
    public String getCode() {
        return code;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public SpecificEventConfig getSpecificEventConfig() {
        return specificEventConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(configVersion);
        dest.writeParcelable(specificEventConfig, flags);
    }
}
