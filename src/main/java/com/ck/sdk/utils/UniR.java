/*
 * Resolves resource ids by name and type through Resources.getIdentifier, in the given context's
 * own package. Each resource type has a context overload and a no-context overload; the no-context
 * one uses CKSDK's current Activity, or its application when no Activity is set. All types funnel
 * into one private lookup.
 */
package com.ck.sdk.utils;

import android.content.Context;

import com.ck.sdk.CKSDK;

/**
 * Looks resource ids up by name in the host's package; 0 when there is no such resource.
 */
public class UniR {

    private static int getId(Context context, String name, String type) {
        // e.g. getLayoutId(ctx, "main") looks up layout "main" in ctx's package and yields 0 if no
        // such layout exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static Context context() {
        // The Activity is preferred; the application is used whenever CKSDK holds no Activity.
        return CKSDK.getInstance().getContext() != null ? CKSDK.getInstance().getContext() : CKSDK.getInstance().getApplication();
    }

    /**
     * Each no-context getter here and below delegates to its context overload with context().
     */
    public static int getStringId(String name) {
        return getStringId(context(), name);
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getLayoutId(String name) {
        return getLayoutId(context(), name);
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewID(String name) {
        return getViewID(context(), name);
    }

    public static int getViewID(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(String name) {
        return getStyleId(context(), name);
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDrawableId(String name) {
        return getDrawableId(context(), name);
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getDimenId(String name) {
        return getDimenId(context(), name);
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, name, "dimen");
    }

    public static int getRawId(String name) {
        return getRawId(context(), name);
    }

    public static int getRawId(Context context, String name) {
        return getId(context, name, "raw");
    }
}
