/*
 * TextView for face-image text that hands itself to FaceImageGetter.release on window detach,
 * which clears its text, stops its GIFs and handles the getter's targets. It also redraws itself
 * whenever any drawable asks to be invalidated.
 */
package com.solmetec.mkz.business.detail.comment.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class FaceTextView extends TextView implements View.OnAttachStateChangeListener {
    public FaceTextView(Context context) {
        super(context);
    }

    public FaceTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // This runs only if the view is registered as an OnAttachStateChangeListener; nothing in
        // these constructors adds it.
        FaceImageGetter.release(this);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // The whole view is redrawn whichever drawable calls, so GIF frames whose callback is this
        // view appear on screen.
        this.invalidate();
    }
}
