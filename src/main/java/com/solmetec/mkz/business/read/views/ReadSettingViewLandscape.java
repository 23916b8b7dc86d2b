/*
 * Landscape variant of the reader's bottom menu: it reuses all of ReadSettingView's wiring and
 * callbacks and only replaces the inflated layout and the screen-orientation tab.
 */
package com.solmetec.mkz.business.read.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.business.read.ReadPreferences;

/**
 * 水平方向的底部选项菜单
 */
public class ReadSettingViewLandscape extends ReadSettingView {
    public ReadSettingViewLandscape(Context context) {
        super(context);
    }

    public ReadSettingViewLandscape(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadSettingViewLandscape(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called from the base constructor. The landscape layout must define every id that initViews
     * looks up, or those lookups fail.
     */
    @Override
    protected void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_setting_landscape, this, true);
        setOrientation(VERTICAL);
        TextView screenTextView = (TextView) findViewById(R.id.tab_screen);
        // In landscape the screen tab offers switching back to vertical, with the matching icon
        // and text.
        screenTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_ic_read_tab_vertical, 0, 0);
        screenTextView.setText(R.string.mkz_screen_vertical);
        setQualityText(ReadPreferences.getReadQuality(getContext()).getLabel());
    }
}
