/*
 * Thin wrapper over android.util.Log that writes every message under one shared tag, only while
 * the static enable flag is set. Each public method passes its text through format, which reads
 * the current thread's stack to prefix the message with the calling class's simple name, method
 * and line.
 */
package com.mitanor.sdk.utils;

import android.util.Log;

/**
 * 日志管理
 */
public class ZLog {
    /**
     * Public and mutable, so reassigning it changes the tag of all later messages.
     */
    public static String TAG = "mitanor_log";

    private static boolean enable = true;

    public static void d(String text) {
        if (enable)
            Log.d(TAG, format(text));
    }

    public static final void d(String text, Throwable tr) {
        if (enable)
            Log.d(TAG, format(text), tr);
    }

    public static void e(String text) {
        if (enable)
            Log.e(TAG, format(text));
    }

    public static void e(String text, Throwable tr) {
        if (enable)
            Log.e(TAG, format(text), tr);
    }

    private static final String format(String text) {
        try {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
            String fullClassName = ste.getClassName();
            String className = fullClassName.split("[.]")[fullClassName.split("[.]").length - 1];
            String methodName = ste.getMethodName();
            int lineNumber = ste.getLineNumber();
            return String.format("[%s.%s:%s]:%s", className, methodName, lineNumber, text);
        } catch (Exception e) {
        }
        return text;
    }

    public static void i(String text) {
        if (enable)
            Log.i(TAG, format(text));
    }

    public static void v(String text) {
        if (enable)
            Log.v(TAG, format(text));
    }

    public static void w(String text) {
        if (enable)
            Log.w(TAG, format(text));
    }
}
