/*
 * Gathers shared constants: request and response key names, request type strings, relative service
 * paths, string error codes, image size and compression limits, and small integer literals. Every
 * field is a static final primitive or String, so the compiler inlines each value into the classes
 * that use it. Those classes must therefore be recompiled after a value here changes.
 */
package com.hihonor.mcs.intelligence.visionkit.data.multimodalunderstand;

/**
 * MMUnderstandConstant
 */
public class MMUnderstandConstant {
    /**
     * 产品端业务名称
     */
    public static final String BUSINESS_NAME = "Byside";

    public static final float DEFAULT_SCALE = 1.0f;

    public static final int NUM_ZERO = 0;

    public static final int NUM_ONE = 1;

    public static final int NUM_TWO = 2;

    public static final int NUM_THREE = 3;

    public static final int NUM_FOUR = 4;

    public static final int NUM_FIVE = 5;

    public static final String INVALID_ADDRESS = "Invalid";

    public static final String FUZZY_ADDRESS = "Fuzzy";

    public static final String NOTHING = "无";

    public static final String RESPONSE_DATA = "data";

    public static final String RESPONSE_CODE = "code";

    public static final String ADDRESS_KEY = "address";

    public static final String LOCATION_TYPE = "location";

    public static final String OTHER_LOCATION_TYPE = "otherLocation";

    public static final String DST_TYPE_KEY = "dstType";

    public static final String MULTIMODAL_REQUEST_TYPE = "yoyobyside";

    /**
     * Shares its text with ADDRESS_KEY but is a separate constant, so changing one leaves the
     * other as it is.
     */
    public static final String ADDRESS_REQUEST_TYPE = "address";

    public static final String TYPE_KEY = "type";

    public static final String EXTEND = "extend";

    public static final String TEXT_KEY = "text";

    public static final String NAME_KEY = "name";

    public static final String CORE_LOCATION = "coreLocation";

    public static final int SHORT_EDGE_MIN = 256;

    public static final int SEGMENT_EDGE_MIN = 320;

    public static final int DEFAULT_SCALE_LENGTH = 960;

    public static final String MAIN_THREAD_ERROR_MESSAGE = "don't call vision api in main thread";

    public static final int DEFUALT_CODE = -1;

    /**
     * Held as a String rather than an int, so a caller that needs a number has to parse it.
     */
    public static final String LANGUAGE_CONN_TIME = "3000";

    public static final int YAW_MAX = 100;

    public static final int PITCH_MAX = 100;

    public static final int ROLL_MAX = 150;

    /**
     * The network error codes are Strings, so callers must compare them with equals rather than
     * ==.
     */
    public static final String NETWORK_PARAMETER_INVALID = "101114001001";

    public static final String NETWORK_MODEL_RUN_ERROR = "101114001003";

    public static final String NETWORK_MICROSERVICE_EXCEPTION = "101114001004";

    public static final String NETWORK_IMAGE_FORMAT_ERROR = "101114001019";

    public static final String NETWORK_IMAGE_TOO_LARGE = "101114001018";

    public static final String NETWORK_IMAGE_SENSITIVE_ERROR = "101114001026";

    public static final String NETWORK_UNKNOWN_ERROR = "101114001024";

    public static final int BITMAP_COMPRESS_DEFAULT_QUALITY = 95;

    /**
     * 1024 * 1024 * 2 evaluates to 2,097,152.
     */
    public static final int MAX_FILE_SIZE = 1024 * 1024 * 2;

    /**
     * Lies below the default quality of 95, leaving the range 95 down to 90 between the two
     * constants.
     */
    public static final int BITMAP_COMPRESS_MIN_QUALITY = 90;

    /**
     * The service paths carry no scheme or host, only the part beginning with a slash.
     */
    public static final String MULTIMODAL_QUERY_PATH =
            "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/query/multimodal";

    public static final String YOYO_PATH = "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/yoyo";

    public static final String YOYOBYSIDE_PATH =
            "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/yoyobyside";

    public static final String ADDRESS_QUERY_PATH =
            "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/query/address";

    public static final String TEMP_FILE_SUFFIX = ".jpg";

    public static final String YOYOBYSIDE_IMAGE_DIR = "yoyobyside";

    public static final int GET_FACE_DETECT_TIMEOUT = 1000;
}
