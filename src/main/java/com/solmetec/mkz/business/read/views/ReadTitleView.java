/*
 * Top title bar of the reading screen, showing the chapter title with reading progress and a row
 * of menu buttons. One onClick turns each button's view id into an integer menu code and passes it
 * to the MenuClickListener, if one has been set; with no listener, clicks do nothing. updateTitle
 * caches the last values so the text is rewritten only when one of them changes.
 */
package com.solmetec.mkz.business.read.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.douluo.mkz.R;

/**
 * 阅读界面，顶部标题栏。
 * <p>
 * 提供漫画名称显示，以及部分菜单选项。
 */

public class ReadTitleView extends FrameLayout implements View.OnClickListener {

    private TextView titleView;
    private View cacheButton;
    private View backButton;
    private MenuClickListener clickListener;
    private View moreButton;
    private View listButton;

    private String title;
    /**
     * -1 means no title shown yet, so the first updateTitle call with a non-negative index always
     * writes the text.
     */
    private int currentChapter = -1;
    private int totalChapters = -1;

    public ReadTitleView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ReadTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadTitleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_title, this, true);
        backButton = findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.title);
        cacheButton = findViewById(R.id.menu_cache);
        moreButton = findViewById(R.id.menu_more);
        listButton = findViewById(R.id.menu_list);

        cacheButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        findViewById(R.id.collect).setOnClickListener(this);
        findViewById(R.id.menu_feedback).setOnClickListener(this);
        findViewById(R.id.menu_share).setOnClickListener(this);
        findViewById(R.id.menu_detail).setOnClickListener(this);
        findViewById(R.id.menu_home).setOnClickListener(this);
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops all
     * dispatch.
     */
    public void setClickListener(MenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 更新阅读进度标题
     *
     * @param chapterName    章节名称
     * @param currentChapter 当前章节的索引
     * @param totalChapters  总章节数
     */
    public void updateTitle(String chapterName, int currentChapter, int totalChapters) {
        // For example, ("Ch5", 5, 20) shows "Ch5  5/20" with two spaces before the position.
        // Repeating the same arguments leaves the text untouched.
        if (!TextUtils.equals(chapterName, this.title) || this.currentChapter != currentChapter || this.totalChapters != totalChapters) {
            titleView.setText(chapterName + "  " + currentChapter + "/" + totalChapters);
        }

        // Stored whether or not the text changed; when it did not change these values are already
        // equal.
        this.title = chapterName;
        this.currentChapter = currentChapter;
        this.totalChapters = totalChapters;
    }

    public void hideListButton() {
        listButton.setVisibility(GONE);
    }

    /**
     * Hides the collect button only when passed true. False leaves its visibility unchanged, so
     * this method never shows the button again.
     */
    public void hideCollectButton(boolean isSelected) {
        if (isSelected) {
            findViewById(R.id.collect).setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Menu codes: back 1, collect 2, feedback 3, home 4, cache 5, share 6, detail 7, more 8.
        // Listeners switch on these numbers, so changing one breaks the receiving side.
        if (v.getId() == R.id.top_back) {
            if (clickListener != null) {
                clickListener.onMenuClick(v, 1);
            }
        } else if (v.getId() == R.id.menu_more) {
            if (clickListener != null) {
                clickListener.onMenuClick(v, 8);
            }
        } else if (v.getId() == R.id.collect) {
            if (clickListener != null) {
                clickListener.onMenuClick(v, 2);
            }

        }else if (v.getId() == R.id.menu_feedback) {
            if (clickListener != null) {
                clickListener.onMenuClick(v, 3);
            }
        } else if (v.getId() == R.id.menu_share) {
            if (clickListener != null) {
                clickListener.onMenuClick(v, 6);
            }
        } else if (v.getId() == R.id.menu_detail) {
            if (clickListener != null) {
                clickListener.onMenuClick(v, 7);
            }
        } else if (v.getId() == R.id.menu_home) {
            if (clickListener != null) {
                clickListener.onMenuClick(v, 4);
            }
        } else if (v.getId() == R.id.menu_cache) {
            if (clickListener != null) {
                clickListener.onMenuClick(v, 5);
            }
        }
    }

    /**
     * v is the clicked button and menuCode is one of the codes 1 to 8 sent by onClick.
     */
    public interface MenuClickListener {
        void onMenuClick(View v, int menuCode);
    }
}
