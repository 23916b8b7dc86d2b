/*
 * A ListView that measures its full content height, for use inside a scrolling parent that would
 * otherwise give it a limited height.
 */
package com.solmetec.mkz.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NestedListView extends ListView {

    public NestedListView(Context context) {
        super(context);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 用该值来构造一个新的heightMeasureSpec值
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);

        // AT_MOST with a huge size makes ListView measure every row and report their total height.
        // The shift keeps the size clear of the two mode bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
