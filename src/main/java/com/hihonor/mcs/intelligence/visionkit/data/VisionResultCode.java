package com.hihonor.mcs.intelligence.visionkit.data;

/**
 * 错误码
 */

public class VisionResultCode {

    /**
     * 功能执行成功
     */
    public static final int RESULT_SUCCESS = 0;

    /**
     * 部分功能执行成功
     */
    public static final int RESULT_PART_SUCCESS = 1;

    /**
     * 检测库不支持
     */
    public static final int RESULT_UNSUPPORTED = -2;

    /**
     * 检测库加载失败
     */
    public static final int RESULT_LIBRARY_LOAD_FAILED = -4;

    /**
     * 功能执行失败
     */
    public static final int RESULT_FAILED = 101;

    /**
     * 执行超时
     */
    public static final int RESULT_TIMEOUT = 102;

    /**
     * 准备失败
     */
    public static final int RESULT_PREPARE_FAIL = 103;

    /**
     * 服务不可用
     */
    public static final int RESULT_SERVER_IS_BUSY = 104;

    /**
     * 识别取消
     */
    public static final int RESULT_DETECT_CANCELED = 105;

    /**
     * 三方错误
     */
    public static final int RESULT_THIRD_ERROR = 106;

    /**
     * 引擎不兼容
     */
    public static final int RESULT_ENGINE_NOT_COMPATIBLE = 107;

    /**
     * 输入参数规范
     */
    public static final int RESULT_INPUT_VALID = 210;

    /**
     * 输入图片过大
     */
    public static final int RESULT_INPUT_IMAGE_TOO_LARGE = 211;

    /**
     * 输入参数不合法的错误码
     */
    public static final int RESULT_INPUT_ILLEGAL = 200;

    /**
     * Model Load failed模型加载失败
     */
    public static final int RESULT_MODEL_LOAD_FAILED = 602;

    /**
     * Model not exist模型不存在
     */
    public static final int RESULT_MODEL_NOT_EXIST = 603;


    /**
     * When the engine used by the service is not completed, so it cannot support the requested algorithm.
     */
    public static final int RESULT_MODEL_NOT_MATCH_INTERFACE = 604;

    /**
     * VideoCodec 视频文件解码格式不支持
     */
    public static final int VIDEO_CODEC_FILE_FORMAT_ERROR = 900;

    /**
     * VideoCodec 准备失败
     */
    public static final int VIDEO_CODEC_PREPARE_ERROR = 901;

    /**
     * VideoCodec 启动失败
     */
    public static final int VIDEO_CODEC_START_ERROR = 902;

    /**
     * VideoCodec 解码失败
     */
    public static final int VIDEO_CODEC_DECODE_FAIL = 903;

    /**
     * VideoCodec 资源缺失
     */
    public static final int VIDEO_CODEC_RESOURCE_LACK = 904;

    /**
     * VideoCodec 解码超时
     */
    public static final int VIDEO_CODEC_DECODE_TIME_OUT = 905;

    /**
     * VideoCodec 帧数超过限制
     */
    public static final int VIDEO_CODEC_FRAME_NUM_OVERFLOW = 906;

    /**
     * 失败
     */
    public static final int VISION_FAILED = 2101;

    /**
     * 成功
     */
    public static final int VISION_SUCCESS = 0;

    /**
     * 参数校验成功
     */
    public static final int VISION_INPUT_VALID = 2002;

    /**
     * 部分功能执行成功
     */
    public static final int VISION_SUCCESS_PART = 2001;

    /**
     * so库加载错误
     */
    public static final int VISION_LIBRARY_LOAD_FAILED = 2102;

    /**
     * 不支持此语言
     */
    public static final int VISION_LANGUAGE_UNSUPPORTED = 2103;

    /**
     * API 调用超时
     */
    public static final int VISION_API_TIMEOUT = 2104;

    /**
     * 服务资源准备失败
     */
    public static final int VISION_PREPARE_FAIL = 2105;

    /**
     * 服务不可用
     */
    public static final int VISION_SERVER_BUSY = 2106;

    /**
     * 输入参数不合法的错误码
     */
    public static final int VISION_INPUT_ILLEGAL = 2107;

    /**
     * 引擎绑定错误
     */
    public static final int VISION_ENGINE_BIND_EXCEPTION = 2108;

    /**
     * 绑定错误
     */
    public static final int VISION_BASE_BIND_EXCEPTION = 2109;

