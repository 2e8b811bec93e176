// Stand-in for the label engine of the AI plugin engine app (com.hihonor.aipluginengine),
// answering through IAIPluginVisionEngine. It runs no model.
package com.hihonor.aipluginengine.host;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionEngine;

/**
 * Answers every image with no label, from its own thread as the engine's binder thread would.
 */
public class AiPluginVisionEngine extends IAIPluginVisionEngine.Stub {
    static final int LABEL_API_ID = 135169;

    static final String LABEL_SPLIT = "vision_label";

    static final String LABEL_ENGINE = "label_engine";

    private static final String NO_LABEL = "{\"labelContent\":[]}";

    @Override
    public void setConfiguration(Bundle bundle) throws RemoteException {
    }

    @Override
    public void setClientBinder(IBinder clientBinder) throws RemoteException {
    }

    @Override
    public Bundle getAbility() throws RemoteException {
        return new Bundle();
    }

    @Override
    public int prepare() throws RemoteException {
        return 0;
    }

    @Override
    public void process(Bundle bundle, IAIPluginVisionCallback callback) throws RemoteException {
        new Thread(() -> {
            try {
                Bundle result = new Bundle();
                result.putString("label", NO_LABEL);
                callback.onResult(result);
            } catch (RemoteException e) {
                // the caller has gone; nothing to answer
            }
        }, "AiPluginVisionEngine").start();
    }

    @Override
    public int release() throws RemoteException {
        return 0;
    }
}
