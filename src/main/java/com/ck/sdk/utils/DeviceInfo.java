/*
 * Static getters for the app's version code (0 when package info can't be read), the device model
 * and the secure Android ID; the first and last need CKSDK's application to be set.
 */
package com.ck.sdk.utils;

import android.os.Build;
import android.provider.Settings;

import com.ck.sdk.CKSDK;

/**
 * Device facts read through the application CKSDK holds.
 */
public class DeviceInfo {

    public static int getVersion_code() {
        return DeviceUtil.getVersionCode(CKSDK.getInstance().getApplication());
    }

    public static String getPhone_model() {
        return Build.MODEL;
    }

    public static String getAndroid_id() {
        return Settings.Secure.getString(CKSDK.getInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
