/*
 * A reader panel with one seek bar that sets the brightness of the host activity's window rather
 * than the system setting. setActivity must be called before drags have any effect: it stores the
 * activity, restores the saved or system brightness onto the bar and applies it. User drags then
 * re-apply and save the value. saveBrightness writes the current bar value only if the user
 * dragged at least once.
 */
package com.solmetec.mkz.business.read.views;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.douluo.mkz.R;
import com.solmetec.mkz.business.read.ReadPreferences;

public class ReadBrightSettingView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private SeekBar brightBar;

    private Activity activity;

    /**
     * Set only by a user drag, so saveBrightness skips saving when the bar was only positioned by
     * setActivity.
     */
    private boolean userChanged;

    public ReadBrightSettingView(Context context) {
        super(context);
        initView(context);
    }

    public ReadBrightSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadBrightSettingView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_bright_setting, this, true);
        setBackgroundResource(R.color.mkz_read_bg_title_bar);
        setGravity(Gravity.CENTER_VERTICAL );
        setOrientation(HORIZONTAL);
        brightBar = ((SeekBar) findViewById(R.id.seek_bar));

        // The bar covers 0..245, and the code adds 10 back, so it maps to the brightness levels
        // 10..255.
        brightBar.setMax(255-10);
        brightBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Must run before drags apply, since onProgressChanged ignores changes while activity is null.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        int read = ReadPreferences.getBrightness(getContext());
        // -1 from the preferences means nothing saved yet, so the system brightness is used
        // instead, shifted into bar units. A system value of 110 gives bar position 100. A system
        // value of 0 gives -10, which the bar shows as 0, while setBright receives -10.
        if(read == -1){
            read = readSystemBrightness(activity) - 10;
            brightBar.setProgress(read < 0 ? 0 : read);
            setBright(activity, read);
        }else{
            brightBar.setProgress(read);
            setBright(activity, read);
        }
    }

    /**
     * Maps a bar value to a window brightness fraction. In light mode, progress 245 gives 255/255
     * = 1.0. Progress 0 gives 10/255 ≈ 0.04, which is raised to the 0.2 floor. In the other mode
     * the fraction is divided by 5, so the same bar spans ≈0.008..0.2.
     */
    public void setBright(Activity activity, int progress) {
        boolean light = ReadPreferences.isReadLight(activity);
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            float brightProgress;
            if(light){
                brightProgress = (10 + (float) progress) / 255;
                lp.screenBrightness = brightProgress > 0.2 ? brightProgress : 0.2f;
            }else{
                brightProgress = ((10 + (float) progress) / 255) / 5;
                lp.screenBrightness = brightProgress;
            }
            // Setting the attributes again is what makes the window pick up the changed
            // brightness.
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private int readSystemBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        // Falls back to 0 when the setting cannot be read.
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false and are neither applied nor
        // saved here.
        if(fromUser && activity != null){
            userChanged = true;
            setBright(activity, progress);
            ReadPreferences.setBrightness(getContext(),seekBar.getProgress());
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void saveBrightness(){
        if(userChanged && brightBar != null)
            ReadPreferences.setBrightness(getContext(),brightBar.getProgress());
    }
}
