package com.ck.sdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of the billing points the game has shown; dropped on exit and after a
 * payment.
 */
public class CKCache {

    private static CKCache instance;
    private Map<String, Object> internatDialogCache = new HashMap<String, Object>();

    public static CKCache getInstance() {
        if (instance == null) {
            instance = new CKCache();
        }
        return instance;
    }

    public void removeInternatDialog() {
        internatDialogCache.clear();
    }
}
