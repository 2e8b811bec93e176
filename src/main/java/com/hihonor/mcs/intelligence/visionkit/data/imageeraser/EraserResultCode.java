/*
 * Defines the integer result codes of the eraser flow and three static translators into them. One
 * translates the cloud's string codes, one the access-service integer codes and one the
 * vision-engine integer codes. Each translator is a switch over constants from the nested holder
 * classes or over literal values, and each has a default branch, so any non-null input yields some
 * code. The class keeps no state and cannot be instantiated, so everything is reached through its
 * static members.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

/**
 * 状态码信息
 *
 */
public class EraserResultCode {
    /**
     * 成功
     */
    public static final int RESULT_SUCCESS = 0;

    /**
     * 错误码-1001，输入参数非法
     */
    public static final int INPUT_PARAMETER_INVALID = 1001;

    /**
     * 错误码-1002，服务器处理失败
     */
    public static final int SERVER_PROCESS_FAILED = 1002;

    /**
     * 错误码-1003, 模型服务器处理失败
     */
    public static final int MODEL_SERVER_PROCESS_FAILED = 1003;

    /**
     * 错误码-1004，微服务内部异常/后端服务异常
     */
    public static final int MICRO_SERVER_INTERNAL_EXCEPTION = 1004;

    /**
     * 错误码-1005，外部三方请求失败的错误
     */
    public static final int EXTERNAL_REQUEST_FAILED = 1005;

    /**
     * 错误码-1006，图片识别超时
     */
    public static final int TIME_OUT_IMAGE_IDENTIFY = 1006;

    /**
     * 错误码-1007，客户端上下文结构错误
     */
    public static final int CLIENT_CONTEXT_STRUCTURE_ERROR = 1007;

    /**
     * 错误码-1008，文件无效
     */
    public static final int FILE_INVALID_ERROR = 1008;

    /**
     * 错误码-1009，生图识别失败
     */
    public static final int GEN_IMAGE_IDENTIFY_FAILED = 1009;

    /**
     * 错误码-1010，未知错误
     */
    public static final int UNKNOWN = 1010;

    /**
     * 错误码-1011，后端服务错误
     */
    public static final int BACKEND_SERVICE_ERROR = 1011;

    /**
     * 错误码-1012，超过取图的最大限制
     */
    public static final int MAX_ERASER_LIMITED = 1012;

    /**
     * 错误码-1013，云侧异常
     */
    public static final int CLOUD_ERROR = 1013;

    /**
     * 错误码-1014，谷歌响应异常
     */
    public static final int GOOGLE_ERASER_FAILED = 1014;

    /**
     * 错误码-1015，并发请求过多
     */
    public static final int TOO_MANY_REQUESTS = 1015;

    /**
     * 错误码-1016，内部服务异常
     */
    public static final int SERVER_INNER_ERROR = 1016;

    /**
     * 错误码-1017，上传签名校验失败
     */
    public static final int AUTH_SIGN_FAILED = 1017;

    /**
     * 错误码-2001，图片识别被拒绝
     */
    public static final int IDENTIFY_IMAGE_REJECT = 2001;

    /**
     * 错误码-2002， mask太大
     */
    public static final int MASK_SIZE_INVALID = 2002;

    /**
     * 错误码-2003，客户端内部异常
     */
    public static final int PLUGIN_INTERNAL_EXCEPTION = 2003;

    /**
     * 错误码-2004，当前无网络
     */
    public static final int INTERNET_STATE_ERROR = 2004;

    /**
     * 错误码-2005，调用权限不足
     */
    public static final int INTELLIGENT_ACCESS_SERVICE_PERMISSION_LACK = 2005;

    /**
     * 错误码-2006，token已失效
     */
    public static final int TOKEN_EXPIRE = 2006;

    /**
     * 错误码-2007，上传文件失败
     */
    public static final int UPLOAD_FILE_FAILED = 2007;

    /**
     * 错误码-2008，连接服务器超时
     */
    public static final int NETWORK_TIMEOUT = 2008;

    /**
     * 错误码-2009，插件端传递参数校验失败
     */
    public static final int PLUGIN_INTERNAL_PARAMS_INVALID = 2009;

    /**
     * 错误码-2010，插件端库加载失败
     */
    public static final int PLUGIN_LIBRARY_LOAD_FAILED = 2010;

