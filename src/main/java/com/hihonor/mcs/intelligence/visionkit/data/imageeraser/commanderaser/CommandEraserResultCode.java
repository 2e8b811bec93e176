/*
 * Defines the integer result codes reported for command image erasing and three methods that map
 * codes from other layers onto them. convertCloudErrorCode maps the string error codes of the
 * cloud service, held in CloudErrorCode, to local ints. convertCloudSdkCode maps status codes of
 * the cloud access SDK, held in IntelligentAccessCode. convertVisionEngineCode maps raw vision
 * engine codes. Unmatched cloud strings become CLOUD_ERROR, unmatched SDK codes become
 * CLOUD_SDK_ERROR, and unmatched engine codes pass through unchanged.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser;

/**
 * class CommandEraserResultCode
 */
public class CommandEraserResultCode {
    /**
     * The class holds only static constants and static methods, so the private constructor keeps
     * it from being instantiated.
     */
    private CommandEraserResultCode() {
    }

    /**
     * 服务器处理失败
     */
    public static final int SERVER_PROCESS_FAILED = 1002;

    /**
     * upload file exception
     */
    public static final int UPLOAD_FILE_FAILED = 2007;

    /**
     * microserver exception
     */
    public static final int MICRO_SERVER_INTERNAL_EXCEPTION = 1004;

    /**
     * model服务异常
     */
    public static final int MODEL_SERVER_PROCESS_FAILED = 1003;

    /**
     * 外部API请求失败
     */
    public static final int EXTERNAL_REQUEST_FAILED = 1005;

    /**
     * 图片文件不存在或者异常
     */
    public static final int FILE_INVALID_ERROR = 1008;

    /**
     * token expire
     */
    public static final int TOKEN_EXPIRE = 2006;

    /**
     * 服务端内部异常
     */
    public static final int SERVER_INNER_ERROR = 1016;

    /**
     * 鉴权失败
     */
    public static final int AUTH_SIGN_FAILED = 1017;

    /**
     * 图片过大
     */
    public static final int FILE_TOO_LARGE = 1018;

    /**
     * 图片不存在或者读取异常
     */
    public static final int PASS_BY_NOT_EXIST = 1019;

    /**
     * 服务端返回错误码解析
     */
    public static int convertCloudErrorCode(String errorCode) {
        // A switch on a String compares with equals, and a null errorCode throws
        // NullPointerException, so callers must pass a non-null code.
        switch (errorCode) {
            // Each label names a nested CloudErrorCode string, while the unqualified name it
            // returns resolves to the outer int constant of the same name; for example,
            // CloudErrorCode.INPUT_PARAMETER_INVALID becomes 1001.
            case CloudErrorCode.INPUT_PARAMETER_INVALID:
                return INPUT_PARAMETER_INVALID;
            case CloudErrorCode.SERVER_PROCESS_FAILED:
                return SERVER_PROCESS_FAILED;
            case CloudErrorCode.MODEL_SERVER_PROCESS_FAILED:
                return MODEL_SERVER_PROCESS_FAILED;
            case CloudErrorCode.MICRO_SERVER_INTERNAL_EXCEPTION:
                return MICRO_SERVER_INTERNAL_EXCEPTION;
            case CloudErrorCode.EXTERNAL_REQUEST_FAILED:
                return EXTERNAL_REQUEST_FAILED;
            case CloudErrorCode.TIME_OUT_IMAGE_IDENTIFY:
                return TIME_OUT_IMAGE_IDENTIFY;
            case CloudErrorCode.CLIENT_CONTEXT_STRUCTURE_ERROR:
                return CLIENT_CONTEXT_STRUCTURE_ERROR;
            case CloudErrorCode.GOOGLE_ERASER_FAILED:
                return GOOGLE_ERASER_FAILED;
            case CloudErrorCode.FILE_INVALID_ERROR:
                return FILE_INVALID_ERROR;
            case CloudErrorCode.GEN_IMAGE_IDENTIFY_FAILED:
                return GEN_IMAGE_IDENTIFY_FAILED;
            case CloudErrorCode.BACKEND_SERVICE_ERROR:
                return BACKEND_SERVICE_ERROR;
            // For example, the cloud MAX_ERASER_LIMITED string becomes 1012 and the cloud
            // PASS_BY_NOT_EXIST string below becomes 1019.
            case CloudErrorCode.MAX_ERASER_LIMITED:
                return MAX_ERASER_LIMITED;
            case CloudErrorCode.SERVER_INNER_ERROR:
                return SERVER_INNER_ERROR;
            case CloudErrorCode.TOO_MANY_REQUESTS:
                return TOO_MANY_REQUESTS;
            case CloudErrorCode.AUTH_SIGN_FAILED:
                return AUTH_SIGN_FAILED;
            case CloudErrorCode.FILE_TOO_LARGE:
                return FILE_TOO_LARGE;
            case CloudErrorCode.PASS_BY_NOT_EXIST:
                return PASS_BY_NOT_EXIST;
            default:
                // Any string not listed becomes CLOUD_ERROR (1013); the original cloud code is
                // lost unless the caller logs it before converting.
                return CLOUD_ERROR;
        }
    }

