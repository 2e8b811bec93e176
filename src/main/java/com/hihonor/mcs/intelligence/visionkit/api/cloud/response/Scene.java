/*
 * Holds a scene message, a list of type strings and a text cost time.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * 场景类
 */
public class Scene {
    private String message;
    private List<String> types;
    private String costTime;
}
