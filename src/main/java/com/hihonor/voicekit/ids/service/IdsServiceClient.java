/*
 * Exposes the inner service interface's calls by forwarding them over a remote connection. The
 * constructor builds an AiEngineService and a callback. bindIdsService asks AiEngineService for
 * the sub-binder named "ids_binder"; when that binder arrives on a background thread, the callback
 * wraps it in an IdsServiceWrapper kept in idsServiceWrapper. Each operation reads that field once
 * and delegates to the wrapper when it is set; before a connection or after a disconnect, string
 * calls return null and destroy returns "-1", so bindIdsService must run and the connection must
 * arrive before any call reaches the service.
 */
package com.hihonor.voicekit.ids.service;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.plugin.ids.service.IdsInnerServiceInterface;
import com.hihonor.voicekit.ids.utils.LogUtils;

public class IdsServiceClient implements IdsInnerServiceInterface {
    private static final String TAG = "IdsServiceClient";

    private AiEngineService aiEngineService;

    private AiEngineService.ServiceCallback serviceCallback;

    private IdsServiceWrapper idsServiceWrapper = null;

    /**
     * True only when aiEngineService is null; the callback and bindIdsService both stop early in
     * that case.
     */
    private boolean isAiEngineDead() {
        return aiEngineService == null;
    }

    public IdsServiceClient(Context applicationContext) {
        aiEngineService = new AiEngineService(applicationContext);
        // Runs on a thread started by AiEngineService, not on the caller's thread; only after this
        // sets idsServiceWrapper do the operations below reach the service.
        serviceCallback = new AiEngineService.ServiceCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.info(TAG, "aiengine service ids connected");
                if (isAiEngineDead()) {
                    LogUtils.error(TAG, "service connected, but aiengine dead");
                    return;
                }
                try {
                    // If building the wrapper throws one of these, the field keeps its previous
                    // value, so calls keep returning null when no wrapper existed before.
                    idsServiceWrapper = new IdsServiceWrapper(
                            IDSServiceInterface.Stub.asInterface(service));
                } catch (IllegalStateException | NullPointerException e) {
                    LogUtils.error(TAG, "init error");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.info(TAG, "ids service disconnected");
                // Later calls then return null, or "-1" for destroy, until a new connection builds
                // a wrapper.
                idsServiceWrapper = null;
            }
        };
    }

    public void bindIdsService() {
        LogUtils.info(TAG, "init called");
        if (isAiEngineDead()) {
            LogUtils.error(TAG, "init call dead aiengine");
            return;
        }
        // The name is the key AiEngineService uses to ask the plugin for a sub-binder; a repeat
        // call while already bound is ignored there.
        aiEngineService.bindService("ids_binder", serviceCallback);
    }

    @Override
    public String update(String recordListStr) throws RemoteException {
        LogUtils.info(TAG, "ids update called");
        // Read into a local once, so a disconnect that clears the field after the null check
        // cannot turn the call below into a NullPointerException; every operation below follows
        // the same pattern.
        IdsServiceWrapper wrapper = idsServiceWrapper;
        if (wrapper != null) {
            LogUtils.info(TAG, "init, params: " + recordListStr);
            // A RemoteException from the wrapper passes up to the caller; only the not-connected
            // case is turned into null.
            return wrapper.update(recordListStr);
        } else {
            LogUtils.error(TAG, "ids update error");
            return null;
        }
    }

    @Override
    public String updateHotWords(String updateHotWordsStr) throws RemoteException {
        LogUtils.info(TAG, "ids update HotWords called");
        IdsServiceWrapper wrapper = idsServiceWrapper;
        if (wrapper != null) {
            LogUtils.info(TAG, "init, params: " + updateHotWordsStr);
            return wrapper.updateHotWords(updateHotWordsStr);
        } else {
            LogUtils.error(TAG, "ids update error");
            return null;
        }
    }

    @Override
    public String query(String querylistStr) throws RemoteException {
        LogUtils.info(TAG, "ids query called");
        IdsServiceWrapper wrapper = idsServiceWrapper;
        if (wrapper != null) {
            LogUtils.info(TAG, "init, params: " + querylistStr);
            return wrapper.query(querylistStr);
        } else {
            LogUtils.error(TAG, "ids query error");
            return null;
        }
    }

    @Override
    public String queryHotWords(String queryHotWordsStr) throws RemoteException {
        LogUtils.info(TAG, "ids query HotWords called");
        IdsServiceWrapper wrapper = idsServiceWrapper;
        if (wrapper != null) {
            LogUtils.info(TAG, "init, params: " + queryHotWordsStr);
            return wrapper.queryHotWords(queryHotWordsStr);
        } else {
            LogUtils.error(TAG, "ids query error");
            return null;
        }
    }

    @Override
    public String deleteHotWords(String deleteHotWordsStr) throws RemoteException {
        LogUtils.info(TAG, "ids delete HotWords called");
        IdsServiceWrapper wrapper = idsServiceWrapper;
        if (wrapper != null) {
            LogUtils.info(TAG, "init, params: " + deleteHotWordsStr);
            return wrapper.deleteHotWords(deleteHotWordsStr);
        } else {
            LogUtils.error(TAG, "ids delete error");
            return null;
        }
    }

    @Override
    public String delete(String deletelistStr) throws RemoteException {
        LogUtils.info(TAG, "ids delete kv called");
        IdsServiceWrapper wrapper = idsServiceWrapper;
        if (wrapper != null) {
            LogUtils.info(TAG, "init, params: " + deletelistStr);
            return wrapper.delete(deletelistStr);
        } else {
            LogUtils.error(TAG, "ids delete error");
            return null;
        }
    }

    @Override
    public String syncGeneralDataFromCloud(String className) throws RemoteException {
        LogUtils.info(TAG, "ids  syncGeneralDataFromCloud called");
        IdsServiceWrapper wrapper = idsServiceWrapper;
        // Same forwarding as the other calls; className is passed on unchanged.
        if (wrapper != null) {
            LogUtils.info(TAG, "init, params: " + className);
            return wrapper.syncGeneralDataFromCloud(className);
        } else {
            LogUtils.error(TAG, "ids delete error");
            return null;
        }
    }

    @Override
    public String updateDialogHistory(String param) throws RemoteException {
        LogUtils.info(TAG, "ids  updateDialogHistory called");
        IdsServiceWrapper wrapper = idsServiceWrapper;
        if (wrapper != null) {
            LogUtils.info(TAG, "init, params: " + param);
            return wrapper.updateDialogHistory(param);
        } else {
            LogUtils.error(TAG, "ids updateDialogHistory error");
            return null;
        }
    }

    @Override
    public String queryDialogHistory(String param) throws RemoteException {
        LogUtils.info(TAG, "ids  queryDialogHistory called");
        IdsServiceWrapper wrapper = idsServiceWrapper;
        if (wrapper != null) {
            LogUtils.info(TAG, "init, params: " + param);
            return wrapper.queryDialogHistory(param);
        } else {
            LogUtils.error(TAG, "ids queryDialogHistory error");
            return null;
        }
    }

    /**
     * Unlike the remote interface's destroy, this returns a status string: "0" once the wrapper's
     * destroy has returned, "-1" when no wrapper was set; an exception from the wrapper propagates
     * instead of producing either value.
     */
    @Override
    public String destroy() throws RemoteException {
        LogUtils.info(TAG, "ids  destroy called");
        IdsServiceWrapper wrapper = idsServiceWrapper;
        if (wrapper != null) {
            wrapper.destroy();
            return "0";
        } else {
            LogUtils.error(TAG, "ids delete error");
            return "-1";
        }
    }

}
