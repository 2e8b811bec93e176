/*
 * Stores configuration as strings in a concurrent map. Typed getters parse on each read and
 * setters store String.valueOf the value. Subclasses fill the map in loadAllConfigItems, which
 * this constructor calls before any subclass field initializer or constructor body has run.
 */
package com.hihonor.searchservice.basic.server.framework.component;

import com.hihonor.searchservice.common.util.ConvertDataUtil;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ServiceConfiguration {
    /**
     * Package-private so same-package subclasses such as DefaultSearchConfig can fill it directly;
     * ConcurrentHashMap rejects null keys and values, so storing a null String throws.
     */
    final Map<String, String> searchConfigMap = new ConcurrentHashMap<>();

    public ServiceConfiguration() {
        loadAllConfigItems();
    }

    public String getConfigItem(String paraName, String defaultValue) {
        String value = searchConfigMap.get(paraName);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * The caller's default covers only a missing key or a NumberFormatException; a present value
     * is converted with ConvertDataUtil.DEFAULT_INTEGER as its fallback.
     */
    public int getConfigItem(String paraName, int defaultValue) {
        try {
            String value = searchConfigMap.get(paraName);
            if (value != null) {
                return ConvertDataUtil.convertToInteger(value,
                    ConvertDataUtil.DEFAULT_INTEGER);
            }
            return defaultValue;
        } catch (NumberFormatException ex) {
            // do nothing
        }
        return defaultValue;
    }

    public long getConfigItem(String paraName, long defaultValue) {
        try {
            String value = searchConfigMap.get(paraName);
            if (value != null) {
                // Same pattern as the int getter, with ConvertDataUtil.DEFAULT_LONG as the
                // fallback for a present value.
                return ConvertDataUtil.convertToLong(value, ConvertDataUtil.DEFAULT_LONG);
            }
            return defaultValue;
        } catch (NumberFormatException e) {
            // do nothing
        }
        return defaultValue;
    }

    public double getConfigItem(String paraName, double defaultValue) {
        try {
            String value = searchConfigMap.get(paraName);
            if (value != null) {
                // Same pattern again, falling back to ConvertDataUtil.DEFAULT_DOUBLE for a present
                // value.
                return ConvertDataUtil.convertToDouble(value, ConvertDataUtil.DEFAULT_DOUBLE);
            }
            return defaultValue;
        } catch (NumberFormatException e) {
            // do nothing
        }
        return defaultValue;
    }

    public boolean getConfigItem(String paraName, boolean defaultValue) {
        try {
            String value = searchConfigMap.get(paraName);
            if (value != null) {
                // parseBoolean is true only for "true" in any letter case, so a present "yes" or
                // "1" reads as false, not the default.
                return Boolean.parseBoolean(value);
            }
            return defaultValue;
        } catch (NumberFormatException e) {
            // do nothing
        }
        return defaultValue;
    }

    public void setConfigItem(String paraName, int value) {
        searchConfigMap.put(paraName, String.valueOf(value));
    }

    public void setConfigItem(String paraName, long value) {
        searchConfigMap.put(paraName, String.valueOf(value));
    }

    public void setConfigItem(String paraName, double value) {
        searchConfigMap.put(paraName, String.valueOf(value));
    }

    public void setConfigItem(String paraName, boolean value) {
        searchConfigMap.put(paraName, String.valueOf(value));
    }

    public void setConfigItem(String paraName, String value) {
        searchConfigMap.put(paraName, value);
    }

    public Collection<String> getConfigKeys() {
        // Returns the map's live key view, so it reflects later changes and can be iterated while
        // other threads write.
        return searchConfigMap.keySet();
    }

    /**
     * load all config items.
     */
    protected abstract void loadAllConfigItems();
}
