/*
 * Immutable settings for the float ball; FloatBallManager uses size as both sides of a square and
 * passes gravity's bits to the layout params.
 */
package com.mitanor.sdk.floating.floatball;

import android.graphics.drawable.Drawable;

/**
 * 悬浮球的大小、图标和停靠位置
 */
public class FloatBallCfg {

    public enum Gravity {
        /**
         * The only dock position: the left edge, centred vertically.
         */
        LEFT_CENTER(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);

        public final int gravity;

        Gravity(int gravity) {
            this.gravity = gravity;
        }
    }

    public final int size;
    public final Drawable icon;
    public final Gravity gravity;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity) {
        this.size = size;
        this.icon = icon;
        this.gravity = gravity;
    }
}
