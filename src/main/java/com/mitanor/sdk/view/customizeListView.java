/*
 * ListView that measures with an AT_MOST height near the largest a MeasureSpec can hold, so
 * ListView measures every row and takes their total height instead of a scrolling window.
 */
package com.mitanor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class customizeListView extends ListView {
    public customizeListView(Context context) {
        super(context);
    }

    public customizeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受限，让列表完整展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
