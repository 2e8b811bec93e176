/*
 * Gson target for the URL config: a map of service URLs keyed by group id plus gateway suffix, and
 * a list of groups that each name their country or area codes. getUrlByLocale reads the device
 * region from a system property, finds the first group containing it, and looks up that group's id
 * joined with the suffix. Every failure path returns an empty string instead of null.
 */
package com.hihonor.intellianalytics.unifiedaccess.url;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.properties.SystemPropertiesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * url配置文件映射类
 *
 */
public class UrlConfig {
    private static final String EMPTY_STRING = "";
    @SerializedName("serviceUrl")
    private Map<String, String> serviceUrl;

    @SerializedName("countryOrAreaGroups")
    private List<CountryInfo> countryOrAreaGroups;

    private static final String LOG_TAG = "UrlConfig";

    /**
     * These defaults let JSON without these keys still parse to empty collections; an explicit
     * JSON null can still replace them, which the null checks below handle.
     */
    public UrlConfig() {
        serviceUrl = new HashMap<>();
        countryOrAreaGroups = new ArrayList<>();
    }

    /**
     * 获取url
     *
     * @param tailOfGateWay 网关标识后缀
     * @return 网关地址
     */
    public String getUrlByLocale(String tailOfGateWay) {
        List<CountryInfo> groups = this.countryOrAreaGroups;
        if (groups == null || groups.isEmpty()) {
            RunLog.e(LOG_TAG, "countryOrAreaGroups is empty from assets");
            return EMPTY_STRING;
        }
        String countryCode = getProductLocale();
        if (TextUtils.isEmpty(countryCode)) {
            RunLog.e(LOG_TAG, "countryCode should not be empty");
            return EMPTY_STRING;
        }
        // Codes are matched in upper case, so a region of "ab" matches a group listing "AB".
        String finalCountryCode = countryCode.toUpperCase(Locale.ENGLISH);
        // Groups are checked in list order, so a code listed in two groups resolves to the earlier
        // one.
        Optional<CountryInfo> countryInfo = this.countryOrAreaGroups.stream()
                .filter(info -> info.getCountriesOrAreas().contains(finalCountryCode))
                .findFirst();
        if (serviceUrl == null || serviceUrl.isEmpty() || !countryInfo.isPresent()) {
            RunLog.e(LOG_TAG, "serviceUrl map is empty or no country: " + countryCode);
            return EMPTY_STRING;
        }
        RunLog.i(LOG_TAG, "id of country code: " + countryCode + " is: " + countryInfo.get().getId());
        // E.g. region "AB" in a group with id "g1" and suffix "_voice" reads key "g1_voice"; a
        // missing key gives an empty string.
        String url = serviceUrl.get(countryInfo.get().getId() + tailOfGateWay);
        return url != null ? url : EMPTY_STRING;
    }

    private String getProductLocale() {
        return SystemPropertiesUtils.getProp("ro.product.locale.region", EMPTY_STRING);
    }

    /**
     * url配置文件中分组的类
     */
    private static class CountryInfo {
        /**
         * 分组的id
         */
        @SerializedName("id")
        private String id;

        /**
         * 添加到组中的国家或地区
         */
        @SerializedName("countriesOrAreas")
        private Set<String> countriesOrAreas;

        public String getId() {
            return id == null ? EMPTY_STRING : id;
        }

        public Set<String> getCountriesOrAreas() {
            // An empty or missing set becomes a fresh empty set, so the filter in getUrlByLocale
            // never sees null.
            return countriesOrAreas == null || countriesOrAreas.isEmpty()
                    ? new HashSet<>() : countriesOrAreas;
        }

    }
}
