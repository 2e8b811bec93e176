/*
 * Holds values shared by the NLU client: result codes, request and JSON key names, the component
 * and binder name used to bind the engine, hot-word limits and request-type selectors. Only static
 * members are declared, and the private constructor blocks instances.
 */
package com.hihonor.voicekit.nlu.analyzer;

public class NluConstants {

    /**
     * 错误代码.
     */
    public static class ErrorCode {
        /**
         * code字段
         */
        public static final String CODE = "code";
        /**
         * message字段
         */
        public static final String MESSAGE = "message";
        /**
         * 请求成功.
         */
        public static final int SUCCESS_RESULT = 0;
        /**
         * 系统繁忙，请稍后再试.
         */
        public static final int SYSTEM_BUSY = 1;
        /**
         * 请求参数错误.
         */
        public static final int INVALID_PARAM = 2;
        /**
         * 系统错误.
         */
        public static final int SYSTEM_ERROR = 4;
    }

    public static final String NLP_REQ_TEXT = "text";

    public static final String NLP_REQ_CATEGORY = "category";

    public static final String NLP_REQ_ISSENDER = "isSender";

    public static final String NLP_REQ_NUMBER = "number";

    public static final String NLP_REQ_TIMESTAMP = "timestamp";

    /**
     * NLP_REQ_MODULETYPE and NLP_REQ_TYPE are both "type", so a map filled with both keeps only
     * the value put last.
     */
    public static final String NLP_REQ_MODULETYPE = "type";

    public static final String INVALID_STRING = "";

    /**
     * NluAnalyzerServiceClientManager uses this as the package, and BIND_NLP_SERVICE_ACTION as the
     * class name, of the explicit ComponentName it binds.
     */
    public static final String BIND_NLP_SERVICE_PACKAGE = "com.hihonor.voiceengine";

    public static final String BIND_NLP_SERVICE_ACTION = "com.hihonor.voiceengine.plugin.PluginService";

    /**
     * Passed to getSplitBinderByEngineName to fetch the NLU binder from the plugin host binder.
     */
    public static final String BINDER_NAME = "central_control_nlu_binder";

    public static final String NLP_REQ_TYPE = "type";

    public static final String NLP_REQ_MODULE = "module";

    public static final String NLP_REQ_MODULEPOLICY = "modulePolicy";

    public static final String JSON_TAG_LABEL = "tag";

    public static final String JSON_WORDS_LABEL = "words";

    public static final String JSON_WORD_LABEL = "word";

    public static final String JSON_POS_LABEL = "pos";

    public static final String NLU_SDK_VERSION = "1.2.3";

    public static final String NLU_SDK_VERSION_KEY = "nlu-sdk-version";

    public static final int DEFUTE_LIST_SIZE = 10;

    public static final int DEFUTE_BUFFER_SIZE = 16;

    public static final int DEFUTE_MAP_SIZE = 16;

    /**
     * 热词个数上限
     */
    public static final int HOT_WORDS_MAX_COUNT = 10000;

    /**
     * 热词长度上限
     */
    public static final int HOT_WORDS_MAX_LENGTH = 20;

    /**
     * 热词仅支持离线模型.
     */
    public static final int TYPE_WORDS_LOW = 0;

    /**
     * 热词支持离线和混合模型.
     */
    public static final int TYPE_WORDS_MIXED = 1;

    /**
     * 热词仅支持云侧，不支持离线和混合模型.
     */
    public static final long TYPE_WORDS_HIGHT = Long.MAX_VALUE;

    /**
     * 默认只使用离线模型.
     */
    public static final int REQUEST_TYPE_LOCAL = 0;

    /**
     * 默认只使用云侧模型.
     */
    public static final int REQUEST_TYPE_CLOUD = 1;

    /**
     * 默认使用云侧，云侧没有结果再使用离线.
     */
    public static final int REQUEST_TYPE_CLOUD_LOCAL = 2;

    public static final int WAIT_TIME = 10 * 1000;

    private NluConstants()
    {
    }
}
