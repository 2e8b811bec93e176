/*
 * Client-side entry to a remote NLG text-generation service. init stores the caller's connect
 * callback and asks the shared NlgServiceClientManager to connect; after that, the request methods
 * call the manager's INLGService. getLLMSResult, getLLMStreamResult and getLLMChipsResult all go
 * through executeNlgService with a fixed service name, which adds the SDK version and calling
 * package. generateText calls the service's generateText directly. Every request returns an empty
 * string when the client is not initialised or the manager reports no connection, when the request
 * is empty, or when the remote call throws RemoteException. destroy disconnects and clears state,
 * so init must run again before further requests.
 */
package com.hihonor.voicekit.nlg.service;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.voicekit.nlg.constants.NlgConstants;
import com.hihonor.voicekit.nlg.iface.NLGResultListener;
import com.hihonor.voicekit.nlg.iface.NlgServiceConnectCallback;
import com.hihonor.voicekit.nlg.utils.LogUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * 荣耀语音服务NLG服务客户端
 * 提供能力
 * - 获取文本生成结果
 */
public class NlgServiceClient {
    private static final String TAG = "NlgServiceClient";
    private static final String EMPTY_STRING = "";
    private static final String HAS_NOT_CONNECT_SERVER = "client is not init or service is unbind";
    /**
     * Set by init and cleared by destroy; hasConnected needs both this flag and the manager's
     * connection state.
     */
    private boolean isInit;

    /**
     * 已经连接NLG服务
     *
     * @return boolean true:已连接服务
     */
    public boolean hasConnected() {
        return isInit && NlgServiceClientManager.getInstance().hasConnected();
    }

    private  NlgServiceConnectCallback nlgServiceConnectCallback;

    /**
     * 初始化连接服务接口，在调用生成文本结果等其它接口前，先初始化(支持真服务)
     *
     * @param context 上下文环境
     * @param serviceConnectCallback 连接服务接口
     * @return bool 是否成功
     */
    public boolean init(Context context, NlgServiceConnectCallback serviceConnectCallback) {
        // Null input leaves the client uninitialised and returns false without contacting the
        // manager.
        if (null == context || null == serviceConnectCallback) {
            LogUtil.error(TAG, "context and serviceConnectCallback should not be null.");
            return false;
        }
        this.nlgServiceConnectCallback = serviceConnectCallback;
        // Set before connecting, so the flag is true even if connectService returns false;
        // requests still check the manager's state through hasConnected.
        isInit = true;
        return NlgServiceClientManager.getInstance().connectService(this, "common", context);
    }

    /**
     * 获取真服务连接的回调
     *
     * @return 服务连接回调
     */
    public NlgServiceConnectCallback getServiceConnectCallback() {
        return nlgServiceConnectCallback;
    }

    /**
     * 销毁数据
     */
    public void destroy() {
        // A null callback means init never succeeded or destroy already ran, so a second destroy
        // does not disconnect again.
        if (nlgServiceConnectCallback == null) {
            LogUtil.warning(TAG, "nlg service is already destroyed.");
            return;
        }
        NlgServiceClientManager.getInstance().disconnectService(this);
        isInit = false;
        nlgServiceConnectCallback = null;
    }

    /**
     * 获取LLM文案生成结果
     *
     * @param requestData 请求参数
     * @return String json串
     */
    public String getLLMSResult(String requestData) {
        LogUtil.info(TAG, "getLlmTextCreateResult start.");
        // No listener is passed, so the service gets a null callback and the result comes only
        // from the return value.
        return executeNlgService("COMMON_LLM_ANALYZE", requestData, null);
    }

    /**
     * 获取LLM文案流式生成结果
     *
     * @param requestData 请求参数
     * @param nlgListener 流式结果回调
     * @return String json串
     */
    public String getLLMStreamResult(String requestData, NLGResultListener nlgListener) {
        LogUtil.info(TAG, "getLlmTextCreateResult start.");
        // The listener is wrapped in a Binder adapter so that the service can push stream results
        // and errors to it.
        return executeNlgService("COMMON_LLM_STREAM_ANALYZE", requestData, nlgListener);
    }

    /**
     * 获取LLM chips生成结果
     *
     * @param requestData 请求参数
     * @return String json串
     */
    public String getLLMChipsResult(String requestData) {
        LogUtil.info(TAG, "getLLMChips start.");
        return executeNlgService("LLM_CHIPS_ANALYZE", requestData, null);
    }

    /**
     * LLM语言服务生成文案
     *
     * @param requestData 请求参数
     * @return String json串
     */
    public String generateText(String requestData) {
        LogUtil.info(TAG, "generateText start");
        if (!hasConnected()) {
            LogUtil.error(TAG, HAS_NOT_CONNECT_SERVER);
            return EMPTY_STRING;
        }
        if (TextUtils.isEmpty(requestData)) {
            return EMPTY_STRING;
        }
        // Stays empty if generateText throws RemoteException.
        String nlgResult = EMPTY_STRING;
        try {
            // 调服务端接口，返回给客户端
            nlgResult = NlgServiceClientManager.getInstance().getNlgServiceApi().generateText(requestData);
            LogUtil.info(TAG, "generateText end");
            return nlgResult;
        } catch (RemoteException e) {
            LogUtil.error(TAG, "generateText error: " + e);
        }
        return nlgResult;
    }

    /**
     * 执行语言服务生成文案接口
     *
     * @param serviceName 请求服务名
     * @param requestData 请求参数
     * @param nlgResultListener 语言回调
     * @return String json串
     */
    private String executeNlgService(
            String serviceName, String requestData, NLGResultListener nlgResultListener) {
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "executeNlgService start, serviceName is %s.", serviceName));
        if (!hasConnected()) {
            LogUtil.error(TAG, HAS_NOT_CONNECT_SERVER);
            return EMPTY_STRING;
        }

        String result = EMPTY_STRING;
        if (TextUtils.isEmpty(requestData)) {
            return result;
        }

        // Extra map sent with every executeNlgService request that passes the checks above; it
        // always carries the SDK version entry.
        HashMap extendData = new HashMap<String, String>();
        // 记录当前sdk版本
        extendData.put(NlgConstants.NLG_SDK_VERSION_KEY, NlgConstants.NLG_SDK_VERSION);
        // 调服务端接口，返回给客户端
        try {
            // Stays null for requests without a listener; Proxy then writes a null binder.
            NLGResultListenerAdapter nlgResultListenerAdapter = null;
            if (nlgResultListener != null) {
                nlgResultListenerAdapter = new NLGResultListenerAdapter(nlgResultListener);
            }
            // The calling package comes from the manager, not from the request.
            String callingPkg = NlgServiceClientManager.getInstance().getCallingPkgFromContext();
            result =
                    NlgServiceClientManager.getInstance().getNlgServiceApi()
                            .executeNlgService(
                                    serviceName, requestData, callingPkg, extendData, nlgResultListenerAdapter);
            LogUtil.info(TAG, String.format(Locale.ENGLISH, "executeNlgService end, serviceName is %s.", serviceName));
            return result;
        } catch (RemoteException e) {
            // The error is logged and the empty result is returned instead of rethrowing.
            LogUtil.error(TAG, "executeNlgService error: " + e);
        }

        return result;
    }
}