    /**
     * 错误码-2011，客户端请求超时
     */
    public static final int CLIENT_TIMEOUT = 2011;

    /**
     * 错误码-2013，客户端异常
     */
    public static final int CLIENT_EXCEPTION = 2013;

    /**
     * 错误码-2014，修身失败
     */
    public static final int BODY_EDIT_ERROR = 2014;

    /**
     * 错误码-2015，人像图为空
     */
    public static final int HUMAN_MASK_EMPTY_ERROR = 2015;

    /**
     * 错误码-2016，前处理异常
     */
    public static final int SEGMENT_PRE_INVALID = 2016;


    /**
     * 错误码-2017，后处理异常
     */
    public static final int SEGMENT_POST_INVALID = 2017;

    /**
     * 错误码-2018，前处理异常
     */
    public static final int INPAINTING_PRE_INVALID = 2018;

    /**
     * 错误码-2019，后处理异常
     */
    public static final int INPAINTING_POST_INVALID = 2019;

    /**
     * 错误码-2020，无法识别调用
     */
    public static final int CLIENT_CALL_INVALID = 2020;


    /**
     * 错误码-2021，云sdk处理失败
     */
    public static final int CLOUD_SDK_ERROR = 2021;

    /**
     * 错误码-2022，云sdk鉴权失败
     */
    public static final int CLOUD_SDK_AUTH_ERROR = 2022;

    /**
     * 错误码-2011，云sdk请求失败
     */
    public static final int CLOUD_SDK_REQUEST_FAILED = 2011;


    /**
     * 错误码-2023，端侧人像图转byte错误
     */
    public static final int HUMAN_MASK_BYTES_ERROR = 2023;

    /**
     * 错误码-2024，端侧人像图转bitmap错误
     */
    public static final int HUMAN_MASK_BITMAP_ERROR = 2024;

    /**
     * 错误码-2025. 取图掩码json异常
     */
    public static final int CLOUD_MASK_JSON_ERROR = 2025;
    /**
     * 错误码-2026. 云侧补图code转图异常
     */
    public static final int IMAGE_CODE_BITMAP_ERROR = 2026;
    /**
     * 错误码-2027. 修复结果json异常
     */
    public static final int CLOUD_REPAIR_JSON_ERROR = 2027;
    /**
     * 错误码-2028. 取图掩码json解析的data为空
     */
    public static final int SOLUTION_MASK_RESULT_EMPTY = 2028;
    /**
     * 错误码-2029. 修复结果json解析的data为空
     */
    public static final int SOLUTION_REPAIR_RESULT_EMPTY = 2029;
    /**
     * 30002，客户端侧取消
     */
    public static final int CLIENT_CANCEL = 30002;
    /**
     * 取图参数不合法
     */
    public static final int CLIENT_PARAMS_INVALID = 3001;
    /**
     * 取图返回的bitmap为空
     */
    public static final int ERASER_RESULT_BITMAP_INVALID = 30004;
    /**
     * 接口内部异常
     */
    public static final int INTERNAL_PARAMS_ERROR = 30003;

    /**
     * Private, so the class is used only through its constants and static converters.
     */
    private EraserResultCode() {
    }

    /**
     * 云服务错误码
     */
    class CloudErrorCode {
        /**
         * 错误码-1001，输入参数非法
         */
        public static final String INPUT_PARAMETER_INVALID = "101114001001";

        /**
         * 错误码-1002，服务器处理失败
         */
        public static final String SERVER_PROCESS_FAILED = "101114001002";

        /**
         * 错误码-1003, 模型服务器处理失败
         */
        public static final String MODEL_SERVER_PROCESS_FAILED = "101114001003";

        /**
         * 错误码-1004，微服务内部异常/后端服务异常
         */
        public static final String MICRO_SERVER_INTERNAL_EXCEPTION = "101114001004";

        /**
         * 错误码-1005，外部三方请求失败的错误
         */
        public static final String EXTERNAL_REQUEST_FAILED = "101114001005";

        /**
         * 错误码-1006，图片识别超时
         */
        public static final String TIME_OUT_IMAGE_IDENTIFY = "101114001011";

        /**
         * 错误码-1007，客户端上下文结构错误
         */
        public static final String CLIENT_CONTEXT_STRUCTURE_ERROR = "101114001012";

        /**
         * 错误码-1008，文件无效
         */
        public static final String FILE_INVALID_ERROR = "101114001013";

