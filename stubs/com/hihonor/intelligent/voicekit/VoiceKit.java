// Stand-in for the VoiceKit SDK entry point: init reports the SDK ready (code 0) and hands out TextTranslation
// sessions.
package com.hihonor.intelligent.voicekit;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intelligent.interfaces.InitCallback;
import com.hihonor.intelligent.interfaces.TextTranslation;

public class VoiceKit {
    private static final VoiceKit INSTANCE = new VoiceKit();

    public static VoiceKit getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Bundle params, InitCallback callback) {
        if (callback != null) {
            callback.onResult(0, "success");
        }
    }

    public TextTranslation createTextTranslation(Bundle params) {
        return new TextTranslation();
    }
}
