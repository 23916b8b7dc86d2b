package com.solmetec.mkz.common.views.pageindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;

/**
 * Row of text tabs bound to a ViewPager: the tab of the current page is highlighted, and a click
 * on a tab selects its page.
 */
public class MkzPageIndicatorLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface OnTabClickListener {
        /**
         * @param tab        the clicked tab
         * @param currentTab the page that was current when the tab was clicked
         */
        void onTabClick(TabView tab, int currentTab);
    }

    public static class TabView extends TextView {
        private final int index;

        TabView(Context context, int index) {
            super(context);
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private OnTabClickListener onTabClickListener;
    private int currentItem;
    private float textSize;
    private float selectedTextSize;

    public MkzPageIndicatorLayout(Context context) {
        this(context, null);
    }

    public MkzPageIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        selectedTextSize = textSize;
    }

    /**
     * Text sizes in pixels of the other tabs and of the selected one.
     */
    public void setTabTextSize(int normalSize, int selectedSize) {
        textSize = normalSize;
        selectedTextSize = selectedSize;
        updateTabs();
    }

    public void addTab(String title) {
        final TabView tab = new TabView(getContext(), getChildCount());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(tab, currentItem);
                }
                setCurrentItem(tab.getIndex());
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        updateTabs();
    }

    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager, viewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager, int currentItem) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        setCurrentItem(currentItem);
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        if (viewPager != null && viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentItem;
            tab.setSelected(selected);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSize : textSize);
            tab.setTextColor(getResources().getColor(selected ? R.color.mkz_accent : R.color.mkz_tab_text));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentItem = position;
        updateTabs();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
