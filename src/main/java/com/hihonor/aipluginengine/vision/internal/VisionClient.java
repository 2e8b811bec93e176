/*
 * Keeps one caller's connection callback and whether its own connect request succeeded. init hands
 * this client to the shared VisionManagerPlugin singleton, which registers it and later calls its
 * callback; destroy asks the singleton to drop it, and does nothing unless init last returned
 * true.
 */
package com.hihonor.aipluginengine.vision.internal;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

/**
 * 视觉客户端
 */
public class VisionClient {
    private static final String TAG = "VisionManagerClient";

    private ConnectionCallback serviceConnectCallback;

    private boolean isInit;

    /**
     * 初始化，进行能力连接
     *
     * @param context                 context
     * @param serviceConnectionCallback service连接回调
     * @return boolean 是否连接成功。连接成功可以调用能力接口，否则先尝试重新初始化
     */
    public boolean init(Context context, ConnectionCallback serviceConnectionCallback) {
        // Only the context is checked; a null callback is accepted, and the plugin then skips
        // notifications for this client.
        if (context == null) {
            RunLog.e(TAG, "context and serviceConnectCallback should not be null.");
            return false;
        }
        // Stored before connecting because the plugin reads it through getServiceConnectCallback
        // while handling connectService.
        this.serviceConnectCallback = serviceConnectionCallback;

        try {
            // True means connected, or bind started or pending; onServiceConnect may arrive later,
            // on the plugin's worker thread.
            isInit = VisionManagerPlugin.getInstance().connectService(context, this);
        } catch (ExecutionException | InterruptedException | RejectedExecutionException e) {
            RunLog.e(TAG, "thread exception: " + e.getMessage());
            isInit = false;
        }
        return isInit;
    }

    /**
     * 销毁，解绑能力服务
     */
    public void destroy() {
        if (!isInit) {
            RunLog.w(TAG, "vision service is already destroyed.");
            return;
        }
        try {
            // Only queues the removal; if queuing is rejected the flag stays true so destroy can
            // be called again.
            VisionManagerPlugin.getInstance().disconnectService(this);
            isInit = false;
        } catch (RejectedExecutionException e) {
            isInit = true;
            RunLog.e(TAG, "thread RejectedExecutionException: " + e.getMessage());
        }
    }

    public ConnectionCallback getServiceConnectCallback() {
        return serviceConnectCallback;
    }
}
