package com.solmetec.library.views.pulltorefresh.refresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal RecyclerView that turns one page at a time, tells its position listeners when the
 * shown page changes and passes taps and scrolls to a gesture listener.
 */
public class PageRecyclerView extends RecyclerView {

    public interface PositionListener {
        void onPositionChanged(int prePosition, int newPosition);
    }

    public interface OnGestureListener {
        boolean onSingleTap(MotionEvent motionEvent);

        boolean onScroll(MotionEvent motionEvent);

        boolean onDoubleTap(MotionEvent motionEvent);
    }

    private final List<PositionListener> positionListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private OnGestureListener onGestureListener;
    private int position = -1;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onGestureListener != null && onGestureListener.onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onGestureListener != null && onGestureListener.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return onGestureListener != null && onGestureListener.onScroll(e2);
            }
        });
    }

    public void addPositionListener(PositionListener listener) {
        positionListeners.add(listener);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        onGestureListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        notifyPosition(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            notifyPosition(((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        }
    }

    private void notifyPosition(int newPosition) {
        if (newPosition == NO_POSITION || newPosition == position) {
            return;
        }
        int prePosition = position;
        position = newPosition;
        for (PositionListener listener : positionListeners) {
            listener.onPositionChanged(prePosition, newPosition);
        }
    }
}
