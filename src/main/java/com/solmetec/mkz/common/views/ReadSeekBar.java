/*
 * A seek bar between "previous chapter" and "next chapter" buttons, inflated from a layout. It
 * takes 1-based positions, stores them 0-based in the SeekBar, and converts back to 1-based when
 * reporting drags to the ReadSettingView callbacks. Button taps are passed on as a previous/next
 * flag.
 */
package com.solmetec.mkz.common.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.douluo.mkz.R;
import com.solmetec.mkz.business.read.views.ReadSettingView;

public class ReadSeekBar extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ReadSettingView.ProgressCallback progressCallback;
    private ReadSettingView.ClickListener clickListener;
    private SeekBar seekBar;

    public void setProgressAndMax(int progress, int max) {
        // Example: page 3 of 10 becomes max 9 and progress 2. The max is set first so the new
        // progress is not clamped by the old max.
        seekBar.setMax(max - 1);
        seekBar.setProgress(progress - 1);
    }

    public ReadSeekBar(Context context) {
        this(context, null);
    }

    public ReadSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.mkz_layout_read_seek_bar, this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.pre_chapter).setOnClickListener(this);
        findViewById(R.id.next_chapter).setOnClickListener(this);
    }

    public void setClickListener(ReadSettingView.ClickListener onClickListener) {
        clickListener = onClickListener;
    }

    public void setProgressCallback(ReadSettingView.ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are reported, so setProgressAndMax does not echo back to the callback.
        if (fromUser && progressCallback != null) {
            progressCallback.onProgressChanged2(progress + 1, seekBar.getMax() + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressCallback != null) {
            // Reports the final position even if the drag did not change it.
            progressCallback.onProgressStopped(seekBar.getProgress() + 1, seekBar.getMax() + 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pre_chapter) {
            // false means previous chapter, true means next chapter.
            if (clickListener != null) clickListener.onChapterNavClick(v, false);
        } else if (v.getId() == R.id.next_chapter) {
            if (clickListener != null) clickListener.onChapterNavClick(v, true);
        }
    }
}
