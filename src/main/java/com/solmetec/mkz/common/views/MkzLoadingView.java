package com.solmetec.mkz.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal loading bar: progress counts finished loading steps out of a maximum, and stop()
 * hides it once loading is over.
 */
public class MkzLoadingView extends ProgressBar {

    public MkzLoadingView(Context context) {
        this(context, null);
    }

    public MkzLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }

    public void stop() {
        setProgress(getMax());
        setVisibility(GONE);
    }
}
