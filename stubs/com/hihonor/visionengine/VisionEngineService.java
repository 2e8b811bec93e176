// Stand-in for the vision engine app (package com.hihonor.visionengine): the binder of its
// VisionPluginService and sub-services (com.hihonor.vision.service.*), and the meta-data the kit reads.
package com.hihonor.visionengine;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.mcs.intelligence.visionkit.IPluginService;
import com.hihonor.mcs.intelligence.visionkit.IVisionPluginSearchCallback;
import com.hihonor.mcs.intelligence.visionkit.IVisionPluginUpdateCallback;

/**
 * Hands out one engine binder per engine name it serves. It serves the text feature and image
 * label engines and has no plugin updates.
 */
public class VisionEngineService extends IPluginService.Stub {
    /**
     * Package of the vision engine app.
     */
    public static final String PACKAGE_NAME = "com.hihonor.visionengine";

    /**
     * The service and its sub-services; each answers with this binder.
     */
    public static final String[] SERVICE_CLASSES = {
        "com.hihonor.vision.service.VisionPluginService",
        "com.hihonor.vision.service.VisionQualityService",
        "com.hihonor.vision.service.VisionSegmentService",
        "com.hihonor.vision.service.VisionFeatureExtractService",
        "com.hihonor.vision.service.VisionFaceEnhanceService",
        "com.hihonor.vision.service.VisionFaceFraudService",
        "com.hihonor.vision.service.VisionFocusOcrService",
        "com.hihonor.vision.service.VisionImageLabelService",
        "com.hihonor.vision.service.VisionMultiObjectsDetectService"
    };

    /**
     * The app's splits, one per engine it serves.
     */
    public static final String[] SPLIT_NAMES = {"vision_text_feature", "vision_image_label"};

    private static final int RESULT_UNSUPPORTED = -2;

    /**
     * Meta-data of the app: one "versionName:..." entry per engine it serves, with no model
     * resource path, so the kit needs no model check.
     *
     * @return the meta-data
     */
    public static Bundle metaData() {
        Bundle metaData = new Bundle();
        metaData.putString(VisionEngine.TEXT_FEATURE_ENGINE, "versionName:1.0.0");
        metaData.putString(VisionEngine.IMAGE_LABEL_ENGINE, "versionName:1.0.0");
        return metaData;
    }

    @Override
    public IBinder getSplitBinderByEngineName(String engineName) throws RemoteException {
        return VisionEngine.isServed(engineName) ? new VisionEngine(engineName) : null;
    }

    @Override
    public Bundle searchVisionPluginUpdateAble(String name, IVisionPluginSearchCallback callback)
            throws RemoteException {
        if (callback != null) {
            callback.onResult(RESULT_UNSUPPORTED, false, new Bundle());
        }
        return new Bundle();
    }

    @Override
    public Bundle updateVisionPlugin(String name, IVisionPluginUpdateCallback callback, boolean flag)
            throws RemoteException {
        if (callback != null) {
            callback.onStatus(RESULT_UNSUPPORTED, 0, "no plugin update");
        }
        return new Bundle();
    }
}
