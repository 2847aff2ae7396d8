/*
 * Maps plugin type numbers to class names and turns those names into objects by reflection.
 * loadPluginInfo must run first: until it fills the map, isSupportPlugin is false and initPlugin
 * returns null for every type. getSDKParams and getMetaData read the host's properties asset and
 * manifest meta-data on each call, with no caching.
 */
package com.ck.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the host's plugin list and SDK parameters from its assets and creates plugins by type.
 */
public class PluginFactory {

    private static final String TAG = PluginFactory.class.getSimpleName();
    private static final String PLUGIN_CONFIG = "ck_plugin_config.json";
    private static final String DEVELOPER_CONFIG = "ck_developer_config.properties";
    private static PluginFactory instance;
    /**
     * Maps a type number to a fully qualified class name. If a type appears twice in the JSON, the
     * later name wins.
     */
    private Map<Integer, String> supportedPlugins = new HashMap<Integer, String>();

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * The plugin list is a JSON array of {"type": int, "name": class name}.
     */
    public void loadPluginInfo(Context context) {
        // Cleared first, so a reload drops any type the new file lacks, and a missing file leaves
        // no plugins at all.
        supportedPlugins.clear();
        String json = readAsset(context, PLUGIN_CONFIG);
        if (json == null) {
            LogUtil.iT(TAG, PLUGIN_CONFIG + " not found");
            return;
        }
        try {
            JSONArray plugins = new JSONArray(json);
            for (int i = 0; i < plugins.length(); i++) {
                JSONObject plugin = plugins.getJSONObject(i);
                supportedPlugins.put(plugin.getInt("type"), plugin.getString("name"));
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop but keeps what was already put. For example, if the
            // third object lacks "name", the types from the first two remain.
            e.printStackTrace();
        }
    }

    public boolean isSupportPlugin(int type) {
        return supportedPlugins.containsKey(type);
    }

    /**
     * Null when the params file cannot be read, e.g. before any context is known.
     */
    public SDKParams getSDKParams(Context context) {
        String text = context == null ? null : readAsset(context, DEVELOPER_CONFIG);
        if (text == null) {
            return null;
        }
        Properties properties = new Properties();
        try {
            properties.load(new java.io.StringReader(text));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Copied into a plain String map so that SDKParams sees only string keys and values.
        Map<String, String> configs = new HashMap<String, String>();
        for (String key : properties.stringPropertyNames()) {
            configs.put(key, properties.getProperty(key));
        }
        return new SDKParams(configs);
    }

    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // When the manifest has no meta-data or the package lookup fails, an empty Bundle is
            // returned instead of null, so SDKTools.getMetaData can call get on it directly.
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * Creates the plugin the list names for this type; null when none is listed or it cannot be made.
     */
    public Object initPlugin(int type) {
        if (!isSupportPlugin(type)) {
            LogUtil.iT(TAG, "plugin type " + type + " is not configured");
            return null;
        }
        return loadObject(supportedPlugins.get(type), CKSDK.getInstance().getContext());
    }

    /**
     * Uses the class's static getInstance() where it has one, else an (Activity) constructor, else
     * the no-arg constructor.
     */
    public Object loadObject(String className, Activity context) {
        try {
            Class<?> clazz = Class.forName(className);
            try {
                // getMethod finds only public methods, including inherited ones. If the
                // getInstance it finds is not static, invoke with a null target throws, and the
                // outer catch returns null without trying the constructors.
                Method getInstance = clazz.getMethod("getInstance");
                return getInstance.invoke(null);
            } catch (NoSuchMethodException e) {
                try {
                    return clazz.getConstructor(Activity.class).newInstance(context);
                } catch (NoSuchMethodException e1) {
                    // Needs an accessible no-arg constructor. Any failure here goes to the outer
                    // catch, and the method returns null.
                    return clazz.newInstance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the whole asset decoded as UTF-8, or null when it cannot be opened or read. The
     * stream is closed on every path.
     */
    private String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            CloseUtils.close(in);
        }
    }
}
