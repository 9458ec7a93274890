/*
 * Base dialog for the SDK's account screens. It applies one shared style resource and, once
 * created, sets the window width from the screen width and the current orientation.
 */
package com.mitanor.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.mitanor.sdk.utils.MResource;

public class BaseDialog extends Dialog {

    private Context mContext;


    public BaseDialog(@NonNull Context context) {
        super(context, MResource.getStyleId(context, "hd_dialog_account"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int oritation = mContext.getResources().getConfiguration().orientation;
        // Landscape takes half the screen minus 200 px (1920 → 760), and portrait takes the full
        // width minus 200 (1080 → 880). Any other orientation keeps the width the style gives.
        if (oritation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            layoutParams.width = dm.widthPixels / 2 - 200;
        } else if (oritation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            layoutParams.width = dm.widthPixels - 200;
        }
        window.setAttributes(layoutParams);
    }
}
