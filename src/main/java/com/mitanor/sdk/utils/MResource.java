/*
 * Turns a resource name into its id at run time, through Resources.getIdentifier. Each method
 * passes a fixed resource type, so getLayoutId(ctx, "bf_loading") looks up layout/bf_loading. The
 * search uses the context's package name, so resources must be merged into the app's package to be
 * found.
 */
package com.mitanor.sdk.utils;

import android.content.Context;

/**
 * Finds resource ids by name, through the given context's resources and package name.
 */
public class MResource {

    public static int getId(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getColorId(Context context, String name) {
        return getIdByName(context, "color", name);
    }

    public static int getStringId(Context context, String name) {
        return getIdByName(context, "string", name);
    }

    public static int getStyleId(Context context, String name) {
        return getIdByName(context, "style", name);
    }

    public static int getAnimId(Context context, String name) {
        return getIdByName(context, "anim", name);
    }

    private static int getIdByName(Context context, String type, String name) {
        // Returns 0 when no resource of that type and name exists; callers pass it on unchecked.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
