/*
 * Forwards every IDSServiceInterface call, including destroy and asBinder, unchanged to the
 * instance given to the constructor, so this object can stand wherever that service is expected.
 * No method adds checks, logging or error handling: each return value and each RemoteException
 * comes straight from the wrapped instance, and the wrapper holds no state besides that one
 * reference.
 */
package com.hihonor.voicekit.ids.service;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * 连接IDS远程服务的Service Wrapper Class
 *
 */
public class IdsServiceWrapper implements IDSServiceInterface {
    private static final String TAG = "IdsServiceWrapper";

    /**
     * Assigned only in the constructor; if null is passed, every method below throws
     * NullPointerException on its first call.
     */
    private IDSServiceInterface idsServiceInterface = null;

    public IdsServiceWrapper(IDSServiceInterface idsService) {
        this.idsServiceInterface = idsService;
    }

    @Override
    public String update(String request) throws RemoteException {
        return idsServiceInterface.update(request);
    }

    @Override
    public String updateHotWords(String request) throws RemoteException {
        return idsServiceInterface.updateHotWords(request);
    }

    @Override
    public String query(String request) throws RemoteException {
        return idsServiceInterface.query(request);
    }

    @Override
    public String queryHotWords(String request) throws RemoteException {
        return idsServiceInterface.queryHotWords(request);
    }

    @Override
    public String deleteHotWords(String request) throws RemoteException {
        return idsServiceInterface.deleteHotWords(request);
    }

    @Override
    public String delete(String request) throws RemoteException {
        return idsServiceInterface.delete(request);
    }

    @Override
    public String syncGeneralDataFromCloud(String request) throws RemoteException {
        return idsServiceInterface.syncGeneralDataFromCloud(request);
    }

    @Override
    public String updateDialogHistory(String request) throws RemoteException {
        return idsServiceInterface.updateDialogHistory(request);
    }

    @Override
    public String queryDialogHistory(String request) throws RemoteException {
        return idsServiceInterface.queryDialogHistory(request);
    }

    @Override
    public void destroy() throws RemoteException {
        idsServiceInterface.destroy();
    }

    /**
     * Returns the wrapped instance's binder rather than one of its own, so binder identity checks
     * see the underlying service.
     */
    @Override
    public IBinder asBinder() {
        return idsServiceInterface.asBinder();
    }
}
