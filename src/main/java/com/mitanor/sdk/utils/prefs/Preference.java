/*
 * Instance wrapper over one private SharedPreferences file, named at construction, with typed
 * overloads to write values (apply) and read them (get) by key. Each apply opens its own editor
 * for a single value, so a batch of writes should go through edit() instead. A key must be read
 * with the overload that matches the type it was written with, because SharedPreferences throws
 * ClassCastException on a type mismatch.
 */
package com.mitanor.sdk.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

public class Preference {

    /**
     * Opened once in the constructor and never replaced afterwards.
     */
    private SharedPreferences _prefs;

    public Preference(Context ctx, String name) {
        _prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * apply changes the in-memory values at once and writes the file in the background, so a get
     * right after it already sees the new value.
     */
    public void apply(final String key, final float value) {
        Editor e = _prefs.edit();
        e.putFloat(key, value);
        e.apply();
    }

    public void apply(final String key, final int value) {
        Editor e = _prefs.edit();
        e.putInt(key, value);
        e.apply();
    }

    public void apply(final String key, final long value) {
        Editor e = _prefs.edit();
        e.putLong(key, value);
        e.apply();
    }

    public void apply(final String key, final String value) {
        Editor e = _prefs.edit();
        e.putString(key, value);
        e.apply();
    }

    public void apply(final String key, final Set<String> value) {
        Editor e = _prefs.edit();
        e.putStringSet(key, value);
        e.apply();
    }

    public void apply(final String key, final boolean value) {
        Editor e = _prefs.edit();
        e.putBoolean(key, value);
        e.apply();
    }

    /**
     * Returns a fresh editor; nothing is saved until the caller calls commit or apply on it.
     */
    public SharedPreferences.Editor edit() {
        return _prefs.edit();
    }

    public float get(final String key, final float defValue) {
        return _prefs.getFloat(key, defValue);
    }

    public int get(final String key, final int defValue) {
        return _prefs.getInt(key, defValue);
    }

    public long get(final String key, final long defValue) {
        return _prefs.getLong(key, defValue);
    }

    public String get(final String key, final String defValue) {
        return _prefs.getString(key, defValue);
    }

    /**
     * Returns defValues when the key is absent.
     */
    public Set<String> get(final String key, final Set<String> defValues) {
        return _prefs.getStringSet(key, defValues);
    }

    public boolean get(final String key, final boolean defValue) {
        return _prefs.getBoolean(key, defValue);
    }

    public SharedPreferences prefs() {
        return _prefs;
    }
}
