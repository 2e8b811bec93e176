package com.hihonor.plugin.ids.service;

import android.os.RemoteException;

/**
 * ids innerService interface
 */
public interface IdsInnerServiceInterface {
    /**
     * syncGeneralDataFromCloud of ids innerService interface
     *
     * @param packageName packageName
     * @return string
     * @throws RemoteException RemoteException
     */
    String syncGeneralDataFromCloud(String packageName) throws RemoteException;

    /**
     * update of ids innerService interface
     *
     * @param data data
     * @return string
     * @throws RemoteException RemoteException
     */
    String update(String data) throws RemoteException;

    /**
     * delete of ids innerService interface
     *
     * @param data data
     * @return string
     * @throws RemoteException RemoteException
     */
    String delete(String data) throws RemoteException;

    /**
     * query of ids innerService interface
     *
     * @param data data
     * @return string
     * @throws RemoteException RemoteException
     */
    String query(String data) throws RemoteException;

    /**
     * queryHotWords of ids innerService interface
     *
     * @param data data
     * @return string
     * @throws RemoteException RemoteException
     */
    String queryHotWords(String data) throws RemoteException;

    /**
     * updateHotWords of ids innerService interface
     *
     * @param data data
     * @return string
     * @throws RemoteException RemoteException
     */
    String updateHotWords(String data) throws RemoteException;

    /**
     * deleteHotWords of ids innerService interface
     *
     * @param data data
     * @return string
     * @throws RemoteException RemoteException
     */
    String deleteHotWords(String data) throws RemoteException;

    /**
     * queryDialogHistory of ids innerService interface
     *
     * @param data data
     * @return string
     * @throws RemoteException RemoteException
     */
    String queryDialogHistory(String data) throws RemoteException;

    /**
     * updateDialogHistory of ids innerService interface
     *
     * @param data data
     * @return string
     * @throws RemoteException RemoteException
     */
    String updateDialogHistory(String data) throws RemoteException;

    /**
     * destroy of ids innerService interface
     *
     * @return string
     */
    String destroy() throws RemoteException;
}
