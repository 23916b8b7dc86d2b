package com.solmetec.mkz.common.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of danmaku text that scrolls from the right edge to the left and starts over once all
 * of it has passed. scroll() may be called from any thread: the move is posted to the view.
 */
public class MarqueeView extends FrameLayout {

    protected final LinearLayout content;

    public MarqueeView(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTextView(TextView textView) {
        content.addView(textView);
    }

    /**
     * Puts the row at its start, just beyond the right edge.
     */
    public void startMarquee() {
        content.setTranslationX(getWidth());
    }

    /**
     * Moves the row one pixel.
     */
    public void scroll() {
        post(new Runnable() {
            @Override
            public void run() {
                float x = content.getTranslationX() - 1;
                if (x < -content.getWidth()) {
                    x = getWidth();
                }
                content.setTranslationX(x);
            }
        });
    }
}