        /**
         * 错误码-1009，生图识别失败
         */
        public static final String GEN_IMAGE_IDENTIFY_FAILED = "101114001014";

        /**
         * 错误码-1012，超过取图的最大限制
         */
        public static final String MAX_ERASER_LIMITED = "101114001020";

        /**
         * 错误码 -1014，谷歌响应异常
         **/
        public static final String GOOGLE_ERASER_FAILED = "101114001021";

        /**
         * TOO_MANY_REQUESTS
         */
        public static final String TOO_MANY_REQUESTS = "101114001022";

        /**
         * SERVER_INNER_ERROR
         */
        public static final String SERVER_INNER_ERROR = "101103100104";
        /**
         * BACKEND_SERVICE_ERROR
         */
        public static final String BACKEND_SERVICE_ERROR = "101103100102";

        /**
         * AUTH_SIGN_FAILED
         */
        public static final String AUTH_SIGN_FAILED = "101114001007";

        /**
         * CloudErrorCode holds the string codes the cloud returns. Each has a same-named int
         * constant in the outer class, and convertCloudErrorCode pairs every one of them by that
         * name. Its private constructor keeps it from being instantiated.
         */
        private CloudErrorCode() {
        }
    }

    /**
     * 智能接入服务错误码
     */
    class IntelligentAccessCode {
        /**
         * 鉴权失败
         */
        public static final int AUTH_FAILED = 400000;
        /**
         * 未初始化数据
         */
        public static final int UN_INIT = 400001;
        /**
         * 当前无网
         */
        public static final int AUTH_INTERNET_STATE_ERROR = 400002;
        /**
         * 鉴权值无效
         */
        public static final int AUTH_VALUE_INVALID = 400003;
        /**
         * 证书链无效
         */
        public static final int AUTH_CERTIFICATE_CHAIN_INVALID = 400004;

        /**
         * 请求失败
         */
        public static final int REQUEST_FAILED = 300002;
        /**
         * 通信_网络无效
         */
        public static final int INTERNET_STATE_ERROR = 300003;

        /**
         * Its seven codes are the only inputs convertCloudSdkCode does not send to the default.
         * For example, 400002 and 300003 both come out as INTERNET_STATE_ERROR (2004).
         */
        private IntelligentAccessCode() {
        }
    }

    /**
     * 云侧错误码字符串转取图错误码
     *
     * @param cloudErrorCode cloudErrorCode
     * @return 取图错误码
     */
    public static int convertCloudErrorCode(String cloudErrorCode) {
        // Switching on a null String throws NullPointerException, so a null cloudErrorCode never
        // reaches the default branch.
        switch (cloudErrorCode) {
            case EraserResultCode.CloudErrorCode.INPUT_PARAMETER_INVALID:
                return EraserResultCode.INPUT_PARAMETER_INVALID;
            case EraserResultCode.CloudErrorCode.SERVER_PROCESS_FAILED:
                return EraserResultCode.SERVER_PROCESS_FAILED;
            case EraserResultCode.CloudErrorCode.MODEL_SERVER_PROCESS_FAILED:
                return EraserResultCode.MODEL_SERVER_PROCESS_FAILED;
            case EraserResultCode.CloudErrorCode.MICRO_SERVER_INTERNAL_EXCEPTION:
                return EraserResultCode.MICRO_SERVER_INTERNAL_EXCEPTION;
            case EraserResultCode.CloudErrorCode.EXTERNAL_REQUEST_FAILED:
                return EraserResultCode.EXTERNAL_REQUEST_FAILED;
            // Example: the string "101114001011" matches CloudErrorCode.TIME_OUT_IMAGE_IDENTIFY
            // and returns 1006. Matching is by whole-string equality with the constant.
            case EraserResultCode.CloudErrorCode.TIME_OUT_IMAGE_IDENTIFY:
                return EraserResultCode.TIME_OUT_IMAGE_IDENTIFY;
            case EraserResultCode.CloudErrorCode.CLIENT_CONTEXT_STRUCTURE_ERROR:
                return EraserResultCode.CLIENT_CONTEXT_STRUCTURE_ERROR;
            case EraserResultCode.CloudErrorCode.FILE_INVALID_ERROR:
                return EraserResultCode.FILE_INVALID_ERROR;
            case EraserResultCode.CloudErrorCode.GEN_IMAGE_IDENTIFY_FAILED:
                return EraserResultCode.GEN_IMAGE_IDENTIFY_FAILED;
            case EraserResultCode.CloudErrorCode.BACKEND_SERVICE_ERROR:
                return EraserResultCode.BACKEND_SERVICE_ERROR;
            case EraserResultCode.CloudErrorCode.MAX_ERASER_LIMITED:
                return EraserResultCode.MAX_ERASER_LIMITED;
            case EraserResultCode.CloudErrorCode.GOOGLE_ERASER_FAILED:
                return EraserResultCode.GOOGLE_ERASER_FAILED;
            case EraserResultCode.CloudErrorCode.TOO_MANY_REQUESTS:
                return EraserResultCode.TOO_MANY_REQUESTS;
            case EraserResultCode.CloudErrorCode.SERVER_INNER_ERROR:
                return EraserResultCode.SERVER_INNER_ERROR;
            case EraserResultCode.CloudErrorCode.AUTH_SIGN_FAILED:
                return EraserResultCode.AUTH_SIGN_FAILED;
            // Any string not listed falls back to CLOUD_ERROR (1013). No cloud string maps to
            // UNKNOWN (1010).
            default:
                return EraserResultCode.CLOUD_ERROR;
        }
    }

