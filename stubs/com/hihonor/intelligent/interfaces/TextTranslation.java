// Stand-in for the VoiceKit SDK's TextTranslation. No translation engine runs here, so detect answers every request
// with the error NOT_SUPPORTED.
package com.hihonor.intelligent.interfaces;

import android.os.Bundle;

import com.hihonor.intelligent.translate.request.DetectRequest;
import com.hihonor.intelligent.translate.result.DetectResult;

public class TextTranslation {
    public static final int NOT_SUPPORTED = 2;

    public void detect(DetectRequest request, Bundle extraConfig, EventListener<DetectResult> listener) {
        if (listener != null) {
            listener.onError(NOT_SUPPORTED, "language detection is not supported on this device");
        }
    }

    public void destroy() {
    }
}
