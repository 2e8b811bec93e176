/*
 * Holds the package and component class name bound for the dialog engine, and the sub-binder name
 * requested from it.
 */
package com.hihonor.voicekit.dm.device.constants;

public class IntentionAgentServiceConstants {
    public static final String BIND_DM_SERVICE_PACKAGE = "com.hihonor.voiceengine";
    public static final String BIND_DM_SERVICE_ACTION = "com.hihonor.voiceengine.plugin.PluginService";

    public static final String BINDER_NAME = "intention_agent_binder";

    private IntentionAgentServiceConstants() {}
}
