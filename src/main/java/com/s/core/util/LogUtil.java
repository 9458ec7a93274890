/*
 * Writes warnings to the Android log under one fixed tag.
 */
package com.s.core.util;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "SPlatform";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
