/*
 * Keeps one process-wide instance that gives access to a string-keyed map of registry entries and
 * to a single RegistryStore.
 */
package com.hihonor.hianalytics.config;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModuleRegistry {
    /**
     * Static, so every caller shares the same entries; ConcurrentHashMap rejects null keys and
     * values.
     */
    static Map<String, RegistryEntry> cache = new ConcurrentHashMap<>();
    private static final ModuleRegistry instance = new ModuleRegistry();
    private final RegistryStore store = new RegistryStore();

    private ModuleRegistry() {
    }

    public static ModuleRegistry getInstance() {
        return instance;
    }

    public RegistryEntry getEntry(String key) {
        return cache.get(key);
    }

    /**
     * Returns the map's live key view, which reflects later puts.
     */
    public Set<String> getKeys() {
        return cache.keySet();
    }

    public void put(String key, RegistryEntry value) {
        cache.put(key, value);
    }

    public RegistryStore getStore() {
        return this.store;
    }
}
