/*
 * Process-wide singleton that fronts authentication and requests against remote gateways for two
 * credential types, AK_SK and PKI. init must run first: it stores the app context, sets the
 * gateway on AccessUrlManager, resolves the default gateway name and creates one auth object and
 * one access service per type; until then the auth, request and upload calls return a HAS_NOT_INIT
 * code instead of doing work. Each public sync method hands off to a private worker that checks
 * init, network connectivity and a non-null auth type, then switches on the type to the matching
 * component. Async variants run the same worker on a shared thread pool and deliver its result
 * through the callback.
 */
package com.hihonor.intellianalytics.unifiedaccess;

import android.text.TextUtils;

import com.hihonor.intellianalytics.unifiedaccess.access.AccessCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessByteRequest;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessCallback;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessFileRequest;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessContext;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.unifiedaccess.access.aksk.AccessByAkSkService;
import com.hihonor.intellianalytics.unifiedaccess.access.pki.AccessByPkiService;
import com.hihonor.intellianalytics.unifiedaccess.auth.AuthCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelliAccessAuthCallback;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.intellianalytics.unifiedaccess.auth.aksk.AuthByAkSk;
import com.hihonor.intellianalytics.unifiedaccess.auth.pki.AuthByPki;
import com.hihonor.intellianalytics.unifiedaccess.url.AccessUrlManager;
import com.hihonor.intellianalytics.utils.EnvironmentUtil;
import com.hihonor.intellianalytics.utils.ThreadPoolExecutorUtil;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.terminal.NetworkUtil;

/**
 * IntelligentAccessService黑盒统一入口能力类
 *
 */
public class IntelligentAccessService {
    private static final String TAG = "IntelligentAccessService";
    /**
     * Guards initMain so that concurrent first calls to init run it only once.
     */
    private final Object initLock = new Object();
    private AccessByPkiService accessByPkiService;
    private AccessByAkSkService accessByAkSkService;
    /**
     * Holds the gateway name derived from the configured number once init has run; used whenever a
     * caller gives no gateway.
     */
    private String initRequestGateWay = "";
    /**
     * volatile so that the double-checked read in init and the checks in auth and isErrorParam see
     * the flag set after initMain returns on another thread.
     */
    private volatile boolean isInit;
    private AuthByAkSk authByAkSk;
    private AuthByPki authByPki;
    /**
     * Default auth-v2 flag taken from the conf at init; the overloads that take their own flag use
     * that instead.
     */
    private boolean isAuthV2 = false;

    private IntelligentAccessService() {
    }

    /**
     * 获取接口入口类实例
     *
     * @return IntelligentAccessService实例
     */
    public static IntelligentAccessService getInstance() {
        // Holder-class idiom: the instance is created when the holder class is first loaded, which
        // the JVM does once and thread-safely.
        return IntelligentAccessServiceHolder.instance;
    }

    /**
     * 进行黑盒能力初始化，用于初始化上下文、网关类型及鉴权组件
     *
     * @param conf 初始化参数【必传】
     */
    public void init(IntelligentAccessConf conf) {
        // A rejected conf does not set isInit, so a later call with a valid conf can still
        // initialize.
        if (conf == null || conf.getContext() == null) {
            RunLog.e(TAG, "init conf or conf.context is null");
            return;
        }
        RunLog.i(TAG, "init method call : " + isInit);
        // Double-checked locking: the outer test skips the lock once initialized, and the inner
        // test stops a thread that waited on the lock from running initMain again. Any later call
        // with a different conf is ignored.
        if (!isInit) {
            synchronized (initLock) {
                if (!isInit) {
                    initMain(conf);
                    // Set only after initMain finishes, so no thread sees isInit true while the
                    // components are still null; if initMain throws, the flag stays false.
                    isInit = true;
                }
            }
        }
    }

    private void initMain(IntelligentAccessConf conf) {
        RunLog.i(TAG, "init main context is " + conf.getContext());
        // The context goes to EnvironmentUtil first because auth and isErrorParam read it back
        // from there for the network check.
        EnvironmentUtil.setAppContext(conf.getContext());
        AccessUrlManager.getInstance().setRequestGateWay(conf.getRequestGateWay());
        initRequestGateWay = convertRequestGateWay(conf.getRequestGateWay());
        RunLog.i(TAG, "initRequestGateWay : " + initRequestGateWay);
        isAuthV2 = conf.getIsAuthV2();
        authByAkSk = new AuthByAkSk(conf);
        accessByAkSkService = new AccessByAkSkService();
        // PKI auth receives the resolved gateway name and flag at construction, while AK_SK auth
        // receives the whole conf.
        authByPki = new AuthByPki(initRequestGateWay, isAuthV2);
        accessByPkiService = new AccessByPkiService();
    }

