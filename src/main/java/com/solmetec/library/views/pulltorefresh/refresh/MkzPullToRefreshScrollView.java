package com.solmetec.library.views.pulltorefresh.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;

/**
 * Pull-to-refresh around an {@link ObservableScrollView}.
 */
public class MkzPullToRefreshScrollView extends PullToRefreshBase<ObservableScrollView> {

    public MkzPullToRefreshScrollView(Context context) {
        super(context);
    }

    public MkzPullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Views declared inside this one in a layout go into the scroll view (after the header, the
     * scroll view and the footer that the constructor adds).
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 3) {
            View child = getChildAt(3);
            removeViewAt(3);
            getRefreshableView().addView(child);
        }
    }

    @Override
    protected ObservableScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ObservableScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ObservableScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        return child == null || scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
    }
}
