/*
 * Holds shared constants for the NLU SDK: the package and action of the engine service, sizes and
 * limits, request types, JSON key names and error codes. An enum pairs each of two engine services
 * with a type number, package and service name. The private constructor keeps the class from being
 * instantiated, so its members are reached only statically.
 */
package com.hihonor.voicekit.nlu;

/**
 * Constants of nlu.
 *
 */
public class NluConstants {
    /**
     * app and engine package name.
     */
    public static final String BIND_NLP_SERVICE_PACKAGE = "com.hihonor.voiceengine";

    /**
     * app and engine action.
     */
    public static final String BIND_NLP_SERVICE_ACTION = "com.hihonor.voiceengine.plugin.NlpPluginService";

    public static final int DEFUTE_MAP_SIZE = 16;

    public static final int DEFUTE_LIST_SIZE = 10;

    public static final int DEFUTE_BUFFER_SIZE = 16;

    public static final int WAIT_TIME = 10000;

    public static final String INVALID_STRING = "";

    public static final String NLU_SDK_VERSION = "1.2.3";

    public static final String NLU_SDK_VERSION_KEY = "nlu-sdk-version";

    public static final int HOT_WORDS_MAX_COUNT = 10000;

    public static final int HOT_WORDS_MAX_LENGTH = 20;

    /**
     * local request.
     */
    public static final int REQUEST_TYPE_LOCAL = 0;

    /**
     * cloud request.
     */
    public static final int REQUEST_TYPE_CLOUD = 1;

    /**
     * local & cloud request.
     */
    public static final int REQUEST_TYPE_CLOUD_LOCAL = 2;

    /**
     * Key names for request fields; NLP_REQ_TYPE and NLP_REQ_MODULETYPE share the value "type", so
     * both name the same key.
     */
    public static final String NLP_REQ_TEXT = "text";
    public static final String NLP_REQ_TYPE = "type";
    public static final String NLP_REQ_MODULE = "module";
    public static final String NLP_REQ_CATEGORY = "category";
    public static final String NLP_REQ_MODULEPOLICY = "modulePolicy";
    public static final String NLP_REQ_NUMBER = "number";
    public static final String NLP_REQ_TIMESTAMP = "timestamp";
    public static final String NLP_REQ_ISSENDER = "isSender";
    public static final String NLP_REQ_MODULETYPE = "type";

    /**
     * JSON key names for word entries, held together with their tag key.
     */
    public static final String JSON_WORD_LABEL = "word";
    public static final String JSON_POS_LABEL = "pos";
    public static final String JSON_WORDS_LABEL = "words";
    public static final String JSON_TAG_LABEL = "tag";

    /**
     * TYPE_WORDS_HIGHT is a long set to Long.MAX_VALUE, while the other two word types are the
     * ints 1 and 0.
     */
    public static final long TYPE_WORDS_HIGHT = Long.MAX_VALUE;
    public static final int TYPE_WORDS_MIXED = 1;
    public static final int TYPE_WORDS_LOW = 0;

    /**
     * Result codes 0, 1, 2 and 4, with CODE and MESSAGE as the key names for a code and its text.
     */
    public static class ErrorCode {
        // result is success.
        public static final int SUCCESS_RESULT = 0;
        // system is busy.
        public static final int SYSTEM_BUSY = 1;
        // invalid params.
        public static final int INVALID_PARAM = 2;
        // system error.
        public static final int SYSTEM_ERROR = 4;

        public static final String CODE = "code";
        public static final String MESSAGE = "message";
    }

    /**
     * enum engine type and info.
     */
    public enum EngineType {
        /**
         * voice engine.
         */
        VOICE_ENGINE(0, BIND_NLP_SERVICE_PACKAGE, BIND_NLP_SERVICE_ACTION),

        /**
         * ai enginie.
         */
        AI_PLUGIN_ENGINE(1, "com.hihonor.aipluginengine", "com.hihonor.aipluginengine.plugin.PluginService");

        /**
         * These fields have setters, and each enum constant is a single shared instance, so a
         * setter call changes the value for every user of that constant in the process.
         */
        private int type;

        private String packageName;

        private String serviceName;

        /**
         * VOICE_ENGINE takes its package and action from the BIND_NLP_SERVICE constants above, so
         * editing those constants changes it as well.
         */
        EngineType(int type, String packageName, String serviceName) {
            this.type = type;
            this.packageName = packageName;
            this.serviceName = serviceName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }
    }

    private NluConstants() {
    }
}