    /**
     * 云侧SDK返回码解析
     */
    public static int convertCloudSdkCode(int code) {
        // Case labels must be compile-time constants, which is why RESULT_SUCCESS and the
        // IntelligentAccessCode values are static final literals; a forward reference to
        // RESULT_SUCCESS is allowed inside a method body.
        switch (code) {
            // A code of 0 is returned as RESULT_SUCCESS, which is also 0.
            case RESULT_SUCCESS:
                return RESULT_SUCCESS;
            case IntelligentAccessCode.REQUEST_FAILED:
                return CLOUD_SDK_REQUEST_FAILED;
            // Network failures during a request and during authentication both become
            // INTERNET_STATE_ERROR (2004), so callers cannot tell the two apart afterwards.
            case IntelligentAccessCode.INTERNET_STATE_ERROR:
            case IntelligentAccessCode.AUTH_INTERNET_STATE_ERROR:
                return INTERNET_STATE_ERROR;
            // These four codes all become INTELLIGENT_ACCESS_SERVICE_PERMISSION_LACK (2005); for
            // example, 400001 and 400004 give the same result.
            case IntelligentAccessCode.AUTH_FAILED:
            case IntelligentAccessCode.UN_INIT:
            case IntelligentAccessCode.AUTH_VALUE_INVALID:
            case IntelligentAccessCode.AUTH_CERTIFICATE_CHAIN_INVALID:
                return INTELLIGENT_ACCESS_SERVICE_PERMISSION_LACK;
            default:
                // Any other SDK code becomes CLOUD_SDK_ERROR (2021); for example, 300002 yields
                // 2011 but an unlisted 300001 yields 2021.
                return CLOUD_SDK_ERROR;
        }
    }

    /**
     * 视觉引擎返回码解析，未识别的返回码原样返回
     */
    public static int convertVisionEngineCode(int code) {
        // Engine codes are matched as literals: 0 becomes RESULT_SUCCESS, 200 becomes
        // CLIENT_EXCEPTION (2013), and 102 becomes CLIENT_TIMEOUT, whose value 2011 equals
        // CLOUD_SDK_REQUEST_FAILED, so the int alone does not say which path produced it.
        switch (code) {
            case 0:
                return RESULT_SUCCESS;
            case 200:
                return CLIENT_EXCEPTION;
            case 102:
                return CLIENT_TIMEOUT;
            // The four codes -1, 101, 103 and 500 all collapse to PLUGIN_INTERNAL_EXCEPTION
            // (2003).
            case -1:
            case 101:
            case 103:
            case 500:
                return PLUGIN_INTERNAL_EXCEPTION;
            default:
                // Unlisted codes are returned unchanged; for example, 404 comes back as 404 rather
                // than as one of this class's constants.
                return code;
        }
    }

