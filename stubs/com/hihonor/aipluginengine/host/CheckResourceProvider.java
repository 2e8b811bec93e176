// Stand-in for the AI plugin engine app's provider
// content://com.hihonor.aipluginengine.utils.CheckResourceProvider, which tells whether a model
// resource is on the device. It answers as the vision engine app's provider of the same name does.
package com.hihonor.aipluginengine.host;

/**
 * "checkPathExist" answers whether the given model path exists.
 */
public class CheckResourceProvider extends com.hihonor.visionengine.CheckResourceProvider {
    public static final String AUTHORITY = "com.hihonor.aipluginengine.utils.CheckResourceProvider";
}
