package com.ck.sdk.acd.acdutil;

import android.content.Context;

import com.ck.sdk.SDKTools;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;

public class CKACDUtil {
    private static final String TAG = CKACDUtil.class.getSimpleName();

    /**
     * The ad config as a JSON array: the one-line META-INF/&lt;fileName&gt; entry of the APK when there
     * is one, else the host's assets/&lt;fileName&gt;. Null when neither can be read as an array.
     */
    public static JSONArray getDefaultMetaInfoOrAssetsJsonObject(Context context, String fileName) {
        String text = SDKTools.get_META_INF_Configs(context, fileName);
        InputStream in = null;
        try {
            if (SDKTools.isNullOrEmpty(text)) {
                in = context.getAssets().open(fileName);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                text = out.toString("UTF-8");
            }
            return new JSONArray(text);
        } catch (Exception e) {
            LogUtil.iT(TAG, "read " + fileName + " fail: " + e);
            return null;
        } finally {
            CloseUtils.close(in);
        }
    }
}