    /**
     * Holds the cloud error strings that serve as case labels in convertCloudErrorCode, so they
     * must stay compile-time constants and stay distinct, or that switch will not compile. Each
     * string here has a matching case there.
     */
    class CloudErrorCode {
        private CloudErrorCode() {
        }

        /**
         * Each string maps to the outer int constant of the same name, so renaming one side
         * without the other breaks the switch.
         */
        public static final String INPUT_PARAMETER_INVALID = "101114001001";
        public static final String SERVER_PROCESS_FAILED = "101114001002";
        public static final String MODEL_SERVER_PROCESS_FAILED = "101114001003";
        public static final String MICRO_SERVER_INTERNAL_EXCEPTION = "101114001004";
        public static final String EXTERNAL_REQUEST_FAILED = "101114001005";
        public static final String TIME_OUT_IMAGE_IDENTIFY = "101114001011";
        public static final String CLIENT_CONTEXT_STRUCTURE_ERROR = "101114001012";
        public static final String FILE_INVALID_ERROR = "101114001013";
        public static final String GEN_IMAGE_IDENTIFY_FAILED = "101114001014";
        public static final String BACKEND_SERVICE_ERROR = "101103100102";
        public static final String MAX_ERASER_LIMITED = "101114001020";
        public static final String GOOGLE_ERASER_FAILED = "101114001021";
        public static final String TOO_MANY_REQUESTS = "101114001022";
        public static final String SERVER_INNER_ERROR = "101103100104";
        public static final String AUTH_SIGN_FAILED = "101114001007";
        public static final String FILE_TOO_LARGE = "101114001023";
        public static final String PASS_BY_NOT_EXIST = "101114001035";
    }

    /**
     * 云侧SDK鉴权失败
     */
    public static final int CLOUD_SDK_AUTH_ERROR = 2022;

    /**
     * no network
     */
    public static final int INTERNET_STATE_ERROR = 2004;

    /**
     * network op over time
     */
    public static final int NETWORK_TIMEOUT = 2008;

    /**
     * cloud exception
     */
    public static final int CLOUD_SDK_ERROR = 2021;

    /**
     * cloud request failed
     */
    public static final int CLOUD_SDK_REQUEST_FAILED = 2011;

    /**
     * client params error
     */
    public static final int CLIENT_PARAMS_INVALID = 3001;

    /**
     * plugin internal params invalid
     */
    public static final int PLUGIN_INTERNAL_PARAMS_INVALID = 2009;

    /**
     * 未知异常
     */
    public static final int UNKNOWN = 1010;

    /**
     * 插件内部异常
     */
    public static final int PLUGIN_INTERNAL_EXCEPTION = 2003;

    /**
     * Holds the SDK status codes that convertCloudSdkCode switches on; all seven have a case
     * there, and adding one without a case sends it to CLOUD_SDK_ERROR.
     */
    class IntelligentAccessCode {
        // 服务请求失败
        public static final int REQUEST_FAILED = 300002;
        // 网络状态异常
        public static final int INTERNET_STATE_ERROR = 300003;
        // 鉴权失败
        public static final int AUTH_FAILED = 400000;
        // 未初始化
        public static final int UN_INIT = 400001;
        // 鉴权时网络状态异常
        public static final int AUTH_INTERNET_STATE_ERROR = 400002;
        // 鉴权参数错误
        public static final int AUTH_VALUE_INVALID = 400003;
        // credential证书链认证失败
        public static final int AUTH_CERTIFICATE_CHAIN_INVALID = 400004;

        private IntelligentAccessCode() {
        }
    }

    /**
     * 图片识别不支持处理
     */
    public static final int IDENTIFY_IMAGE_REJECT = 2001;

    /**
     * 转换结果bundle失败
     */
    public static final int COVERT_TO_RESULT_BUNDLE_FAIL = 2031;

    /**
     * 擦除图尺寸异常
     */
    public static final int MASK_SIZE_INVALID = 2002;

