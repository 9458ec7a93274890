package com.mitanor.sdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitanor.sdk.http.ImageHttpsDlHelper;
import com.mitanor.sdk.utils.prefs.SdkPrefs;

/**
 * Shows one full-screen splash image, held statically, over the activity's window.
 */
public class SplashView {

    private static ImageView splash;

    private static WindowManager.LayoutParams paramsIcon;

    private static WindowManager wm;

    public static void show(Activity activity) {
        // Nothing is shown when no splash URL is saved.
        String url = SdkPrefs.getSplashImageUrl();
        // 加载启动页图片并显示，2秒后移除
        if (!TextUtils.isEmpty(url)) {
            // Only one splash exists at a time. Repeating the call within 2 s only re-applies the
            // layout and queues another removal. The first removal takes the view down, and later
            // ones leave any newer splash alone.
            if (splash == null) {
                splash = new ImageView(activity);
                splash.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                splash.setBackgroundColor(Color.WHITE);
                splash.setScaleType(ImageView.ScaleType.CENTER);
                ImageHttpsDlHelper imageUtils = new ImageHttpsDlHelper();
                imageUtils.setImageBitmap(url, splash);
                wm = activity.getWindowManager();
                paramsIcon = new WindowManager.LayoutParams();
                wm.addView(splash, paramsIcon);
            }
            wm.updateViewLayout(splash, paramsIcon);
            // A Handler without a Looper argument binds to the calling thread, so show must run on
            // a thread with a Looper, normally the main one.
            final ImageView shown = splash;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (splash == shown) {
                        // A window that closed with its activity has already let the view go.
                        if (shown.getParent() != null)
                            wm.removeView(shown);
                        splash = null;
                    }
                }
            }, 2000);
        }
    }
}
