package com.ck.sdk;

import android.content.Context;
import android.os.Bundle;

import com.ck.sdk.utils.files.CloseUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SDKTools {

    /**
     * A meta-data value of the application as text; null when absent.
     */
    public static String getMetaData(Context context, String key) {
        Bundle metaData = PluginFactory.getInstance().getMetaData(context);
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The first line of the entry META-INF/&lt;key&gt; in the installed APK; null when the APK has no
     * such entry or cannot be read.
     */
    public static String get_META_INF_Configs(Context context, String key) {
        if (context == null) {
            return null;
        }
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            ZipEntry entry = apk.getEntry("META-INF/" + key);
            if (entry == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(apk.getInputStream(entry), "UTF-8"));
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return null;
        } finally {
            CloseUtils.close(apk);
        }
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
