/*
 * Loads the share plugin once at init and routes each share to it along with the game's callback.
 * The callback is also kept here, so a report through onShareSuccess or onShareFail reaches the
 * game whether it comes from the plugin or from this class.
 */
package com.ck.sdk.plugin;

import com.ck.sdk.PluginFactory;
import com.ck.sdk.bean.ShareParams;
import com.ck.sdk.interfaces.IShare;
import com.ck.sdk.utils.LogUtil;

/**
 * Share facade: hands the game's shares to the share plugin (type 4) of the host's plugin list
 * and reports the outcome to the game's callback.
 */
public class CKShare {

    private static final String TAG = CKShare.class.getSimpleName();
    public static final int PLUGIN_TYPE = 4;
    private static CKShare instance;
    private IShare sharePlugin;
    private ShareCallback shareCallback;

    public interface ShareCallback {
        void onShareSuccess();

        void onShareFail();
    }

    public static CKShare getInstance() {
        if (instance == null) {
            instance = new CKShare();
        }
        return instance;
    }

    public void init() {
        Object plugin = PluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
        if (plugin instanceof IShare) {
            sharePlugin = (IShare) plugin;
        } else {
            LogUtil.iT(TAG, "no share plugin");
        }
    }

    public void share(ShareParams params, ShareCallback callback) {
        // Kept before the plugin check so the immediate failure below reaches this callback; each
        // share replaces the previous one.
        shareCallback = callback;
        if (sharePlugin == null) {
            onShareFail();
            return;
        }
        sharePlugin.share(params, callback);
    }

    public void onShareSuccess() {
        LogUtil.iT(TAG, "onShareSuccess");
        // With no callback set, a report only produces a log line.
        if (shareCallback != null) {
            shareCallback.onShareSuccess();
        }
    }

    public void onShareFail() {
        LogUtil.iT(TAG, "onShareFail");
        if (shareCallback != null) {
            shareCallback.onShareFail();
        }
    }
}
