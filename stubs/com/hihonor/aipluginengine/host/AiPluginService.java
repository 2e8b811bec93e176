// Stand-in for the AI plugin engine app (package com.hihonor.aipluginengine): the binder of its
// plugin.VisionPluginService / plugin.PluginService, and the meta-data the kit reads.
package com.hihonor.aipluginengine.host;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.pluginservice.IPluginService;
import com.hihonor.aipluginengine.pdk.pluginservice.PluginInquiryBody;

import java.util.List;

/**
 * Serves the label engine (API id 135169) behind its binder. It offers no host core binder and no
 * split code to load in the caller's process.
 */
public class AiPluginService extends IPluginService.Stub {
    /**
     * Package of the AI plugin engine app.
     */
    public static final String PACKAGE_NAME = "com.hihonor.aipluginengine";

    /**
     * The vision service the kit binds when the meta-data says it exists, and the generic one.
     */
    public static final String[] SERVICE_CLASSES = {
        "com.hihonor.aipluginengine.plugin.VisionPluginService",
        "com.hihonor.aipluginengine.plugin.PluginService"
    };

    /**
     * The app's splits.
     */
    public static final String[] SPLIT_NAMES = {AiPluginVisionEngine.LABEL_SPLIT};

    private static final int PLUGIN_NOT_INSTALLED = 601;

    /**
     * Meta-data of the app: the vision service exists, the engine list maps API id to split and
     * engine, and the engine has a version and no model resource path.
     *
     * @return the meta-data
     */
    public static Bundle metaData() {
        Bundle metaData = new Bundle();
        metaData.putBoolean("isVisionServiceExisted", true);
        metaData.putString("config_engine_info", AiPluginVisionEngine.LABEL_API_ID + ":"
                + AiPluginVisionEngine.LABEL_SPLIT + ":" + AiPluginVisionEngine.LABEL_ENGINE);
        metaData.putString(AiPluginVisionEngine.LABEL_ENGINE, "versionName:1.0.0");
        return metaData;
    }

    @Override
    public IBinder getSplitBinder(int engineId) throws RemoteException {
        return engineId == AiPluginVisionEngine.LABEL_API_ID ? new AiPluginVisionEngine() : null;
    }

    @Override
    public IBinder getHostBinder() throws RemoteException {
        return null;
    }

    @Override
    public int checkPluginInstalled(List<PluginInquiryBody> pluginSet) throws RemoteException {
        if (pluginSet == null || pluginSet.isEmpty()) {
            return PLUGIN_NOT_INSTALLED;
        }
        for (PluginInquiryBody body : pluginSet) {
            if (body == null || body.getPluginId() != AiPluginVisionEngine.LABEL_API_ID) {
                return PLUGIN_NOT_INSTALLED;
            }
        }
        return 0;
    }

    @Override
    public String getPluginName(int engineId) throws RemoteException {
        return engineId == AiPluginVisionEngine.LABEL_API_ID ? AiPluginVisionEngine.LABEL_SPLIT : null;
    }

    @Override
    public String getSplitBinderName(int engineId) throws RemoteException {
        return null;
    }
}
