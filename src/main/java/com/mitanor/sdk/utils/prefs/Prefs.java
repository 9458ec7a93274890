/*
 * Process-wide static front for a single Preference, so callers can read and write values without
 * passing a context around. One of the init overloads must run first, because every get, set and
 * prefs call goes through the static field and throws NullPointerException while it is null. Each
 * set maps to Preference.apply and each get to Preference.get, with the same key and default.
 */
package com.mitanor.sdk.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class Prefs {

    /**
     * Set by init; a later init call replaces it, which sends all following reads and writes to
     * the new file.
     */
    private static Preference _prefs;

    public static float get(final String key, final float defValue) {
        return _prefs.get(key, defValue);
    }

    public static int get(final String key, final int defValue) {
        return _prefs.get(key, defValue);
    }

    public static long get(final String key, final long defValue) {
        return _prefs.get(key, defValue);
    }

    public static String get(final String key, final String defValue) {
        return _prefs.get(key, defValue);
    }

    public static Set<String> get(final String key, final Set<String> defValues) {
        return _prefs.get(key, defValues);
    }

    public static boolean get(final String key, final boolean defValue) {
        return _prefs.get(key, defValue);
    }

    /**
     * Uses the package name as the file name; for example, package com.example.app stores its
     * values in a file named com.example.app.
     */
    public static void init(Context ctx) {
        _prefs = new Preference(ctx, ctx.getPackageName());
    }

    public static void init(Context ctx, String name) {
        _prefs = new Preference(ctx, name);
    }

    public static SharedPreferences prefs() {
        return _prefs.prefs();
    }

    public static void set(final String key, final float value) {
        _prefs.apply(key, value);
    }

    public static void set(final String key, final int value) {
        _prefs.apply(key, value);
    }

    public static void set(final String key, final long value) {
        _prefs.apply(key, value);
    }

    public static void set(final String key, final String value) {
        _prefs.apply(key, value);
    }

    public static void set(final String key, final Set<String> values) {
        _prefs.apply(key, values);
    }

    public static void set(final String key, final boolean value) {
        _prefs.apply(key, value);
    }
}
