/*
 * Android bound service that, on creation, stores the application context in EnvUtil for later
 * resource lookups and builds the binder stub around a new ContentAnalysisManager. Clients receive
 * that stub from onBind. When a client unbinds, photo analysis resources are released and the
 * whole process is killed on a background executor.
 */
package com.hihonor.searchservice.server.internal.contentservice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.internal.contentservice.photo.PhotoAnalysis;
import com.hihonor.searchservice.server.internal.contentservice.photo.ThreadPoolManager;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * 内容服务服务类
 *
 */
public class ContentService extends Service {
    private static final String TAG = "ContentService";

    // 接口服务类
    private ContentServiceStub contentServiceStub;

    @Override
    public void onCreate() {
        super.onCreate();
        DSLog.it(TAG, "content service is created");
        Context context = getApplicationContext();
        // Set before any analysis can run, because resource-name lookups through EnvUtil return
        // empty strings while no context is set.
        EnvUtil.getInstance().setContext(context);
        ContentAnalysisManager analysisManager = new ContentAnalysisManager();
        contentServiceStub = new ContentServiceStub(context, analysisManager);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (contentServiceStub != null) {
            DSLog.it(TAG, "onBind is invoked");
            return contentServiceStub.asBinder();
        }
        DSLog.et(TAG, "onBind: RemoteSearchServiceStub is null.");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Runs on SINGLE_EXECUTOR so that onUnbind returns to the framework before resources are
        // released and the process exits.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            DSLog.it(TAG, "onUnbind, kill content Service");
            PhotoAnalysis.getInstance().releaseRes();
            android.os.Process.killProcess(android.os.Process.myPid());
        });
        return super.onUnbind(intent);
    }
}
