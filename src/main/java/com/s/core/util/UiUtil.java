package com.s.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

public final class UiUtil {

    public static void showToast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /** The server's notice for an order, shown in place of the payment. */
    public static void showNotice(Activity activity, String notice) {
        new AlertDialog.Builder(activity).setMessage(notice).setPositiveButton(android.R.string.ok, null).show();
    }
}
