/*
 * Bottom status bar of the reading screen, showing the chapter name and position, the network
 * type, a clock and the battery level. Constructing it inflates the layout, starts a clock timer
 * and registers two broadcast receivers on the given context. release() unregisters the receivers
 * and cancels the timer; the view itself never does this on its own. Callers push chapter progress
 * through updateChapter, which redraws only when a value changes.
 */
package com.solmetec.mkz.business.read.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.library.util.StringUtils;
import com.solmetec.library.util.TimeUtils;

import java.text.SimpleDateFormat;

/**
 * 阅读界面，底部状态栏。
 */

public class ReadStatusView extends LinearLayout {

    private TextView chapterView;
    private TextView chapterPositionView;
    private TextView netStatusView;
    private TextView timeView;
    private ProgressBar batteryProgress;
    private CountDownTimer timer;

    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver batteryReceiver;

    private String chapterName;
    /**
     * -1 marks that no progress has been shown yet, so the first call with a non-negative position
     * always redraws.
     */
    private int totalChapters = -1;
    private int currentChapter = -1;

    public ReadStatusView(Context context) {
        super(context);
        initView(context);
    }

    public ReadStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_status, this, true);
        setBackgroundResource(R.color.mkz_read_status_bg);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        chapterView = (TextView) findViewById(R.id.chapter);
        chapterPositionView = (TextView) findViewById(R.id.chapter_position);
        netStatusView = (TextView) findViewById(R.id.net_status);
        timeView = (TextView) findViewById(R.id.time);
        batteryProgress = (ProgressBar) findViewById(R.id.battery);

        // Runs from every constructor, so each instance holds live receivers and a running timer
        // until release() is called.
        startClock();
        registerNetworkReceiver(context);
        registerBatteryReceiver(context);
    }

    /**
     * 更新阅读进度
     *
     * @param chapterName     章节名称
     * @param containNumber   章节名称是否包含章节数字
     * @param totalChapters   总章节数
     * @param currentChapter  当前章节的索引值
     */
    public synchronized void updateChapter(String chapterName, boolean containNumber, int totalChapters, int currentChapter) {
        // Redraws only when the index, the total or the name differs from the last shown values.
        if (this.currentChapter != currentChapter || this.totalChapters != totalChapters || !TextUtils.equals(chapterName, this.chapterName)) {
            this.chapterName = chapterName;
            this.totalChapters = totalChapters;
            this.currentChapter = currentChapter;

            // The name is shown as is only when the caller says it contains the number and it is
            // not purely digits. Otherwise "话" is appended: "12" with containNumber true still
            // becomes "12话", and any name passed with containNumber false gets the suffix.
            if (containNumber && !StringUtils.isNumeric(chapterName)) {
                chapterView.setText(chapterName);
            } else {
                chapterView.setText(chapterName + "话");
            }
            // Values are shown raw with no offset, for example "3/120".
            chapterPositionView.setText(currentChapter + "/" + totalChapters);
        }
    }

    /**
     * Call at most once, when the view is done. unregisterReceiver throws for a receiver that is
     * no longer registered.
     */
    public void release() {
        getContext().unregisterReceiver(networkReceiver);
        getContext().unregisterReceiver(batteryReceiver);
        if (timer != null) {
            timer.cancel();
        }
    }

    private void registerNetworkReceiver(Context context) {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Type 0 shows "离线" and type 1 shows "WIFI". Any other value is shown as the
                // number followed by G, for example 4 gives "4G".
                int networkType = NetworkUtils.getNetworkType(context);
                if (networkType == 0) {
                    netStatusView.setText("离线");
                } else {
                    netStatusView.setText(networkType == 1 ? "WIFI" : networkType +"G");
                }
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void registerBatteryReceiver(Context context) {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                // Converts to a percentage, for example level 45 with scale 50 gives 90. If either
                // extra is missing or the scale is not positive, the result is -1.
                int progress = (level >= 0 && scale > 0) ? (int) (level * 100f / scale) : -1;
                batteryProgress.setProgress(progress);
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
        // soon as it is registered.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void startClock() {
        final SimpleDateFormat formatter = TimeUtils.dateFormat("HH:mm");
        // Ticks at 60,000 ms intervals. Each tick formats TimeUtils.now() with the HH:mm pattern,
        // and onFinish does nothing.
        timer = new CountDownTimer(Long.MAX_VALUE, 60_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeView.setText(formatter.format(TimeUtils.now()));
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }
}
