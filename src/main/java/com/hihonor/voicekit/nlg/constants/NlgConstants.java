/*
 * Holds the package and plugin-service action name for the NLG service, and the SDK version key
 * and value that NlgServiceClient adds to each executeNlgService request.
 */
package com.hihonor.voicekit.nlg.constants;

public class NlgConstants {
    public static final String BIND_NLG_SERVICE_PACKAGE = "com.hihonor.voiceengine";
    public static final String BIND_NLG_SERVICE_ACTION = BIND_NLG_SERVICE_PACKAGE + ".plugin.PluginService";

    public static final String NLG_SDK_VERSION_KEY = "nlg-sdk-version";
    public static final String NLG_SDK_VERSION = "1.0.1";

    private NlgConstants() {}

}
