// Stand-in for the data platform app's (com.hihonor.awareness) DataPlatformEventReceiveService binder: bulk event
// lists are stored in DataPlatformStore and the callback hears SUCCESS, or FAIL for a missing list.
package com.hihonor.awareness.dataplatform.service;

import android.os.RemoteException;

import com.hihonor.awareness.dataplatform.DataPlatformStore;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.EventReceiveResult;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.EventReceiveResultEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.StandardBulkEventList;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.service.IDataPlatformEventReceiveCallback;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.service.IDataPlatformEventReceiveService;

public class DataPlatformEventReceiveService extends IDataPlatformEventReceiveService.Stub {
    public static final String PACKAGE_NAME = "com.hihonor.awareness";

    public static final String CLASS_NAME = "com.hihonor.awareness.dataplatform.service.DataPlatformEventReceiveService";

    @Override
    public void sendEvents(StandardBulkEventList eventList, IDataPlatformEventReceiveCallback callback)
            throws RemoteException {
        if (eventList != null) {
            DataPlatformStore.addEvent(eventList);
        }
        if (callback != null) {
            EventReceiveResultEnum status = eventList != null ? EventReceiveResultEnum.SUCCESS
                    : EventReceiveResultEnum.FAIL;
            callback.onResponse(new EventReceiveResult(status.getCode(), status.name()));
        }
    }
}
