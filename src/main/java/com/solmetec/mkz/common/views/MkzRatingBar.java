package com.solmetec.mkz.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five-star rating bar in whole stars.
 */
public class MkzRatingBar extends RatingBar {

    public MkzRatingBar(Context context) {
        this(context, null);
    }

    public MkzRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1f);
    }
}
