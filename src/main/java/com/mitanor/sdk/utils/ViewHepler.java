/*
 * Swaps the content of a container: replace removes every child of the given ViewGroup, then adds
 * the new view with full width and wrapped height.
 */
package com.mitanor.sdk.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewHepler {

    /**
     * One params object is shared by every view added through replace.
     */
    static FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    /**
     * 使用另一个布局替换掉当前布局
     * 
     * @param vc 父视图
     * @param view 要替换的子布局
     */
    public static void replace(ViewGroup vc, View view) {
        vc.removeAllViews();
        vc.addView(view, lp);
    }

}
