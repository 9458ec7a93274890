/*
 * Static helpers for common view tasks: reading and writing the text or checkbox state of a child
 * found by id under a given root view, showing short toasts from plain strings, formatted
 * resources or string arrays, and rejecting repeated clicks. The click guard keeps a single
 * timestamp in a static field, so every caller shares the same 500 ms window.
 */
package com.mitanor.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class UI {
    /**
     * Time in milliseconds of the last click that isFastClick accepted; it starts at 0, so the
     * first call passes.
     */
    private static long _lastClickTime;

    /**
     * Throws ClassCastException if the id belongs to a view that is not an EditText; leading and
     * trailing whitespace is removed from the result.
     */
    public static String getText(final View v, final int id_edit) {
        return ((EditText) v.findViewById(id_edit)).getText().toString().trim();
    }

    public static boolean isChecked(final View v, final int id_check) {
        return ((CheckBox) v.findViewById(id_check)).isChecked();
    }

    /**
     * Returns true for a click less than 500 ms after the last accepted one, and leaves the
     * timestamp unchanged in that case. For example, after a click accepted at 1000, a call at
     * 1300 is rejected and a call at 1600 is accepted. A zero or negative gap, as when the clock
     * moves back, is treated as a new accepted click.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - _lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        } else {
            _lastClickTime = time;
            return false;
        }
    }

    public static void setText(final View v, final int id_text, final int text_id) {
        final TextView tv = (TextView) v.findViewById(id_text);
        tv.setText(text_id);
    }

    /**
     * args fill the format specifiers of the string resource, as in String.format.
     */
    public static void setText(final View v, final int id_text, final int res_id, Object... args) {
        final TextView tv = (TextView) v.findViewById(id_text);
        tv.setText(v.getResources().getString(res_id, args));
    }

    public static void setText(final View v, final int id_text, final String text) {
        final TextView tv = (TextView) v.findViewById(id_text);
        tv.setText(text);
    }

    public static void showToast(Context context, int res_text) {
        Toast toast = Toast.makeText(context, context.getResources().getString(res_text), Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, int res_text, Object... args) {
        Toast toast = Toast.makeText(context, context.getResources().getString(res_text, args), Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * gravity and the x and y offsets place the toast instead of the default position.
     */
    public static void showToast(Context context, String text, int gravity, int x, int y) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, x, y);
        toast.show();
    }

    /**
     * position is 1-based, so position 1 shows the first item of the array; an empty item shows no
     * toast.
     */
    public static void showToastA(final Context context, final int array_id, final int position) {
        final String text = context.getResources().getStringArray(array_id)[position - 1];
        if (!TextUtils.isEmpty(text)) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