    /**
     * 业务端执行同步鉴权方法
     *
     * @param type 鉴权类型
     * @return 鉴权结果
     */
    public IntelligentAccessAuthResp authSync(IntelligentAccessAuthType type) {
        return auth(type, initRequestGateWay, isAuthV2);
    }

    /**
     * 业务端执行同步鉴权方法，网关类型为空时使用默认网关
     *
     * @param type           鉴权类型
     * @param requestGateWay 网关类型
     * @return 鉴权结果
     */
    public IntelligentAccessAuthResp authSync(IntelligentAccessAuthType type,
                                              String requestGateWay) {
        // A null or empty gateway falls back to the default gateway; the default auth-v2 flag is
        // used in both branches.
        if (requestGateWay == null || TextUtils.isEmpty(requestGateWay)) {
            return auth(type, initRequestGateWay, isAuthV2);
        }
        return auth(type, requestGateWay, isAuthV2);
    }

    /**
     * 业务端执行同步鉴权方法，网关类型为空时使用默认网关
     *
     * @param type           鉴权类型
     * @param requestGateWay 网关类型
     * @param isAuthV2       网关是否为鉴权2.0
     * @return 鉴权结果
     */
    public IntelligentAccessAuthResp authSync(IntelligentAccessAuthType type, String requestGateWay,
                                              boolean isAuthV2) {
        // The caller's isAuthV2 is used even when the gateway falls back to the default one.
        if (requestGateWay == null || TextUtils.isEmpty(requestGateWay)) {
            return auth(type, initRequestGateWay, isAuthV2);
        }
        return auth(type, requestGateWay, isAuthV2);
    }

    /**
     * 业务端执行异步鉴权方法
     *
     * @param type     鉴权类型
     * @param callback 鉴权结果回调，参考{@link IntelliAccessAuthCallback}
     */
    public void authAsync(IntelligentAccessAuthType type, IntelliAccessAuthCallback callback) {
        if (callback == null) {
            RunLog.e(TAG, "auth callback is null");
            return;
        }
        // The callback is invoked on a pool thread, not the caller's thread, with whatever auth
        // returns, including error codes.
        ThreadPoolExecutorUtil.getInstance().getThreadPool().execute(
            () -> callback.onResult(auth(type, initRequestGateWay, isAuthV2))
        );
    }

    /**
     * 业务端执行异步鉴权方法
     *
     * @param type     鉴权类型
     * @param callback 鉴权结果回调，参考{@link IntelliAccessAuthCallback}
     * @param requestGateWay 网关类型
     */
    public void authAsync(IntelligentAccessAuthType type, IntelliAccessAuthCallback callback,
                          String requestGateWay) {
        if (callback == null) {
            RunLog.e(TAG, "auth callback is null");
            return;
        }
        // Unlike the sync overload, the gateway is passed to auth unchanged, with no fallback to
        // initRequestGateWay when it is null or empty.
        ThreadPoolExecutorUtil.getInstance().getThreadPool().execute(
            () -> callback.onResult(auth(type, requestGateWay, isAuthV2))
        );
    }

    /**
     * 业务端执行异步鉴权方法
     *
     * @param type     鉴权类型
     * @param callback 鉴权结果回调，参考{@link IntelliAccessAuthCallback}
     * @param requestGateWay 网关类型
     * @param isAuthV2 网关是否为鉴权2.0
     */
    public void authAsync(IntelligentAccessAuthType type, IntelliAccessAuthCallback callback,
                          String requestGateWay, boolean isAuthV2) {
        if (callback == null) {
            RunLog.e(TAG, "auth callback is null");
            return;
        }
        // Uses the caller's flag rather than the stored default; the gateway is again passed
        // through without fallback.
        ThreadPoolExecutorUtil.getInstance().getThreadPool().execute(
            () -> callback.onResult(auth(type, requestGateWay, isAuthV2))
        );
    }

