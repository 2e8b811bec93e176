/*
 * Binder implementation of IContentServiceCall that forwards each remote call unchanged to the
 * ContentAnalysisManager passed in at construction. Results cross the binder boundary as a JSON
 * string from inputFile, a SharedMemory region from inputFileLarge, and an int from stopService.
 */
package com.hihonor.searchservice.server.internal.contentservice.service;

import android.content.Context;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.hihonor.searchservice.server.internal.contentservice.IContentServiceCall;
import com.hihonor.searchservice.server.internal.contentservice.StatusMultiMediaEntity;

import java.util.List;

public class ContentServiceStub extends IContentServiceCall.Stub {

    private static final String TAG = "ContentServiceStub";

    private Context context;
    private ContentAnalysisManager contentAnalysisManager;

    public ContentServiceStub(Context context, ContentAnalysisManager contentAnalysisManager) {
        this.context = context;
        this.contentAnalysisManager = contentAnalysisManager;
    }

    @Override
    public String inputFile(List<String> inputs, StatusMultiMediaEntity entity) throws RemoteException {
        return contentAnalysisManager.inputFile(inputs, entity);
    }

    @Override
    public SharedMemory inputFileLarge(List<String> inputs, StatusMultiMediaEntity entity) throws RemoteException {
        return contentAnalysisManager.inputFileLarge(inputs, entity);
    }

    @Override
    public int stopService(String stopReason) throws RemoteException {
        return contentAnalysisManager.stopService(stopReason);
    }
}
