/*
 * Shows a single ImageView, inflated from a layout and given the configured icon, on top of the
 * activity's window. show attaches it to the decor view at the configured size and gravity, and
 * hide detaches it. The same view is reused for every show and hide. Clicks are passed to
 * whichever listener is set at the moment of the click.
 */
package com.mitanor.sdk.floating;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitanor.sdk.floating.floatball.FloatBallCfg;
import com.mitanor.sdk.utils.MResource;

/**
 * The float ball: an icon laid over the activity's content at the configured edge. A click on it
 * goes to the listener.
 */
public class FloatBallManager {

    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }

    private final Activity mActivity;
    private final ImageView mBall;
    private final FloatBallCfg mCfg;
    /**
     * May be null or replaced at any time; the click handler reads it on each click, and clicks
     * with no listener are ignored.
     */
    private OnFloatBallClickListener mListener;

    public FloatBallManager(Activity activity, FloatBallCfg cfg) {
        mActivity = activity;
        mCfg = cfg;
        mBall = (ImageView) View.inflate(activity, MResource.getLayoutId(activity, "bf_layout_floating_view"), null);
        mBall.setImageDrawable(cfg.icon);
        mBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFloatBallClick();
                }
            }
        });
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        mListener = listener;
    }

    public void show() {
        // The parent check stops a second show from adding a view that already has a parent, which
        // addView rejects.
        if (mBall.getParent() == null) {
            ViewGroup content = (ViewGroup) mActivity.getWindow().getDecorView();
            // The decor view is used, so the ball sits above the whole content; size is used for
            // both width and height.
            content.addView(mBall, new FrameLayout.LayoutParams(mCfg.size, mCfg.size, mCfg.gravity.gravity));
        }
    }

    public void hide() {
        // Removes the view from whatever parent holds it, so hide also works if it was moved, and
        // does nothing when it is hidden.
        if (mBall.getParent() != null) {
            ((ViewGroup) mBall.getParent()).removeView(mBall);
        }
    }
}
