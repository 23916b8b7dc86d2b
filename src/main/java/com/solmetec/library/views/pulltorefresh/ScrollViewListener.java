package com.solmetec.library.views.pulltorefresh;

/**
 * Told of each scroll of an {@link ObservableScrollView}.
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