    /**
     * 智能接入服务错误码转取图错误码
     *
     * @param errorCode errorCode
     * @return 取图错误码
     */
    public static int convertCloudSdkCode(int errorCode) {
        // Groups access-service codes into three eraser codes; everything else becomes
        // CLOUD_SDK_ERROR (2021).
        switch (errorCode) {
            // The four authentication and initialisation failures all become
            // INTELLIGENT_ACCESS_SERVICE_PERMISSION_LACK (2005).
            case EraserResultCode.IntelligentAccessCode.AUTH_CERTIFICATE_CHAIN_INVALID:
            case EraserResultCode.IntelligentAccessCode.AUTH_VALUE_INVALID:
            case EraserResultCode.IntelligentAccessCode.AUTH_FAILED:
            case EraserResultCode.IntelligentAccessCode.UN_INIT:
                return EraserResultCode.INTELLIGENT_ACCESS_SERVICE_PERMISSION_LACK;
            // Both no-network codes, the authentication one and the communication one, map to
            // INTERNET_STATE_ERROR (2004).
            case EraserResultCode.IntelligentAccessCode.AUTH_INTERNET_STATE_ERROR:
            case EraserResultCode.IntelligentAccessCode.INTERNET_STATE_ERROR:
                return EraserResultCode.INTERNET_STATE_ERROR;
            // A failed request (300002) is reported to callers as CLIENT_TIMEOUT (2011).
            case EraserResultCode.IntelligentAccessCode.REQUEST_FAILED:
                return EraserResultCode.CLIENT_TIMEOUT;
            // For example, an unlisted code such as 0 or 400005 returns 2021.
            default:
                return EraserResultCode.CLOUD_SDK_ERROR;
        }
    }

    /**
     * 智慧视觉错误码转取图错误码
     *
     * @param errorCode errorCode
     * @return errorCode
     */
    public static int convertVisionEngineCode(int errorCode) {
        // Only the listed values change; every other code is returned unchanged. Eraser codes that
        // have already been translated, such as 2002, therefore come out as 2002.
        switch (errorCode) {
            // 0 stays 0, matching RESULT_SUCCESS.
            case 0:
                return EraserResultCode.RESULT_SUCCESS;
            // -1, 101, 103 and 500 all become PLUGIN_INTERNAL_EXCEPTION (2003). 101 is also the
            // code EraserResult.convertToVisionResult returns for a null bundle.
            case -1:
            case 101:
            case 103:
            case 500:
                return EraserResultCode.PLUGIN_INTERNAL_EXCEPTION;
            case 200:
                return EraserResultCode.CLIENT_EXCEPTION;
            // 102 becomes CLIENT_TIMEOUT (2011) and 105 becomes CLIENT_CANCEL (30002); 200 above
            // becomes CLIENT_EXCEPTION (2013).
            case 102:
                return EraserResultCode.CLIENT_TIMEOUT;
            case 105:
                return EraserResultCode.CLIENT_CANCEL;
            // Negative codes other than -1 pass through as well; for example, -2 is returned as
            // -2.
            default:
                return errorCode;
        }
    }
}
