/*
 * Lazily created singleton around PluginUpdateManager used for cloud plugin queries, installs and
 * uninstalls. The first getInstance call runs the constructor, which initializes PluginManager
 * with the given context, obtains the update manager and turns automatic updating off. Every
 * public method forwards its arguments to that manager, or logs and returns without calling
 * anything when the manager is null. Callers that wait on a callback therefore get no answer in
 * that case.
 */
package com.hihonor.aipluginengine.pdk.update.plugin.install;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.android.app.pluginmanager.IPluginQueryCallback;
import com.hihonor.android.app.pluginmanager.IPluginQueryDetailCallback;
import com.hihonor.android.app.pluginmanager.IPluginUpdateStateListener;
import com.hihonor.android.app.pluginmanager.PluginManager;
import com.hihonor.android.app.pluginmanager.PluginUpdateManager;

import java.util.List;

public class OucPluginUpdateAgent {
    private static final String LOG_TAG = "OucPluginUpdateAgent";
    /**
     * Written only inside the class lock in getInstance.
     */
    private static volatile OucPluginUpdateAgent oucPluginUpdateAgent;
    /**
     * Stays null when the context is null, PluginManager.init fails or getInstance returns null;
     * because the instance is cached, that null persists for the rest of the process.
     */
    private PluginUpdateManager pluginClientImpl;

    private OucPluginUpdateAgent(Context context) {
        if (context == null) {
            RunLog.e(LOG_TAG, "context is null when new instance");
            return;
        }
        // PluginManager must be initialized before PluginUpdateManager.getInstance is called.
        if (!PluginManager.init(context)) {
            RunLog.e(LOG_TAG, "init PluginManager failed");
            return;
        }
        pluginClientImpl = PluginUpdateManager.getInstance(context);
        if (pluginClientImpl != null) {
            RunLog.d(LOG_TAG, "set close silent update plugin");
            // Turns off the manager's own automatic updates, so installs only happen through the
            // explicit calls below.
            pluginClientImpl.registerAutoUpdate(false);
        }
    }

    /**
     * The context matters only on the first call; later calls return the cached instance and
     * ignore their argument.
     */
    public static OucPluginUpdateAgent getInstance(Context context) {
        synchronized (OucPluginUpdateAgent.class) {
            if (oucPluginUpdateAgent == null) {
                oucPluginUpdateAgent = new OucPluginUpdateAgent(context);
            }
            return oucPluginUpdateAgent;
        }
    }

    public void queryPluginBasicInfoByName(List<String> pluginNames,
            IPluginQueryCallback queryCallback) {
        // On this path queryCallback is never invoked, so a caller blocked on it waits until its
        // own timeout.
        if (pluginClientImpl == null) {
            RunLog.e(LOG_TAG, "pluginClientImpl is null when queryPluginBasicInfoByName");
            return;
        }
        pluginClientImpl.queryPluginBasicInfoByName(pluginNames, queryCallback);
    }

    public void queryPluginDetailInfoByName(List<String> pluginNames,
            IPluginQueryDetailCallback queryCallback) {
        if (pluginClientImpl == null) {
            RunLog.e(LOG_TAG, "pluginClientImpl is null when queryPluginDetailInfoByName");
            return;
        }
        pluginClientImpl.queryPluginDetailInfo(pluginNames, queryCallback);
    }

    public void startDownLoadInstall(List<String> pluginNames, int flag,
            IPluginUpdateStateListener listener) {
        if (pluginClientImpl == null) {
            RunLog.e(LOG_TAG, "pluginClientImpl is null when startDownLoadInstall");
            return;
        }
        // flag is passed through unchanged; OucPluginUpdateManager chooses its value.
        pluginClientImpl.startInstall(pluginNames, flag, listener);
    }

    public void startUninstall(List<String> pluginNames, int flag,
            IPluginUpdateStateListener listener) {
        if (pluginClientImpl == null) {
            RunLog.e(LOG_TAG, "pluginClientImpl is null when startUninstall");
            return;
        }
        pluginClientImpl.uninstall(pluginNames, flag, listener);
    }
}
