/*
 * Wraps a copy of a string map in lookups only; PluginFactory.getSDKParams builds it from the
 * host's properties asset.
 */
package com.ck.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's SDK parameters (assets/ck_developer_config.properties). getString gives null and
 * getInt gives 0 for an absent key.
 */
public class SDKParams {

    private Map<String, String> configs;

    public SDKParams() {
        configs = new HashMap<String, String>();
    }

    public SDKParams(Map<String, String> configs) {
        this();
        this.configs.putAll(configs);
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public String getString(String key) {
        return configs.get(key);
    }

    /**
     * Surrounding spaces are trimmed before parsing, so " 42 " gives 42. Values such as "4.2" or
     * "abc" also give 0, which looks the same as an absent key.
     */
    public int getInt(String key) {
        String value = getString(key);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return configs.toString();
    }
}