    /**
     * Model Load failed 模型加载失败
     */
    public static final int VISION_MODEL_LOAD_FAILED = 2110;

    /**
     * Model not exist模型不存在
     */
    public static final int VISION_MODEL_NOT_EXIST = 2111;

    /**
     * 本地分析时，输入与算法要求不匹配
     */
    public static final int VISION_NATIVE_MATCH_ERROR = 2112;

    /**
     * 当前的服务接口已被调用，在完成前不能再次被调用。
     */
    public static final int VISION_ALREADY_STARTED = 2113;

    /**
     * 识别过程中，调用方释放时服务终止
     */
    public static final int VISION_CLIENT_CLOSED = 2114;

    /**
     * 外部中断调用
     */
    public static final int VISION_ANALYZE_CANCELLED = 2115;

    /**
     * 网络请求超时
     */
    public static final int VISION_NETWORK_ANALYZE_TIMEOUT = 2116;

    /**
     * 本地分析图片超时
     */
    public static final int VISION_NATIVE_ANALYZE_TIMEOUT = 2117;

    /**
     * 未获取用户授权
     */
    public static final int VISION_USER_PROTOCOL_UNAUTHORIZED = 2118;

    /**
     * Json 解析失败
     */
    public static final int VISION_PARSE_JSON_ERROR = 2119;

    /**
     * 壁纸构建过程中发生异常
     */
    public static final int VISION_WALLPAPER_BUILD_EXCEPTION = 9001;

    /**
     * 壁纸构建状态更新失败
     */
    public static final int VISION_WALLPAPER_UPDATE_STATUS_FAILED = 9002;

    /**
     * VisionKit 服务正在停止任务
     */
    public static final int VISION_WALLPAPER_BUILD_STOPPING = 9003;

    /**
     * 壁纸构建已经开始
     */
    public static final int WALLPAPER_BUILD_ALREADY_STARTED = 1001;

    /**
     * 壁纸构建异常
     */
    public static final int WALLPAPER_BUILD_EXCEPTION = 1002;

    /**
     * 壁纸构建正在停止
     */
    public static final int WALLPAPER_BUILD_STOPPING = 1005;

    /**
     * 人脸生成失败
     */
    public static final int VISION_FACE_GEN_FAILED_UNKNOWN = 10001;

    /**
     * 人脸比对人脸生成失败，由于人脸框信息缺失
     */
    public static final int VISION_FACE_SRC_FACE_INFO_INCOMPLETE = 10002;

    /**
     * 人脸比对源人脸角度不合规
     */
    public static final int VISION_FACE_SRC_ANGLE_INAP = 10100;

    /**
     * 人脸比对参考人脸角度不合规
     */
    public static final int VISION_FACE_REF_ANGLE_INAP = 10101;

    /**
     * 人脸比对源人脸与参考人脸角度差过大
     */
    public static final int VISION_FACE_ANGLE_DIFFER_LARGE = 10102;

    /**
     * 人脸比对源文件人脸遮挡
     */
    public static final int VISION_FACE_SRC_OCCLUSION = 10200;

    /**
     * 人脸比对参考文件人脸遮挡
     */
    public static final int VISION_FACE_REF_OCCLUSION = 10201;

    /**
     * 人脸眼睛未睁开
     */
    public static final int VISION_EYES_CLOSED = 10300;

    /**
     * 证件照 预处理失败
     */
    public static final int VISION_ID_PHOTO_PRE_PROCESS_FAIL = 11001;

    /**
     * 证件照 后处理失败
     */
    public static final int VISION_ID_PHOTO_POST_PROCESS_FAIL = 11002;

    /**
     * 证件照 服务端异常
     */
    public static final int VISION_ID_PHOTO_SERVICE_ERROR = 11003;

    /**
     * 证件照 输入图片不合法
     */
    public static final int VISION_ID_PHOTO_INPUT_INVALID = 11004;

    /**
     * 证件照 输入图中无人脸
     */
    public static final int VISION_ID_PHOTO_NO_FACE_INPUT = 11005;

    /**
     * 证件照 输出图中无人脸
     */
    public static final int VISION_ID_PHOTO_NO_FACE_OUTPUT = 11006;

    /**
     * 证件照 人脸存在遮挡
     */
    public static final int VISION_ID_PHOTO_FACE_HAS_COVER = 11007;

    /**
     * 证件照 人脸未正对镜头
     */
    public static final int VISION_ID_PHOTO_NOT_FRONT_FACE = 11008;

