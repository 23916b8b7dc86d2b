/*
 * Shows the reader's settings panel as a popup: brightness, screen orientation, reading mode,
 * image quality, status-bar tip and volume-key paging. bindSettingViews first sets each control
 * from the constructor flags and ReadPreferences, and only then attaches the change listeners, so
 * the initial checks fire no callbacks. Each change is stored in ReadPreferences where one
 * applies, reported to ReadSettingListener or QualityChangeListener, and logged as an analytics
 * event. Orientation decides the popup's shape and place: a full-width strip at the bottom in
 * portrait, a full-height panel on the right in landscape.
 */
package com.solmetec.mkz.common.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.douluo.mkz.R;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.util.ImageLoader2.ImageQuality;
import com.solmetec.library.util.ScreenUtils;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.business.read.ReadQualityDialog;
import com.solmetec.mkz.business.read.views.ReadBrightSettingView;

import java.util.HashMap;

public class ReadSettingPopup extends PopupWindow {

    private Activity activity;
    private boolean hasPageMode;//是否支持翻页模式
    private boolean isSerialComic;//是否期刊
    private boolean isPortrait;//是否竖屏
    private ReadSettingListener listener;//设置变化的回调
    private ReadQualityDialog.QualityChangeListener qualityListener;//画质变化的回调


    public ReadSettingPopup(Activity activity
            , boolean hasPageMode, boolean isSerialComic, boolean isPortrait
            , ReadSettingListener listener, ReadQualityDialog.QualityChangeListener qualityListener) {

        super(activity);

        this.activity = activity;
        this.hasPageMode = hasPageMode;
        this.isSerialComic = isSerialComic;
        this.isPortrait = isPortrait;
        this.listener = listener;
        this.qualityListener = qualityListener;

        // Runs after the fields are assigned, because the layout size and the initial control
        // states read isPortrait, hasPageMode and isSerialComic.
        initPopup(activity);

    }

