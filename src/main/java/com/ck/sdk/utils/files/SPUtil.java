/*
 * Static wrappers over one private SharedPreferences file named by PREFERENCES_NAME. Each write
 * method opens the file, keeps a fresh editor in the shared mEditor field, applies one change and
 * commits it synchronously, while each read method returns the stored value or the caller's
 * default. The public constants are key names that other code passes in, so all callers read and
 * write the same store.
 */
package com.ck.sdk.utils.files;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储工具类
 */

public class SPUtil {
    private static final String PREFERENCES_NAME = "default_sharedpreferences";
    /**
     * Overwritten by every write method before use, so it only holds the editor of the latest
     * write; no method reads it beyond its own call.
     */
    private static SharedPreferences.Editor mEditor;
    public static final String CURRENT_START = "currentStartTime";
    public static final String UPLOAD_TIME = "uploadTime";
    public static final String EVENT_INTERVAL = "event_interval";
    public static final String OPERATIONALACTIVITIES = "operational_activities";
    public static final String ISAGREE = "isAgree";
    public static final String LOGOUTSUC = "isLogoutSucc";
    public static final String BINDSTATE = "bindstate";
    public static final String ISFIRSTREQUESTWRITE = "isFirstRequestWrite";
    public static final String SID = "USER_ID";
    public static final String GAME_TYPE = "game_type";
    public static final String SHOWBINDTIPS  = "isShowBindTips";

    public static void setInt(Context context, String key, int value) {
        SharedPreferences spPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mEditor = spPreferences.edit();
        mEditor.putInt(key, value);
        // commit writes to disk on the calling thread before returning; its success flag is
        // dropped here, unlike in setStringForResult.
        mEditor.commit();
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences spPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mEditor = spPreferences.edit();
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public static void setBoolean(Context context, String key, Boolean value) {
        SharedPreferences spPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mEditor = spPreferences.edit();
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }


    /**
     * SharedPreferences returns defValue only when the key is absent; a key stored with another
     * type makes the getter throw ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences spPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return spPreferences.getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences spPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return spPreferences.getLong(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        SharedPreferences spPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return spPreferences.getBoolean(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences spPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mEditor = spPreferences.edit();
        mEditor.putString(key, value);
        mEditor.commit();
    }

    /**
     * Returns commit's result, so callers can tell whether the value reached storage.
     */
    public static boolean setStringForResult(Context context, String key, String value) {
        SharedPreferences spPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mEditor = spPreferences.edit();
        mEditor.putString(key, value);
        return mEditor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        // Only this getter tolerates a null context, returning defValue; every other method calls
        // getSharedPreferences on the context directly.
        if (context == null) {
            return defValue;
        } else {
            SharedPreferences spPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            return spPreferences.getString(key, defValue);
        }
    }


    /**
     * Removing a key that was never stored is harmless; the commit still runs.
     */
    public static void remove(Context context, String key) {
        SharedPreferences spPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mEditor = spPreferences.edit();
        mEditor.remove(key);
        mEditor.commit();
    }
}
