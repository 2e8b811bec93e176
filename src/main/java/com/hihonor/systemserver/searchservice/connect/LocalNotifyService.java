/*
 * Implements INotifyService inside the process by forwarding each call to the stub from
 * AndroidStartup.getNotifySearchServiceStub. Both are looked up again on every call.
 */
package com.hihonor.systemserver.searchservice.connect;

import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.searchservice.INotifyService;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.model.MultiFileOperationEvent;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.AndroidStartup;

/**
 * local service
 */
public class LocalNotifyService extends ComponentAware implements INotifyService {

    @Override
    public void onEvent(NotifyEvent event) throws RemoteException {
        // Resolved per call, so each event reaches whatever stub AndroidStartup returns at that
        // moment.
        AndroidStartup androidStartup = getComponent(AndroidStartup.class);
        INotifyService notifyService = androidStartup.getNotifySearchServiceStub();
        notifyService.onEvent(event);
    }

    @Override
    public void onFileChange(MultiFileOperationEvent event) throws RemoteException {
        AndroidStartup androidStartup = getComponent(AndroidStartup.class);
        INotifyService notifyService = androidStartup.getNotifySearchServiceStub();
        notifyService.onFileChange(event);
    }

    @Override
    public IBinder asBinder() {
        // Only Java calls are forwarded, and no Binder backs this object, so asBinder yields null.
        return null;
    }
}