    /**
     * 初始化阅读页面的设置菜单
     */
    private void initPopup(Activity activity) {

        View view = LayoutInflater.from(activity).inflate(R.layout.layout_popup_read_set
                , null);

        bindSettingViews(view);
        setContentView(view);

        // Portrait wraps the height at full width. Landscape uses the screen width and full
        // height; show() picks the matching gravity.
        if (isPortrait) {
            setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
            setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            setWidth(ScreenUtils.getScreenWidth(activity));
            setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        }
        setFocusable(true);
        setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.mkz_read_bg_title_bar));
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.mkz_ani_push_top);

    }

    /**
     * 绑定阅读设置菜单的视图值
     */
    private void bindSettingViews(View root) {

        final ReadBrightSettingView brightSettingView = (ReadBrightSettingView) root.findViewById(R.id.read_set_bright_view);//亮度
        final RadioGroup rbgScreenMode = (RadioGroup) root.findViewById(R.id.read_set_rgp_screen_mode);//屏幕方向模式
        final RadioGroup rbgReadPattern = (RadioGroup) root.findViewById(R.id.read_set_rgp_read_mode);//阅读方向模式
        final RadioGroup rbgQuality = (RadioGroup) root.findViewById(R.id.read_set_rgp_read_quality);//画质模式
        Switch statusBarSwitch = (Switch) root.findViewById(R.id.read_tip_switch);//状态栏
        Switch volumeSwitch = (Switch) root.findViewById(R.id.read_volume_switch);//音量键翻页
        RadioButton rbnReadPage = (RadioButton) root.findViewById(R.id.read_set_rbn_read_page);//翻页

        brightSettingView.setActivity(activity);


        //设置屏幕方向(landscape/portrait)----------------
        if (!isPortrait) {
            rbgScreenMode.check(R.id.read_set_rbn_screen_landscape);
        }


        //设置阅读模式(page/reel)----------------
        if (!hasPageMode) {
            rbnReadPage.setAlpha(0.5f);
            rbnReadPage.setEnabled(false);
        } else {
            if (!isSerialComic && isPortrait) {
                rbgReadPattern.check(R.id.read_set_rbn_read_page);
            } else {
                rbgReadPattern.check(R.id.read_set_rbn_read_reel);
            }
        }

        //设置画质
        ImageQuality quality = ReadPreferences.getReadQuality(activity);
        // The saved quality's ordinal picks a child of the group by position; for example, ordinal
        // 1 checks the second child. The group's children must be in the same order as
        // ImageQuality's constants, or the wrong button is checked.
        rbgQuality.check(rbgQuality.getChildAt(quality.ordinal()).getId());

        //设置状态栏显示
        statusBarSwitch.setChecked(ReadPreferences.isBottomTipEnabled(activity));

        //设置音量键翻页
        volumeSwitch.setChecked(ReadPreferences.isVolumeSwitchEnabled(activity));


        //屏幕方向设置(开始)
        rbgScreenMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Orientation is not stored here; the host handles the change through
                // onScreenModeChanged.
                listener.onScreenModeChanged();

            }
        });
        //屏幕方向设置(结束)

        //阅读模式设置(开始)
        rbgReadPattern.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String eventNote;
                // Reel stores true through setReadMode and any other id stores false. The host is
                // notified only after the value is saved.
                if (checkedId == R.id.read_set_rbn_read_reel) {
                    //卷轴模式
                    ReadPreferences.setReadMode(activity, true);
                    eventNote = "卷轴";
                } else {
                    //翻页模式
                    ReadPreferences.setReadMode(activity, false);
                    eventNote = "翻页";
                }

                listener.onReadPatternChanged();

                //(统计开始)
                HashMap<String, String> map = new HashMap<>();
                map.put("readSettingPattern", eventNote);
                MobclickAgent.onEvent(activity, "readSettingPattern", map);
                //(统计结束)
            }
        });
        //阅读模式设置(结束)

        //画质设置(开始)
        rbgQuality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                ImageQuality quality;
                // Any id other than the first two buttons maps to HD.
                if (checkedId == R.id.read_set_rbn_quality_0) {
                    quality = ImageQuality.FLUENT;
                } else if (checkedId == R.id.read_set_rbn_quality_1) {
                    quality = ImageQuality.SD;
                } else {
                    quality = ImageQuality.HD;
                }

                // Stored before qualityListener runs, so the new value is already saved when the
                // listener is called.
                ReadPreferences.setReadQuality(activity, quality);

                qualityListener.onQualityChanged();

                //(统计开始)
                HashMap<String, String> map = new HashMap<>();
                // The event records quality.getUrl() rather than the constant's name.
                map.put("quality", quality.getUrl());
                MobclickAgent.onEvent(activity, "readQualityAffirm", map);
                //(统计结束)
            }
        });
        //画质设置(结束)

        //状态栏设置(底部提示)(开始)
        statusBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                // Saved first, then the host is told to update its bottom tip.
                ReadPreferences.setBottomTipEnabled(activity, isChecked);

                listener.onStatusBarChanged();

                //(统计开始)
                String eventNote = isChecked ? "开" : "关";
                HashMap<String, String> map = new HashMap<>();
                map.put("pattern", eventNote);
                MobclickAgent.onEvent(activity, "readSettingStatusBar", map);
                //(统计结束)

            }
        });
        //状态栏设置(底部提示)(结束)


        //音量键翻页设置(开始)
        volumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unlike the status-bar switch, no host callback runs here. The value is only
                // stored, and the popup closes after the event is logged.
                ReadPreferences.setVolumeSwitchEnabled(activity, isChecked);

                //(统计开始)
                String eventNote = isChecked ? "开" : "关";
                HashMap<String, String> map = new HashMap<>();
                map.put("pattern", eventNote);
                MobclickAgent.onEvent(activity, "readSettingVolumeChangePage", map);
                //(统计结束)

                dismiss();
            }
        });
        //音量键翻页设置(结束)


    }


    /**
     * 显示
     */
    public void show() {
        // Matches the size chosen in initPopup: the bottom edge in portrait, the right edge in
        // landscape.
        if (isPortrait) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
        }
    }

    /**
     * 阅读设置接口回调
     */
    public interface ReadSettingListener {

        /**
         * 阅读模式变化:翻页/卷轴
         */
        void onReadPatternChanged();

        /**
         * 屏幕模式变化:横屏/竖屏
         */
        void onScreenModeChanged();

        /**
         * 状态栏变化:显示/隐藏
         */
        void onStatusBarChanged();
    }


}