    private IntelligentAccessAuthResp auth(IntelligentAccessAuthType type, String requestGateWay,
                                           boolean isAuthV2) {
        // Checks run in this order, so before init the result is HAS_NOT_INIT even when offline or
        // the type is null; after init with no network, even a null type yields NET_DISCONNECT.
        if (!isInit) {
            RunLog.e(TAG, "auth: init failed");
            return new IntelligentAccessAuthResp(AuthCodeDesc.HAS_NOT_INIT);
        }
        if (!NetworkUtil.isNetworkConnected(EnvironmentUtil.getAppContext())) {
            RunLog.e(TAG, "auth: network is not connected");
            return new IntelligentAccessAuthResp(AuthCodeDesc.NET_DISCONNECT);
        }
        if (type == null) {
            RunLog.e(TAG, "auth: auth type is null");
            return new IntelligentAccessAuthResp(AuthCodeDesc.UN_MATCHING_AUTH_TYPE);
        }
        switch (type) {
            case AK_SK:
                return authByAkSk.auth(requestGateWay, isAuthV2);
            case PKI:
                return authByPki.auth(requestGateWay, isAuthV2);
            // Any enum constant other than AK_SK and PKI breaks out here and gets the
            // UN_MATCHING_AUTH_TYPE response below.
            default:
                break;
        }
        return new IntelligentAccessAuthResp(AuthCodeDesc.UN_MATCHING_AUTH_TYPE);
    }

    /**
     * 业务端执行同步请求指定的方法
     *
     * @param intelligentAccessContext 配置请求信息
     * @param requestBody              请求体
     * @return 请求结果
     */
    public IntelligentAccessResponse requestSync(IntelligentAccessContext intelligentAccessContext,
                                                 String requestBody) {
        return request(intelligentAccessContext, requestBody);
    }

    /**
     * 業務端請求接口流程（異步）
     *
     * @param intelligentAccessContext 配置請求信息
     * @param requestBody              請求體
     * @param callback                 回調函數
     */
    public void requestAsync(IntelligentAccessContext intelligentAccessContext,
                             String requestBody, IntelliAccessCallback callback) {
        if (callback == null) {
            RunLog.e(TAG, "requestAsync callback is null");
            return;
        }
        // The callback receives the request result on a pool thread.
        ThreadPoolExecutorUtil.getInstance().getThreadPool().execute(
            () -> callback.onResult(request(intelligentAccessContext, requestBody))
        );
    }

    private IntelligentAccessResponse request(IntelligentAccessContext intelligentAccessContext,
                                              String requestBody) {
        // intelligentAccessContext is dereferenced here with no null test, so a null context
        // throws NullPointerException rather than returning a code.
        IntelligentAccessResponse errorParamResponse =
            isErrorParam(intelligentAccessContext.getAuthType());
        if (errorParamResponse != null) {
            return errorParamResponse;
        }
        switch (intelligentAccessContext.getAuthType()) {
            case AK_SK:
                return accessByAkSkService.execute(intelligentAccessContext, requestBody);
            case PKI:
                return accessByPkiService.execute(intelligentAccessContext, requestBody);
            default:
                break;
        }
        RunLog.e(TAG,
            "request: unsupported auth type: " + intelligentAccessContext.getAuthType());
        return new IntelligentAccessResponse(AccessCodeDesc.UN_MATCHING_AUTH_TYPE);
    }

    /**
     * 業務端執行同步上传文件接口流程
     *
     * @param intelligentAccessContext 配置請求信息
     * @param intelliAccessFileRequest 上传文件的请求信息
     * @return 上传结果
     */
    public IntelligentAccessResponse uploadFilesSync(
        IntelligentAccessContext intelligentAccessContext,
        IntelliAccessFileRequest intelliAccessFileRequest) {
        return uploadFiles(intelligentAccessContext, intelliAccessFileRequest);
    }

    private IntelligentAccessResponse uploadFiles(
        IntelligentAccessContext intelligentAccessContext,
        IntelliAccessFileRequest intelliAccessFileRequest) {
        // The null-request check comes before isErrorParam, so a null request yields
        // UPLOAD_FILES_EMPTY even before init or when offline.
        if (intelliAccessFileRequest == null) {
            RunLog.e(TAG, "uploadFiles: request is null");
            return new IntelligentAccessResponse(AccessCodeDesc.UPLOAD_FILES_EMPTY);
        }
        IntelligentAccessResponse errorParamResponse =
            isErrorParam(intelligentAccessContext.getAuthType());
        if (errorParamResponse != null) {
            return errorParamResponse;
        }
        switch (intelligentAccessContext.getAuthType()) {
            case AK_SK:
                return accessByAkSkService.executeUploadFiles(intelligentAccessContext,
                    intelliAccessFileRequest);
            case PKI:
                return accessByPkiService.executeUploadFiles(intelligentAccessContext,
                    intelliAccessFileRequest);
            default:
                break;
        }
        RunLog.e(TAG,
            "uploadFiles: unsupported auth type: " + intelligentAccessContext.getAuthType());
        return new IntelligentAccessResponse(AccessCodeDesc.UN_MATCHING_AUTH_TYPE);
    }