    /**
     * 参数错误
     */
    public static final int INPUT_PARAMETER_INVALID = 1001;

    /**
     * 鉴权失败,权限
     */
    public static final int INTELLIGENT_ACCESS_SERVICE_PERMISSION_LACK = 2005;

    /**
     * 人体分割结果为空
     */
    public static final int HUMAN_MASK_EMPTY_ERROR = 2015;

    /**
     * 擦除图编码获取图片异常
     */
    public static final int MASK_CODE_BITMAP_ERROR = 2024;

    /**
     * 识别图拿人体字节流相关异常
     */
    public static final int HUMAN_MASK_BYTES_ERROR = 2023;

    /**
     * 云侧异常
     */
    public static final int CLOUD_ERROR = 1013;

    /**
     * 系统识别平台通用异常
     */
    public static final int GEN_IMAGE_IDENTIFY_FAILED = 1009;

    /**
     * 客户端上下文结构异常
     */
    public static final int CLIENT_CONTEXT_STRUCTURE_ERROR = 1007;

    /**
     * 系统识别平台时间过长异常
     */
    public static final int TIME_OUT_IMAGE_IDENTIFY = 1006;

    /**
     * 素材图人体分割预处理参数异常
     */
    public static final int SEGMENT_PRE_INVALID = 2016;

    /**
     * Google擦除失败
     */
    public static final int GOOGLE_ERASER_FAILED = 1014;

    /**
     * 修复主体结果异常
     */
    public static final int INPAINTING_POST_INVALID = 2019;

    /**
     * 插件库加载失败
     */
    public static final int PLUGIN_LIBRARY_LOAD_FAILED = 2010;

    /**
     * 修复接口结果错误
     */
    public static final int RESULT_INVALID = 2032;

    /**
     * 客户端取消
     */
    public static final int CLIENT_CANCEL = 3002;

    /**
     * 主体编辑异常
     */
    public static final int BODY_EDIT_ERROR = 2014;

    /**
     * 修复请求主体抠图结果为空
     */
    public static final int SOLUTION_MASK_RESULT_EMPTY = 2028;

    /**
     * 获取修复结果失败
     */
    public static final int FETCH_REPAIR_FAIL = 2030;

    /**
     * 修复接口输入参数异常
     */
    public static final int INPAINTING_PRE_INVALID = 2018;

    /**
     * 内部参数异常
     */
    public static final int INTERNAL_PARAMS_ERROR = 3003;

    /**
     * 客户端超时
     */
    public static final int CLIENT_TIMEOUT = 2011;

    /**
     * 擦除已达上限
     */
    public static final int MAX_ERASER_LIMITED = 1012;

    /**
     * 抠图结果序列化异常
     */
    public static final int CLOUD_MASK_JSON_ERROR = 2025;

    /**
     * 修复结果为空
     */
    public static final int SOLUTION_REPAIR_RESULT_EMPTY = 2029;

    /**
     * 后端服务异常
     */
    public static final int BACKEND_SERVICE_ERROR = 1011;

    /**
     * 客户端异常
     */
    public static final int CLIENT_EXCEPTION = 2013;

    /**
     * 修复接口图片序列化异常
     */
    public static final int IMAGE_CODE_BITMAP_ERROR = 2026;

    /**
     * 图像擦除结果文件为空
     */
    public static final int ERASER_RESULT_BITMAP_INVALID = 3004;

    /**
     * 修复结果序列化异常
     */
    public static final int CLOUD_REPAIR_JSON_ERROR = 2027;

    /**
     * 人体分割后处理异常
     */
    public static final int SEGMENT_POST_INVALID = 2017;

    /**
     * 请求过多
     */
    public static final int TOO_MANY_REQUESTS = 1015;

    /**
     * 客户端调用无效
     */
    public static final int CLIENT_CALL_INVALID = 2020;

    /**
     * 结果成功
     */
    public static final int RESULT_SUCCESS = 0;
}
