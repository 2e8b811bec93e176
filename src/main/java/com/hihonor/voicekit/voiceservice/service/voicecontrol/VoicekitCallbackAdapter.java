/*
 * Receives a VoicekitCallbackInfo through the IVoicekitCallback stub and hands it unchanged to the
 * VoicekitCallback given at construction.
 */
package com.hihonor.voicekit.voiceservice.service.voicecontrol;

import android.os.RemoteException;

import com.hihonor.aipluginengine.voiceservice.common.VoicekitCallbackInfo;
import com.hihonor.voicekit.voiceservice.interfaces.voicecontrol.VoicekitCallback;
import com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoicekitCallback;

import java.util.Objects;

public class VoicekitCallbackAdapter extends IVoicekitCallback.Stub {
    private VoicekitCallback voicekitCallback;

    public VoicekitCallbackAdapter(VoicekitCallback callback) {
        // A null callback fails here with NullPointerException; since nothing else assigns the
        // field, the later null check never trips.
        Objects.requireNonNull(callback);
        this.voicekitCallback = callback;
    }

    @Override
    public void onCallback(VoicekitCallbackInfo voicekitCallbackInfo) throws RemoteException {
        if (voicekitCallback != null) {
            voicekitCallback.onCallback(voicekitCallbackInfo);
        }
    }
}