    /**
     * promote base bind exception
     */
    public static final int AIRESULT_BASE_SERVICE_BIND_EXCEPTION = 521;

    /**
     * Vision Service bind exception
     */
    public static final int RESULT_VISION_SERVICE_BIND_EXCEPTION = 500;

    /**
     * Promote request parameter can not parse
     */
    public static final int NETWORK_PARAMETER_INVALID = 1001;

    /**
     * Network file parsing failed 网络图片解析失败
     */
    public static final int NETWORK_FILE_PARSING_FAILED = 1002;

    /**
     * 网络执行调用结果失败
     */
    public static final int NETWORK_MODEL_RUN_ERROR = 1003;

    /**
     * 微服务异常
     */
    public static final int NETWORK_MICROSERVICE_EXCEPTION = 1004;

    /**
     * 不允许外网请求
     */
    public static final int NETWORK_EXTERNAL_REQUEST = 1005;

    /**
     * 网络识别超时
     */
    public static final int NETWORK_IDENTIFY_TIMEOUT = 1006;

    /**
     * 客户端context异常
     */
    public static final int NETWORK_CLIENT_CONTEXT_ERROR = 1007;

    /**
     * 图片不合法
     */
    public static final int NETWORK_FILE_INVALID = 1008;

    /**
     * 图片处理异常
     */
    public static final int NETWORK_PROCESS_IMAGE_ERROR = 1009;

    /**
     * 调用方识别失败
     */
    public static final int NETWORK_CALLER_IDENTIFY_ERROR = 1010;

    /**
     * 未知错误识别
     */
    public static final int NETWORK_ERROR_UNKNOWN = 1011;

    /**
     * 后端异常
     */
    public static final int NETWORK_BACKEND_ERROR = 1012;
    /**
     * 上传obs发生错误
     */
    public static final int NETWORK_UPLOAD_OBS_ERROR = 1013;

    /**
     * 请求太大请求参数超过限制
     */
    public static final int NETWORK_IMAGE_TOO_LARGE = 1014;

    /**
     * 图片格式不支持
     */
    public static final int NETWORK_IMAGE_FORMAT_ERROR = 1015;

    /**
     * 未知错误
     */
    public static final int NETWORK_UNKNOWN_ERROR = 1016;

    /**
     * 图片敏感错误
     */
    public static final int NETWORK_IMAGE_SENSITIVE_ERROR = 1017;

    /**
     * 用户频率控制错误
     */
    public static final int NETWORK_USER_FREQUENCY_CONTROL_ERROR = 1018;

    /**
     * 大模型错误
     */
    public static final int NETWORK_LARGE_MODEL_ERROR = 1019;

    /**
     * 大模型服务错误
     */
    public static final int NETWORK_LARGE_MODEL_SERVICE_ERROR = 1020;

    /**
     * 三方服务不可用
     */
    public static final int NETWORK_TRIPARTITE_ERROR = 1021;

    /**
     * 签名校验失败
     */
    public static final int NETWORK_AUTH_SIGN_FAILED = 1022;

    /**
     * 请求超过限制
     */
    public static final int NETWORK_REQUEST_EXCEEDED_LIMIT = 1023;


    /**
     * 服务不可用
     */
    public static final int NETWORK_SERVICE_UNAVAILABLE = 1024;

    /**
     * 单日超过访问次数上限
     */
    public static final int NETWORK_SINGLE_DAY_LIMIT = 1025;


    /**
     * 流量控制
     */
    public static final int NETWORK_TRAFFIC_CONTROL = 1026;


    /**
     * 算法调度超时
     */
    public static final int ALGORITHMIC_TIME_OUT = 1030;

    /**
     * 文件签名校验失败
     */
    public static final int NETWORK_SIGNATURE_VERIFY_FAIL = 1211;

    /**
     * 服务调度错误
     */
    public static final int  NETWORK_SERVICE_DISPATCH_ERROR = 1210;

    /**
     * 不支持的风格
     */
    public static final int NETWORK_NOT_SUPPORT_STYLE = 1212;

    /**
     * 下载中止
     */
    public static final int NETWORK_DOWNLOAD_ABORT = 1213;

    /**
     * 生成失败
     */
    public static final int NETWORK_GENERATE_IDENTIFY_FAILED = 1201;

    /**
     * 超过使用次数
     */
    public static final int NETWORK_LIMIT_USE_TIMES = 1202;

