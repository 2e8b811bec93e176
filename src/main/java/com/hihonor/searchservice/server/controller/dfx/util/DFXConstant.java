/*
 * Gathers string keys, package names and counts shared by the DFX reporting code. They cover floor
 * action names, package names of apps that provide search content, report and module-timing keys,
 * the index record preference name and operation labels, user profile and NLU keys, and
 * query-understanding item keys in a nested interface.
 */
package com.hihonor.searchservice.server.controller.dfx.util;

/**
 * As interface fields, these are implicitly public static final and are read as DFXConstant.NAME.
 */
public interface DFXConstant {
    String INDEX_READER_STATUS = "indexReaderStatus";
    String EXPOSURE_ACTION = "floorExposure";
    String OPERATION_ACTION = "floorOperation";
    String OPERATION_CLICK = "click";
    String OPERATION_EXPO = "expo";
    /**
     * GlobalSearchStatus compares the operated status case-insensitively against this value; any
     * other value is recorded as collapsed.
     */
    String FLOOR_EXPAND = "1";

    String HIHONOR_GALLERY_PKG = "com.hihonor.photos";
    String ANDROID_GALLERY_PKG = "com.android.gallery3d";
    String SEARCHSERVICE_SUGGEST_PKG_NAME = "com.hihonor.searchservice.file";
    String HIHONOR_CALENDAR_PKG_NAME = "com.hihonor.calendar";
    String CALENDAR_SUGGEST_PKG_NAME = "com.android.providers.calendar";
    String HIHONOR_CONTACTS_PKG_NAME = "com.hihonor.contacts";
    String CONTACTS_SUGGEST_PKG_NAME = "com.android.providers.contacts";
    String NOTEPAD_SUGGEST_PKG_NAME = "com.hihonor.notepad";
    String SYSTEMMANAGER_SUGGEST_PKG_NAME = "com.hihonor.systemmanager";
    String SETTINGS_SUGGEST_PKG_NAME = "com.android.settings";
    String MMS_SUGGEST_PKG_NAME = "com.hihonor.mms";
    String EMAIL_SUGGEST_PKG_NAME = "com.hihonor.email";
    String LAUNCHER_SUGGEST_PKG_NAME = "com.hihonor.android.launcher";
    String APPSERVICE_SUGGEST_PKG_NAME = "com.hihonor.searchservice.appservice";
    String RECOVER_PKG_NAME = "com.hihonor.android.recovery_apps";
    /**
     * Default display count of 3, with a gallery count of 5.
     */
    int DEFAULT_DISPLAY_COUNT = 3;
    int GALLERY_DEFAULT_DISPLAY_COUNT = 5;

    String REPORT_INTERFACE_FAIL = "interfaceCallFail";
    String REPORT_MODULE_TIME = "moduleTime";
    String SEMANTIC_SEARCH = "semanticSearch";
    String REPORT_ERROR_CODE = "errorCode";
    String QU_TIME = "QU";
    String RECALL_TIME = "recall";
    String RESCORE_TIME = "rescore";


    /**
     * Preference store name and item key for index records, followed by the operation names and
     * content type used with them.
     */
    String INDEX_SP_NAME = "index_dfx_sp";
    String ITEM_INDEX_KEY = "item_index_record";
    String INSERT_INDEX_NAME = "insert";
    String DELETE_INDEX_NAME = "delete";
    String UPDATE_INDEX_NAME = "update";
    String UPDATE_PART_INDEX_NAME = "updatePart";
    String MIGRATED_INDEX_NAME = "migrated";
    String CONTENT_TYPE_SQL_DB = "SqlDBIndexContent";
    String MIGRATED_INDEX_VERSION_NAME = "migratedIndex";

    String USERTPROFILE = "userProfile";
    String NLU = "nlu";

    // userProfile status key
    String TIME_RECORDER = "timeRecord";
    String CLIP = "clip";
    String NLU_COST = "nlu_costTime";
    String NLU_ERROR_CODE = "nlu_errorCode";
    String NLU_EXCEPTION_MESSAGE = "nlu_errorMessage";

    /**
     *  key of query understand item
     */
    interface QueryUnderstand {
        String TOKEN = "token";
        String TIME = "time";
        String PEOPLE = "people";
        String ADDRESS = "address";
        String KEYWORD = "keyword";
        String QUERY_PREPARE = "queryPrepare";
        String PEOPLE_EXTEND = "peopleExtend";
        String ADDRESS_ENTEND = "addressEntend";
        String TIME_EXTEND = "timeExtend";
        String SYNONYM = "synonym";
    }
}
