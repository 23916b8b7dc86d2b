/*
 * Base for the scrollable tabs of a detail page. It pushes its content, and its loading view, down
 * by spaceScroll, which it reads from the arguments. It reports each in-range vertical scroll,
 * together with its tabIndex, to a PositionListener taken from the host. onScrolled2 lets outside
 * code move this tab's scroll position, and subclasses only supply the body through the abstract
 * createContentView(LayoutInflater, ViewGroup).
 */
package com.solmetec.mkz.business.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.douluo.mkz.R;
import com.solmetec.mkz.base.BaseStatusFragment;
import com.solmetec.mkz.common.callback.PositionListener;
import com.solmetec.mkz.common.views.MkzScrollView;

/**
 * 详情页中可滚动Tab的Fragment父类
 */
public abstract class ScrollableDetailFragment extends BaseStatusFragment implements ScrollCallback {
    protected MkzScrollView scrollView;
    /**
     * 内容上方空白区域的高度
     */
    private int spaceScroll;
    private int tabIndex;
    private PositionListener positionListener;
    private LinearLayout contentLayout2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay 0, so there is no blank space and the tab index is 0.
        if (getArguments() != null) {
            spaceScroll = getArguments().getInt("args_space_scroll");
            tabIndex = getArguments().getInt("args_tab_index");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context passed in is tried first, then the activity. If neither implements
        // PositionListener the field stays null and scroll positions are not reported.
        if (context instanceof PositionListener) {
            positionListener = (PositionListener) context;
        } else if (getActivity() instanceof PositionListener) {
            positionListener = (PositionListener) getActivity();
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootLayout = inflater.inflate(R.layout.mkz_fragment_detail_scroll, container, false);
        contentLayout2 = rootLayout.findViewById(R.id.scroll_content);
        // 设置上方空白的高度
        View blankSpace = contentLayout2.findViewById(R.id.blank_space);
        // A width of 1 pixel is enough, since this view only reserves spaceScroll pixels of
        // vertical room.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, spaceScroll);
        blankSpace.setLayoutParams(layoutParams);

        // 子Fragment 去填充contentLayout2
        View contentView = createContentView(inflater, contentLayout2);
        contentLayout2.addView(contentView);
        return rootLayout;
    }

    @Override
    protected void retry() {
        // 不支持重试
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        View loadingView = super.createLoadingView(container);
        // 增加上方的空白
        loadingView.setPadding(0, spaceScroll, 0, 0);
        return loadingView;
    }

    /**
     * 创建页面的内容部分，将会被添加进LinerLayout中
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.scroll);
        scrollView.setOnScrollChangedListener(new MkzScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (positionListener != null) {
                    // delta is the largest scrollY that stays within the content. For example,
                    // content 2000 px tall in an 800 px view gives 1200, so a scrollY of 1250 is
                    // not reported.
                    int delta = contentLayout2.getMeasuredHeight() - scrollView.getHeight();
                    // 滚动超出内容范围时（回弹）不回调
                    if (scrollView.getScrollY() <= delta) {
                        positionListener.onPositionChanged(scrollView.getScrollY(), tabIndex);
                    }
                }
            }
        });
    }

    @Override
    public void onScrolled2(int scrollY, int height, int velocity) {
        // Does nothing until onViewCreated has found the scroll view.
        if (scrollView != null) {
            // Worked through: height 500 and scrollY 300 give a gap of 200. With velocity 250, 200
            // < 250, so the view scrolls to 200. With velocity 150 it scrolls to 150 instead, but
            // only if its own scrollY is below 150; otherwise nothing moves and nothing is
            // reported.
            int gap = height - scrollY;
            if (gap < velocity) {
                scrollView.scrollTo(0, gap);
                if (positionListener != null) {
                    positionListener.onPositionChanged(scrollView.getScrollY(), tabIndex);
                }
            } else if (scrollView.getScrollY() < velocity) {
                scrollView.scrollTo(0, velocity);
                if (positionListener != null) {
                    positionListener.onPositionChanged(scrollView.getScrollY(), tabIndex);
                }
            }
        }
    }
}
