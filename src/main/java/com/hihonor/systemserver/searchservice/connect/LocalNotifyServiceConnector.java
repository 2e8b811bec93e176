/*
 * Presents the one LocalNotifyService built in the constructor as an IServiceConnector that is
 * always connected; connect and closeConnection do nothing.
 */
package com.hihonor.systemserver.searchservice.connect;

import com.hihonor.searchservice.INotifyService;

/**
 * 本地连接获取
 */
public class LocalNotifyServiceConnector implements IServiceConnector {

    private final LocalNotifyService localNotifyService;

    public LocalNotifyServiceConnector() {
        localNotifyService = new LocalNotifyService();
    }

    @Override
    public void connect() {

    }

    @Override
    public INotifyService getNotifyService() {
        return localNotifyService;
    }

    @Override
    public boolean isConnected() {
        // True from construction, since the service is a local object with no binding step.
        return true;
    }

    @Override
    public void closeConnection() {

    }
}
