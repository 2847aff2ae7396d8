/*
 * Resolves string, layout, view and style ids by resource name, passing each lookup to the
 * matching UniR method.
 */
package com.ck.sdk.account.utils;

import android.content.Context;

import com.ck.sdk.utils.UniR;

/**
 * 按名字取资源id
 */
public class ResourceUtils {

    public static int getStringId(Context context, String name) {
        return UniR.getStringId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return UniR.getLayoutId(context, name);
    }

    /**
     * Resolves the view ids that the dialogs use both for findViewById and for onClick
     * comparisons.
     */
    public static int getId(Context context, String name) {
        return UniR.getViewID(context, name);
    }

    public static int getStyleId(Context context, String name) {
        return UniR.getStyleId(context, name);
    }
}
