/*
 * Builds the reader's bottom menu from an inflated layout and reports taps and seek-bar moves to
 * two host-set callbacks. Clicks go to ClickListener either as chapter navigation or as a tab code
 * from 1 to 9. Seek-bar changes go to ProgressCallback as 1-based positions and counts, matching
 * setProgressRange's 1-based arguments. The layout is inflated in the overridable initLayout, and
 * initViews then looks up the shared view ids, so any subclass layout must contain every id used
 * here.
 */
package com.solmetec.mkz.business.read.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.business.read.ReadPreferences;

/**
 * 阅览主界面的底部选项菜单
 */

public class ReadSettingView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView lightSwitchView;
    private SeekBar seekBar;
    private CheckBox barrageCheckBox;

    private ProgressCallback progressCallback;
    private ClickListener clickListener;
    private boolean pending = false;

    public ReadSettingView(Context context) {
        super(context);
        initViews(context);
    }

    public ReadSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReadSettingView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * setChecked alone does not invoke the click listener, so callOnClick routes the change
     * through onClick as tab code 8. Nothing happens when the box is already checked.
     */
    public void turnOnBarrage(){
        if (!barrageCheckBox.isChecked()) {
            //主动触发checkBox的打开弹幕，执行回调等
            barrageCheckBox.setChecked(true);
            barrageCheckBox.callOnClick();
        }
    }

    public CheckBox getDanmuOpen() {
        return barrageCheckBox;
    }

    public boolean getDanmakuStatus() {
        return barrageCheckBox.isChecked();
    }

    /**
     * Overridden to swap the layout. It runs from the constructor through initViews, before any
     * subclass field initialisers.
     */
    protected void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_setting, this, true);
        setOrientation(VERTICAL);
        TextView screenTextView = (TextView) findViewById(R.id.tab_screen);
        screenTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_ic_read_tab_horizontal, 0, 0);
        screenTextView.setText(R.string.mkz_screen_horizontal);
        setQualityText(ReadPreferences.getReadQuality(getContext()).getLabel());
    }

    /**
     * initLayout must come first, because every lookup below needs the inflated layout.
     */
    private void initViews(Context context) {
        initLayout(context);
        lightSwitchView = (TextView) findViewById(R.id.tab_light_switch);

        barrageCheckBox = (CheckBox) findViewById(R.id.tab_cbx_whether_barrage);
        // Passes the inverse of the light-mode preference: in light mode the switch shows the
        // light_off text.
        setLightSwitchText(!ReadPreferences.isReadLight(getContext()));
        //阅读页弹幕开关按钮
        boolean barrageEnabled = ReadPreferences.isBarrageEnabled(context);
        // Set before the click listener is attached; a programmatic setChecked would not reach
        // onClick anyway.
        barrageCheckBox.setChecked(barrageEnabled);

        findViewById(R.id.pre_chapter).setOnClickListener(this);
        findViewById(R.id.next_chapter).setOnClickListener(this);
        findViewById(R.id.tab_chapter).setOnClickListener(this);
        findViewById(R.id.tab_progress).setOnClickListener(this);
        findViewById(R.id.tab_quality).setOnClickListener(this);
        findViewById(R.id.tab_bright).setOnClickListener(this);
        lightSwitchView.setOnClickListener(this);
        findViewById(R.id.tab_screen).setOnClickListener(this);
        findViewById(R.id.tab_setting).setOnClickListener(this);
        findViewById(R.id.tab_send_barrage).setOnClickListener(this);
        barrageCheckBox.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        // The panel itself also listens, so taps on its background are consumed. Its id matches no
        // branch in onClick, so they do nothing.
        setOnClickListener(this);
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Converts 1-based arguments to the bar's 0-based range. current 5 of count 20 gives max 19
     * and progress 4.
     */
    public void setProgressRange(int current, int count) {
        seekBar.setMax(count - 1);
        seekBar.setProgress(current - 1);
    }

    public void setQualityText(String text) {
        TextView qualityView = (TextView) findViewById(R.id.tab_quality);
        qualityView.setText(text);
    }

    /**
     * Tab codes sent: chapter list 1, quality 2, brightness 3, screen orientation 4, settings 5,
     * progress 6, light switch 7, danmaku box 8, send danmaku 9. Without a listener every tap is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pre_chapter) {
            if (clickListener != null) {
                clickListener.onChapterNavClick(v, false);
            }
        } else if (v.getId() == R.id.next_chapter) {
            if (clickListener != null) {
                clickListener.onChapterNavClick(v, true);
            }
        } else if (v.getId() == R.id.tab_chapter) {
            if (clickListener != null) {
                clickListener.onTabClick(v, 1);
            }
        } else if (v.getId() == R.id.tab_progress) {
            if (clickListener != null) {
                clickListener.onTabClick(v, 6);
            }
        } else if (v.getId() == R.id.tab_quality) {
            if (clickListener != null) {
                clickListener.onTabClick(v, 2);
            }
        } else if (v.getId() == R.id.tab_bright) {
            if (clickListener != null) {
                clickListener.onTabClick(v, 3);
            }
        } else if (v.getId() == R.id.tab_light_switch) {
            if (clickListener != null) {
                clickListener.onTabClick(v, 7);
            }
        } else if (v.getId() == R.id.tab_screen) {
            if (clickListener != null) {
                clickListener.onTabClick(v, 4);
            }
        } else if (v.getId() == R.id.tab_setting) {
            if (clickListener != null) {
                clickListener.onTabClick(v, 5);
            }
        } else if (v.getId() == R.id.tab_cbx_whether_barrage) {
            if (clickListener != null) {
                clickListener.onTabClick(v, 8);
            }
        } else if (v.getId() == R.id.tab_send_barrage) {
            if (clickListener != null) {
                clickListener.onTabClick(v, 9);
            }
        }
    }

    /**
     * true shows the light_on text and false shows light_off.
     */
    public void setLightSwitchText(boolean TrueOFFFalseON) {
        if (TrueOFFFalseON) {
            lightSwitchView.setText(getResources().getString(R.string.light_on));
        } else {
            lightSwitchView.setText(getResources().getString(R.string.light_off));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags are reported, so setProgressRange does not echo back. Bar position 4 with max
        // 19 is reported as (5, 20).
        if (fromUser) {
            if (progressCallback != null) {
                progressCallback.onProgressChanged2(progress + 1, seekBar.getMax() + 1);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Reports the final position on release with the same 1-based conversion. Unlike
     * onProgressChanged, it has no fromUser check.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressCallback != null) {
            progressCallback.onProgressStopped(seekBar.getProgress() + 1, seekBar.getMax() + 1);
        }
    }

    /**
     * Both methods receive a 1-based position and the total count.
     */
    public interface ProgressCallback {
        void onProgressChanged2(int progress, int count);

        void onProgressStopped(int progress, int count);
    }

    /**
     * onTabClick gets one of the codes listed in onClick. For onChapterNavClick, true means next
     * chapter and false previous.
     */
    public interface ClickListener {
        void onTabClick(View view, int v);

        void onChapterNavClick(View navView, boolean nextOrPre);
    }
}
