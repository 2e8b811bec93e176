/*
 * Name-to-value bag on a ConcurrentHashMap. put skips empty names and null values, so get returns
 * null for absent or skipped entries.
 */
package com.hihonor.searchservice.basic.server.framework.taskflow;

import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskVars {
    Map<String, Object> vars = new ConcurrentHashMap<>();

    public <T> T get(String name) {
        return (T) vars.get(name);
    }

    <T> void put(String name, T var) {
        if (!TextUtils.isEmpty(name) && var != null) {
            vars.put(name, var);
        }
    }
}