    /**
     * 業務端執行同步上传二进制数组接口流程
     *
     * @param intelligentAccessContext  配置請求信息
     * @param intelliAccessByteRequest 请求的二进制数据等信息
     * @return 上传结果
     */
    public IntelligentAccessResponse uploadBytesSync(
        IntelligentAccessContext intelligentAccessContext,
        IntelliAccessByteRequest intelliAccessByteRequest) {
        return uploadBytes(intelligentAccessContext, intelliAccessByteRequest);
    }

    private IntelligentAccessResponse uploadBytes(
        IntelligentAccessContext intelligentAccessContext,
        IntelliAccessByteRequest intelliAccessByteRequest) {
        // As in uploadFiles, a null request is checked before init and network and returns the
        // same UPLOAD_FILES_EMPTY code.
        if (intelliAccessByteRequest == null) {
            RunLog.e(TAG, "uploadBytes: request is null");
            return new IntelligentAccessResponse(AccessCodeDesc.UPLOAD_FILES_EMPTY);
        }
        IntelligentAccessResponse errorParamResponse =
            isErrorParam(intelligentAccessContext.getAuthType());
        if (errorParamResponse != null) {
            return errorParamResponse;
        }
        switch (intelligentAccessContext.getAuthType()) {
            case AK_SK:
                return accessByAkSkService.executeUploadBytes(intelligentAccessContext,
                    intelliAccessByteRequest);
            case PKI:
                return accessByPkiService.executeUploadBytes(intelligentAccessContext,
                    intelliAccessByteRequest);
            default:
                break;
        }
        RunLog.e(TAG,
            "uploadBytes: unsupported auth type: " + intelligentAccessContext.getAuthType());
        return new IntelligentAccessResponse(AccessCodeDesc.UN_MATCHING_AUTH_TYPE);
    }

    /**
     * Shared precheck for request, uploadFiles and uploadBytes: returns an error response for the
     * first failing check, or null when all pass, which callers treat as permission to go ahead.
     * It mirrors auth's checks but builds IntelligentAccessResponse codes from AccessCodeDesc.
     */
    private IntelligentAccessResponse isErrorParam(IntelligentAccessAuthType authType) {
        if (!isInit) {
            RunLog.e(TAG, "isErrorParam: init failed");
            return new IntelligentAccessResponse(AccessCodeDesc.HAS_NOT_INIT);
        }
        if (!NetworkUtil.isNetworkConnected(EnvironmentUtil.getAppContext())) {
            RunLog.e(TAG, "isErrorParam: network is not connected");
            return new IntelligentAccessResponse(AccessCodeDesc.NET_DISCONNECT);
        }
        if (authType == null) {
            RunLog.e(TAG, "isErrorParam: auth type is null");
            return new IntelligentAccessResponse(AccessCodeDesc.UN_MATCHING_AUTH_TYPE);
        }
        return null;
    }

    /**
     * 获取默认网关地址
     *
     * @return 默认网关地址
     */
    public String getDefaultGateWay() {
        // Before init this still returns the field's initial value.
        return initRequestGateWay;
    }

    private String convertRequestGateWay(int requestGateWay) {
        // Example: 2 maps to dataPlatformGateway, while 0, negative numbers and anything above 3
        // all fall to businessGateway.
        if (requestGateWay == 1) {
            return "openAiGateway";
        } else if (requestGateWay == 2) {
            return "dataPlatformGateway";
        } else if (requestGateWay == 3) {
            return "voiceGateway";
        } else {
            return "businessGateway";
        }
    }

    private static class IntelligentAccessServiceHolder {
        /**
         * Created when the holder class loads; with the private constructor, this is the only
         * instance.
         */
        private static IntelligentAccessService instance = new IntelligentAccessService();
    }
}
