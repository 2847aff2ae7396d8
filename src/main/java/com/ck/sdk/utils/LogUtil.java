package com.ck.sdk.utils;

import android.util.Log;

public class LogUtil {

    private static final String PREFIX = "CKSDK_";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    /**
     * Logs any value as text, e.g. a count or a flag.
     */
    public static void iT(String tag, Object msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }
}
