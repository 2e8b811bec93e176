/*
 * Translates between data-provider or app package names and the names used for data clearing and
 * for search indexes, using three stateless switch tables over the constants below.
 * getIndexNameByPkgName folds several packages into one index name, and getPkgNameByIndexName maps
 * back, so some entries round-trip: MMS gives the index name SMS, and that name maps back to MMS.
 * A name missing from a table passes through unchanged, so callers cannot tell an unmapped name
 * from a mapped identity.
 */
package com.hihonor.searchservice.server.util;

import com.hihonor.smartsearch.dev.util.TextUtils;

public class PkgNameUtils {
    private static final String TAG = "PkgNameUtils";

    public static final String LAUNCHER = "com.hihonor.android.launcher";
    public static final String CONTACTS = "com.android.providers.contacts";
    public static final String HIHONOR_CONTACT = "com.hihonor.contacts";
    public static final String MMS = "com.android.providers.telephony";
    public static final String SMS = "com.hihonor.mms";

    public static final String HIHONOR_CALENDAR = "com.hihonor.calendar";
    public static final String HOLIDAY = "com.hihonor.calendar.holiday";
    public static final String CALENDAR = "com.android.providers.calendar";

    public static final String SEARCHSERVICE_ETS = "com.hihonor.searchservice.test";
    public static final String KIT_TEST = "com.example.searchservicekitsimple";
    public static final String SYSTEM_MANAGER = "com.hihonor.systemmanager";
    public static final String SEARCHSERVICE = "com.hihonor.searchservice";
    public static final String AI_PLUGIN_ENGINE = "com.hihonor.aipluginengine";
    public static final String EMAIL = "com.hihonor.email";
    public static final String HONOR_SEARCH = "com.hihonor.search";
    public static final String COLLECT_CENTER = "com.hihonor.collectcenter";
    public static final String MEDIA_PROCESSOR = "com.hihonor.mediaprocessor";
    public static final String SETTING = "com.android.settings";
    public static final String FILE_MANAGER = "com.hihonor.filemanager";
    public static final String NOTEPAD = "com.hihonor.notepad";
    public static final String GALLERY = "com.hihonor.photos";

    private PkgNameUtils() {
    }

    /**
     * Returns the package whose data should be cleared for pkgName. CONTACTS, MMS and CALENDAR are
     * redirected to their app counterparts. SMS and HIHONOR_CONTACT themselves yield the empty
     * string, as do null and empty input.
     */
    public static String getDataClearPkgName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }
        switch (pkgName) {
            case CONTACTS:
                return HIHONOR_CONTACT;
            case MMS:
                return SMS;
            case CALENDAR:
                return HIHONOR_CALENDAR;
            case SMS:
            case HIHONOR_CONTACT:
                return "";
            default:
                return pkgName;
        }
    }

    /**
     * indexName must not be null, because a switch on a null String throws NullPointerException.
     * Several index names collapse onto one package: the three literals in the grouped case below
     * all give SEARCHSERVICE. A result alone therefore cannot say which index name produced it.
     */
    public static String getPkgNameByIndexName(String indexName) {
        switch (indexName) {
            case "com.hihonor.calendar":
                return CALENDAR;
            case "com.hihonor.email":
                return EMAIL;
            case "com.hihonor.searchservice.file":
            case "com.hihonor.searchservice.appservice":
            case "com.hihonor.android.recovery_apps":
                return SEARCHSERVICE;
            case "com.hihonor.mms":
                return MMS;
            case "com.hihonor.photos.senstive":
                return GALLERY;
            case "com.hihonor.contacts":
                return CONTACTS;
            case "com.android.settings":
                return SETTING;
            case "com.hihonor.aipluginengine.risk.base":
            case "com.hihonor.aipluginengine.risk.YOYO-assistant":
            case "com.hihonor.aipluginengine.risk.hncalendar":
                return AI_PLUGIN_ENGINE;
            default:
                return indexName;
        }
    }

    /**
     * Null or empty input gives the empty string. MMS and SMS both give SMS, and CALENDAR and
     * HOLIDAY both give HIHONOR_CALENDAR. HOLIDAY therefore does not round-trip: its index name
     * maps back to CALENDAR.
     */
    public static String getIndexNameByPkgName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }
        switch (pkgName) {
            case MMS:
            case SMS:
                return SMS;
            case CALENDAR:
            case HOLIDAY:
                return HIHONOR_CALENDAR;
            case EMAIL:
                return EMAIL;
            case CONTACTS:
                return HIHONOR_CONTACT;
            case LAUNCHER:
                return LAUNCHER;
            case SETTING:
                return SETTING;
            default:
                return pkgName;
        }
    }

}
