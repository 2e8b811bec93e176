/*
 * Maps the string error codes returned by the cloud service to the integer codes used locally. The
 * strings live in the nested CloudResultCode class and are compile-time constants, which is what
 * lets convertCloudErrorCode use them directly as switch labels.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageextend;

public class ImageExtendResultCode {
    /**
     * Every failure code is a twelve-digit string that shares its first nine digits with the
     * others and differs only in the last three, echoed in the comment above each constant;
     * success alone is the one-character string 0.
     */
    class CloudResultCode {
        /* 成功 0**/
        public static final String NETWORK_SUCCESS = "0";
        /* 请求参数无效 001*/
        public static final String NETWORK_PARAMETER_INVALID = "101114001001";
        /* 文件解析失败 002*/
        public static final String NETWORK_FILE_PARSING_FAILED = "101114001002";
        /* 模型运行失败 003*/
        public static final String NETWORK_MODEL_RUN_ERROR = "101114001003";
        /* 上传OBS服务失败 017*/
        public static final String NETWORK_UPLOAD_OBS_ERROR = "101114001017";
        /* 图片过大 018*/
        public static final String NETWORK_IMAGE_LARGE_ERROR = "101114001018";
        /* 图片格式错误 019*/
        public static final String NETWORK_IMAGE_FORMAT_ERROR = "101114001019";
        /* 未知错误 024*/
        public static final String NETWORK_UNKNOWN_ERROR = "101114001024";
        /* 图像敏感错误 026*/
        public static final String NETWORK_IMAGE_SENSITIVE_ERROR = "101114001026";
        /* 用户频控错误 027*/
        public static final String NETWORK_USER_FREQUENCY_CONTROL_ERROR = "101114001027";
        /* 超大模型接口错误 028*/
        public static final String NETWORK_LARGE_MODEL_ERROR = "101114001028";
        /* 超大模型服务错误 029*/
        public static final String NETWORK_LARGE_MODEL_SERVICE_ERROR = "101114001029";
        /* 三方服务异常 030*/
        public static final String NETWORK_TRIPARTITE_ERROR = "101114001030";
        /* 验签失败 031*/
        public static final String NETWORK_SIGNATURE_VERIFY_FAIL = "101114001031";
        /* 单日超过限制次数 034*/
        public static final String NETWORK_SINGLE_DAY_LIMIT = "101114001034";
    }

    /**
     * The local number is not derived from the cloud suffix: 001 to 003 become 1001 to 1003, but
     * 017 becomes 1013, 031 becomes 1211 and 034 becomes 1025, so each pairing must be kept by
     * hand. Any unlisted string falls to the default 101, for example 101114001004 gives 101.
     * Switching on a null String throws NullPointerException, so callers must pass a non-null
     * code.
     */
    public static int convertCloudErrorCode(String error) {
        switch (error) {
            case CloudResultCode.NETWORK_SUCCESS:
                return 0;
            case CloudResultCode.NETWORK_PARAMETER_INVALID:
                return 1001;
            case CloudResultCode.NETWORK_FILE_PARSING_FAILED:
                return 1002;
            case CloudResultCode.NETWORK_MODEL_RUN_ERROR:
                return 1003;
            case CloudResultCode.NETWORK_UPLOAD_OBS_ERROR:
                return 1013;
            case CloudResultCode.NETWORK_IMAGE_LARGE_ERROR:
                return 1014;
            case CloudResultCode.NETWORK_IMAGE_FORMAT_ERROR:
                return 1015;
            case CloudResultCode.NETWORK_UNKNOWN_ERROR:
                return 1016;
            case CloudResultCode.NETWORK_IMAGE_SENSITIVE_ERROR:
                return 1017;
            case CloudResultCode.NETWORK_USER_FREQUENCY_CONTROL_ERROR:
                return 1018;
            case CloudResultCode.NETWORK_LARGE_MODEL_ERROR:
                return 1019;
            case CloudResultCode.NETWORK_LARGE_MODEL_SERVICE_ERROR:
                return 1020;
            case CloudResultCode.NETWORK_TRIPARTITE_ERROR:
                return 1021;
            case CloudResultCode.NETWORK_SIGNATURE_VERIFY_FAIL:
                return 1211;
            case CloudResultCode.NETWORK_SINGLE_DAY_LIMIT:
                return 1025;
            default:
                return 101;
        }
    }
}
