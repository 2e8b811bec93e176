/*
 * Runs PKI authentication through IntelligentAccessService and chooses between the anti-replay
 * (V2) call and the plain call. A single lazily created instance reads the device region and the
 * unifiedaccess SDK version once, in its constructor and field initialiser. isSupportAuthV2 checks
 * that version against a per-region minimum, and auth uses the result to pick how to initialise
 * the service and call authSync.
 */
package com.hihonor.mcs.intelligence.visionkit.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessConf;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.AppUtil;

public class AntiReplayCloudManager {
    private static final String TAG = "AntiReplayCloudManager";

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile AntiReplayCloudManager instance;

    private static final Object LOCK = new Object();

    private final boolean isChina;

    /**
     * Field initialisers run before the constructor body, so this value is already set when the
     * constructor logs it.
     */
    private final long unifiedaccessSdkVersion = AppUtil.getUnifiedaccessVersion();

    /**
     * Minimum SDK version for V2 when the region is CN; ANTI_REPLAY_OVERSEA_MIN below applies
     * everywhere else.
     */
    private static final long ANTI_REPLAY_CHINA_MIN = 9010;

    private static final long ANTI_REPLAY_OVERSEA_MIN = 20015;

    /**
     * The context is ignored, and the call gives the same result as getInstance().
     */
    @Deprecated
    public static AntiReplayCloudManager getInstance(Context context) {
        return getInstance();
    }

    /**
     * 获取Mcs反重放拓展SDK的Class的实例对象
     *
     * @return AntiReplayCloudManager实例对象
     */
    public static AntiReplayCloudManager getInstance() {
        // The first null check avoids locking once the instance exists. The second, inside the
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AntiReplayCloudManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return 安全认证中心反重放能力是否可用
     */
    public boolean isSupportAuthV2() {
        // For example, with SDK version 10000, a CN device passes because 10000 >= 9010, while any
        // other region fails because 10000 < 20015.
        return (isChina && unifiedaccessSdkVersion >= ANTI_REPLAY_CHINA_MIN)
                || (!isChina && unifiedaccessSdkVersion >= ANTI_REPLAY_OVERSEA_MIN);
    }

    /**
     * 初始化网关并同步获取鉴权结果
     *
     * @param context           上下文对象
     * @param requestGateWayInt 网关类型： 0表示业务网关,
     *                          1 表示openAi网关,
     *                          2 表示数据平台网关,
     *                          3 表示语音网关
     * @return 获取到鉴权结果
     */
    public IntelligentAccessAuthResp auth(Context context, int requestGateWayInt) {
        IntelligentAccessAuthResp respSync;
        // The service is initialised on every call, with the gateway passed in, before authSync.
        // The V2 path also sets setIsAuthV2 and passes the gateway name.
        if (isSupportAuthV2()) {
            IntelligentAccessService.getInstance().init(new IntelligentAccessConf.Builder(context)
                    .setRequestGateWay(requestGateWayInt)
                    .setIsAuthV2(true)
                    .build());
            respSync = IntelligentAccessService.getInstance().authSync(
                    IntelligentAccessAuthType.PKI, getRequestGateWayStr(requestGateWayInt), true);
        } else {
            IntelligentAccessService.getInstance().init(new IntelligentAccessConf.Builder(context)
                    .setRequestGateWay(requestGateWayInt)
                    .build());
            respSync = IntelligentAccessService.getInstance().authSync(IntelligentAccessAuthType.PKI);
        }
        return respSync;
    }

    /**
     * 根据网关类型标识获取网关类型字符串
     *
     * @param requestGateWayInt 网关类型标识：业务网关，openAi网关，数据平台网关，语音网关
     * @return 字符串类型的网关类型
     */
    private String getRequestGateWayStr(int requestGateWayInt) {
        // Maps 0 to 3 onto the gateway names listed in auth's documentation. Any other number is
        // logged and yields "", and auth still goes ahead with that empty name.
        switch (requestGateWayInt) {
            case 0:
                return "businessGateway";
            case 1:
                return "openAiGateway";
            case 2:
                return "dataPlatformGateway";
            case 3:
                return "voiceGateway";
            default:
                VisionLog.error(TAG, "requestGateWay err: " + requestGateWayInt);
                return "";
        }
    }

    private AntiReplayCloudManager() {
        // The region property falls back to "CN" when it is missing. The exact, case-sensitive
        // match with "CN" decides isChina for the life of the singleton.
        isChina = TextUtils.equals(SystemPropertiesEx.get("ro.product.locale.region", "CN"), "CN");
        VisionLog.info(TAG, "unifiedaccessSDKVersion is : " + unifiedaccessSdkVersion
                + ", isChina is : " + isChina);
    }
}
