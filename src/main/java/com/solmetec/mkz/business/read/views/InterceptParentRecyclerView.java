/*
 * A RecyclerView that keeps a registered parent ViewGroup from stealing its drags. While a parent
 * is set through setParent, each move event seen during interception asks that parent not to
 * intercept, and any other action releases the parent again. With no parent set it acts as a plain
 * RecyclerView.
 */
package com.solmetec.mkz.business.read.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class InterceptParentRecyclerView extends RecyclerView {
    private ViewGroup parent;

    public InterceptParentRecyclerView(Context context) {
        super(context);
    }

    public InterceptParentRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptParentRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        // Without setParent nothing is requested, so the outer container keeps its default
        // interception.
        if(parent != null){
            if(e.getAction() == MotionEvent.ACTION_MOVE){
                parent.requestDisallowInterceptTouchEvent(true);
            }else{
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Whether this view itself intercepts is still decided by RecyclerView's normal logic.
        return super.onInterceptTouchEvent(e);
    }
    public void setParent(ViewGroup parent){
        this.parent = parent;
    }
}