    /**
     * 图片尺寸异常
     */
    public static final int NETWORK_LENGTH_IMAGE_ILLEGAL = 1203;

    /**
     * 图片比例异常
     */
    public static final int NETWORK_IMAGE_RATIO_ILLEGAL = 1204;

    /**
     * 文本敏感数据
     */
    public static final int NETWORK_TEXT_SENSITIVE_INFO = 1205;

    /**
     * 图片色情，涉政
     */
    public static final int NETWORK_IMAGE_PORN = 1206;

    /**
     * 向引擎更新状态失败
     */
    public static final int UPDATE_STATUS_TO_ENGINE_FAILED = 1003;

    /**
     * 调度耗时超限
     */
    public static final int MICROSERVICE_INTERVAL_ERROR = 1029;

    /**
     * gson解析异常
     */
    public static final int PARSE_GSON_EXCEPTION = 1027;

    /**
     * 视频格式不支持
     */
    public static final int VIDEO_FILE_FORMAT_ERROR = 6001;

    /**
     * 视频准备失败
     */
    public static final int VIDEO_PREPARE_ERROR = 6002;

    /**
     * 视频启动失败
     */
    public static final int VIDEO_START_ERROR = 6003;

    /**
     * 视频解码失败
     */
    public static final int VIDEO_DECODE_FAIL = 6004;

    /**
     * 视频资源缺失
     */
    public static final int VIDEO_RESOURCE_LACK = 6005;

    /**
     * 视频解码超时
     */
    public static final int VIDEO_DECODE_TIMEOUT = 6006;

    /**
     * 视频帧数超上限
     */
    public static final int VIDEO_FRAME_NUM_OVERFLOW = 6007;

    /**
     * AiResult ,for error code , can not find code
     */
    public static final int AIRESULT_UNKNOWN = -1;

    /**
     * cloud请求失败
     */
    public static final int CLOUD_REQUEST_FAILED = 3103;

    /**
     * cloud二进制文件为空
     */
    public static final int CLOUD_BINARY_FILE_EMPTY = 3107;

    /**
     * cloud规避特殊场景
     */
    public static final int CLOUD_AVOIDING_SPECIAL_SCENE = 1031;

    /*******-------- start:名站评级错误码----------********/
    /**
     * promote 接口调用限流
     */
    public static final int ALGORITHMIC_CURRENT_LIMITING = 1028;

    /**
     * 客户端已经关闭
     */
    public static final int CLIENT_ALREADY_CLOSED = 1004;
    /*******-------- end:名站评级错误码----------********/

    /*******-------- start:空间重识别错误码----------********/

    /**
     * 云认证失败
     */
    public static final int CLOUD_AUTHENTICATION_FAILED = 3101;


    /**
     * 无法生成本次调用证书链
     */
    public static final int CLOUD_CERTIFICATE_CHAIN_GENERATION_FAILED = 3106;

    /**
     * 获取云资源未初始化
     */
    public static final int CLOUD_NOT_INITIALIZED = 3102;

    /**
     * 网络未连接
     */
    public static final int CLOUD_NETWORK_DISCONNECTION = 3104;


    /**
     * 选择的内容不能被授权
     */
    public static final int CLOUD_SELECTION_AUTHORIZED_UNSUPPORTED = 3105;


    /**
     * 调用云参数缺失
     */
    public static final int CLOUD_PARAMETER_MISSING = 3109;


    /**
     * 上传文件大小超标
     */
    public static final int CLOUD_UPLOAD_SIZE_LIMIT = 3110;
    /*******-------- end:空间重识别错误码----------********/

    /*******-------- start:空间授权弹窗错误码----------********/

    /**
     * 不允许上传
     */
    public static final int CLOUD_UPLOAD_NOT_ALLOWED = 3108;

    /**
     * 空间授权弹窗鉴权失败
     */
    public static final int END_AUTHENTICATION_FAILED = 3001;

    /**
     * 端侧未获取到证书链
     */
    public static final int END_CERTIFICATE_CHAIN_GENERATION_FAILED = 3005;

    /**
     * 端侧获取云资源未初始化
     */
    public static final int END_CLOUD_NOT_INITIALIZED = 3002;

    /**
     * 端侧网络未连接
     */
    public static final int END_NETWORK_DISCONNECTION = 3003;

    /**
     * 端侧选择的内容不能被授权
     */
    public static final int END_SELECTION_AUTHORIZED_ENUM_ERROR = 3004;

    /*******-------- end:空间授权弹窗错误码----------********/
}
