// Stand-in for one engine of the vision engine app (com.hihonor.visionengine), answering through
// IVisionService. It runs no model.
package com.hihonor.visionengine;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.IVisionService;
import com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback;

/**
 * The text feature engine answers a zero-filled vector of its model's size; the image label
 * engine answers no label. Anything else is answered as unsupported (-2).
 */
public class VisionEngine extends IVisionService.Stub {
    static final String TEXT_FEATURE_ENGINE = "text_feature_extract_engine";

    static final String IMAGE_LABEL_ENGINE = "image_label_engine";

    /**
     * Version of the text model this engine answers for.
     */
    static final String TEXT_MODEL_VERSION = "1000000";

    /**
     * Size of the text model's vectors.
     */
    static final int TEXT_VECTOR_SIZE = 512;

    private static final int RESULT_UNSUPPORTED = -2;

    private static final int RESULT_INPUT_ILLEGAL = 200;

    private final String engineName;

    VisionEngine(String engineName) {
        this.engineName = engineName;
    }

    static boolean isServed(String engineName) {
        return TEXT_FEATURE_ENGINE.equals(engineName) || IMAGE_LABEL_ENGINE.equals(engineName);
    }

    @Override
    public Bundle getAbility() throws RemoteException {
        return new Bundle();
    }

    @Override
    public void prepare(Bundle bundle, IVisionServiceCallback callback) throws RemoteException {
        callback.onResult(result(0));
    }

    @Override
    public void process(Bundle bundle, IVisionServiceCallback callback) throws RemoteException {
        if (TEXT_FEATURE_ENGINE.equals(engineName)) {
            callback.onResult(extractText(bundle));
        } else if (bundle.getInt("image_label_detect_fuc", 0) == 0) {
            Bundle answer = result(0);
            answer.putBundle("image_label_detect", new Bundle());
            callback.onResult(answer);
        } else {
            callback.onResult(result(RESULT_UNSUPPORTED));
        }
    }

    private static Bundle extractText(Bundle bundle) {
        if (TextUtils.isEmpty(bundle.getString("image_text_match_text_input"))) {
            return result(RESULT_INPUT_ILLEGAL);
        }
        Bundle answer = result(0);
        answer.putString("key_model_version", TEXT_MODEL_VERSION);
        answer.putFloatArray("base_feature_vector", new float[TEXT_VECTOR_SIZE]);
        return answer;
    }

    private static Bundle result(int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", resultCode);
        return bundle;
    }

    @Override
    public int release(Bundle bundle) throws RemoteException {
        return 0;
    }

    @Override
    public int cancel(Bundle bundle) throws RemoteException {
        return 0;
    }
}
