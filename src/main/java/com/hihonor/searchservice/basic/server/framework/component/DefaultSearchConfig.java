/*
 * Configuration that holds only the values given to the constructor or set later; loading adds
 * nothing, so unset keys return the caller's defaults.
 */
package com.hihonor.searchservice.basic.server.framework.component;

import java.util.Map;

public class DefaultSearchConfig extends ServiceConfiguration {
    public DefaultSearchConfig() {
    }

    public DefaultSearchConfig(Map<String, String> searchConfig) {
        // Runs after the superclass constructor has already called the empty loadAllConfigItems,
        // so these entries are not overwritten by loading.
        this.searchConfigMap.putAll(searchConfig);
    }

    @Override
    protected void loadAllConfigItems() {
    }
}
