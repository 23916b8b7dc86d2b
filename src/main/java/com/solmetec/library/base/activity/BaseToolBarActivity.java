package com.solmetec.library.base.activity;

import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.douluo.mkz.R;

/**
 * Activity whose content sits below a toolbar. The toolbar is the support action bar, so
 * setTitle and the options menu go to it; its navigation (back) button calls onBackPressed.
 */
public class BaseToolBarActivity extends BaseRxActivity {

    private Toolbar toolbar;

    /**
     * Theme the toolbar is built with; its toolbarStyle gives background, title colour and back icon.
     */
    protected int getToolBarStyle() {
        return R.style.MkzToolBarStyle;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** Shows or hides the toolbar of a screen that draws its own title. */
    public void setToolBarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The toolbar's navigation (back) icon. */
    public void setBackIcon(int drawableRes) {
        toolbar.setNavigationIcon(drawableRes);
    }

    /** The line under the toolbar: its 1dp elevation shadow. */
    public void setToolBarDividerVisible(boolean visible) {
        android.support.v4.view.ViewCompat.setElevation(toolbar, visible ? getResources().getDisplayMetrics().density : 0);
    }

    /** The window's status bar colour (Android 5 and later). */
    public void setStatusBarColor(int colorRes) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(android.support.v4.content.ContextCompat.getColor(this, colorRes));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        FrameLayout content = new FrameLayout(this);
        getLayoutInflater().inflate(layoutResID, content, true);
        setContentView(content);
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(new ContextThemeWrapper(this, getToolBarStyle()));
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.mkz_toolbar_height)));
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
