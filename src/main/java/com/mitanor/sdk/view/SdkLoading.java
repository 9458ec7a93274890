/*
 * Keeps at most one loading dialog in a static field.
 */
package com.mitanor.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.mitanor.sdk.utils.MResource;

/**
 * The one loading overlay of the SDK. show while it shows only changes its text; dismiss with
 * nothing shown does nothing.
 */
public class SdkLoading {

    private static Dialog _loading;

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(Context context, String message) {
        // A new dialog, built with the given context, is made only when none is showing; otherwise
        // the open one is reused.
        if (_loading == null || !_loading.isShowing()) {
            _loading = new Dialog(context, MResource.getStyleId(context, "hd_dialog_loading"));
            _loading.setContentView(MResource.getLayoutId(context, "bf_loading"));
            _loading.setCancelable(false);
            _loading.show();
        }
        TextView text = (TextView) _loading.findViewById(MResource.getId(context, "hd_loading_text"));
        // A null or empty message keeps the text already shown, which is the layout's default on a
        // new dialog.
        if (!TextUtils.isEmpty(message)) {
            text.setText(message);
        }
    }

    public static void dismiss() {
        if (_loading != null && _loading.isShowing()) {
            _loading.dismiss();
        }
        // Cleared even when nothing was showing, so the next show always builds a new dialog.
        _loading = null;
    }
}
