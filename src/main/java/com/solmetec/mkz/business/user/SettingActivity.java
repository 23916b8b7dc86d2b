/*
 * Settings screen that loads reading, cache, push and account options into switches and selectors
 * in onCreate, and writes the switch and reading-mode states back to the preference stores only in
 * onPause. Switch listeners and clicks only update the views and send analytics events.
 * onBackPressed compares the views against the values captured at creation to tell the caller
 * whether the reader needs a refresh. A silent version request at creation toggles an update
 * badge, while a manual check can open an update dialog whose download may first need the
 * unknown-sources install permission, re-entered through onActivityResult.
 */
package com.solmetec.mkz.business.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.cache.StorageDirs;
import com.solmetec.library.util.CacheUtils;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.MkzApplication;
import com.solmetec.mkz.bean.update.AppUpdateInfo;
import com.solmetec.mkz.business.AboutUsActivity;
import com.solmetec.mkz.business.cache.CacheSettings;
import com.solmetec.mkz.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkz.business.push.PushManager;
import com.solmetec.mkz.business.push.PushSettings;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.business.read.ReadQualityDialog;
import com.solmetec.mkz.business.update.UpdateDialog;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.HashMap;

/**
 * @desc 设置中心
 */
public class SettingActivity extends BaseToolBarActivity implements View.OnClickListener, ReadQualityDialog.QualityChangeListener {

    /**
     * Pager and reel act as a two-way choice through their selected state; reel selected means the
     * mode value true, and that selected state is what onPause saves.
     */
    private View pagerView;
    private View reelView;
    private Switch readTipSwitch;
    private Switch volumeSwitch;
    private Switch pushSwitch;
    /**
     * False disables the pager option, sets no click listeners and skips saving the mode in
     * onPause.
     */
    private boolean pageEnabled;
    /**
     * Reading mode as loaded in onCreate (true shows reel selected); onBackPressed compares the
     * reel's current selection against it to detect a change.
     */
    private boolean pageMode;
    /**
     * Bottom tip state at creation, kept as the baseline for onBackPressed.
     */
    private boolean readTipEnabled;
    private View updateBadge;//更新的图标提示
    private TextView logoutView;
    private TextView readQualityText;
    private TextView cacheQualityText;
    private TextView cachePathText;
    private Switch noWifiRemindSwitch;
    private Switch wifiAutoCacheSwitch;
    /**
     * Loading dialog of the manual update check, dismissed on both the success and the error path.
     */
    private Dialog checkingDialog;
    /**
     * Read quality label at creation; onBackPressed compares the stored label against it.
     */
    private String readQualityValue;
    /**
     * Set on the first clear, so later taps on this screen skip the clear but still show the
     * toast.
     */
    private boolean cacheCleared;//缓存是否被清除
    /**
     * Kept as a field so installUpdate can start its download later, including after the user
     * returns from the install-permission settings screen.
     */
    UpdateDialog updateDialog;

    /**
     * @return 返回setting启动intent
     */
    public static Intent createIntent(Context context) {
        // Always enables page switching and sets no page mode extra, so onCreate reads the mode
        // from the stored preferences.
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("extra_page_enable", true);
        return intent;
    }

    @Override
    protected int getToolBarStyle() {
        return R.style.MkzToolBarStyle_Gray;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_read_setting);
        setTitle(R.string.mkz_setting);
        // Defaults to true, so an intent without this extra still allows switching modes.
        pageEnabled = getIntent().getBooleanExtra("extra_page_enable", true);
        pagerView = findViewById(R.id.pager);
        reelView = findViewById(R.id.reel);
        // An explicit mode in the intent takes precedence over the stored preference; otherwise
        // the stored mode is used.
        if (getIntent().hasExtra("extra_page_mode")) {
            pageMode = getIntent().getBooleanExtra("extra_page_mode", true);
        } else {
            pageMode = ReadPreferences.isReadMode(this);
        }
        readTipEnabled = ReadPreferences.isBottomTipEnabled(this);
        // The two selected states are opposite, with pageMode true selecting reel. Example: stored
        // mode true gives reel selected and pager not selected.
        if (pageEnabled) {
            pagerView.setSelected(!pageMode);
            reelView.setSelected(pageMode);
            pagerView.setOnClickListener(this);
            reelView.setOnClickListener(this);
        } else {
            // With switching off, no listeners are attached, so the reel stays selected and the
            // mode cannot change on this screen.
            findViewById(R.id.pager).setEnabled(false);
            findViewById(R.id.reel).setSelected(true);
        }
        readTipSwitch = (Switch) findViewById(R.id.read_tip_switch);
        readTipSwitch.setChecked(readTipEnabled);
        // Switch listeners only log an analytics event with an on/off label; the value itself is
        // saved in onPause.
        readTipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String pattern = b ? "开" : "关";
                HashMap<String, String> params = new HashMap<>();
                params.put("pattern", pattern);
                com.umeng.analytics.MobclickAgent.onEvent(SettingActivity.this, "readSettingStatusBar", params);
            }
        });
        volumeSwitch = (Switch) findViewById(R.id.read_volume_switch);
        volumeSwitch.setChecked(ReadPreferences.isVolumeSwitchEnabled(this));
        volumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String pattern = b ? "开" : "关";
                HashMap<String, String> params = new HashMap<>();
                params.put("pattern", pattern);
                com.umeng.analytics.MobclickAgent.onEvent(SettingActivity.this, "readSettingVolumeChangePage", params);
            }
        });
        findViewById(R.id.tv_clear_cache).setOnClickListener(this);
        findViewById(R.id.quality_layout).setOnClickListener(this);
        findViewById(R.id.cache_quality_layout).setOnClickListener(this);
        findViewById(R.id.update_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        TextView versionText = (TextView) findViewById(R.id.tv_current_version);
        versionText.setText(getString(R.string.mkz_current_version, AppInitializer.appVersion));
        logoutView = (TextView) findViewById(R.id.tv_logout);
        logoutView.setOnClickListener(this);
        updateBadge = findViewById(R.id.update_badge);
        cachePathText = (TextView) findViewById(R.id.tv_cache_path);
        cachePathText.setText(StorageDirs.getCacheDir(this).getAbsolutePath());
        noWifiRemindSwitch = (Switch) findViewById(R.id.none_wifi_remind_switch);
        boolean checkWifi = CacheSettings.isNoneWifiRemindEnabled(this);
        noWifiRemindSwitch.setChecked(checkWifi);
        noWifiRemindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String pattern = b ? "开" : "关";
                HashMap<String, String> params = new HashMap<>();
                params.put("pattern", pattern);
                com.umeng.analytics.MobclickAgent.onEvent(SettingActivity.this, "notWifiAlert", params);
            }
        });
        wifiAutoCacheSwitch = (Switch) findViewById(R.id.wifi_auto_cache_switch);
        boolean cacheWifi = CacheSettings.isWifiAutoCacheEnabled(this);
        wifiAutoCacheSwitch.setChecked(cacheWifi);
        wifiAutoCacheSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String pattern = b ? "开" : "关";
                HashMap<String, String> params = new HashMap<>();
                params.put("pattern", pattern);
                com.umeng.analytics.MobclickAgent.onEvent(SettingActivity.this, "WifiAutoDownload", params);
            }
        });
        readQualityText = (TextView) findViewById(R.id.tv_read_quality);
        // The label is kept so onBackPressed can detect a read-quality change.
        readQualityValue = ReadPreferences.getReadQuality(this).getLabel();
        readQualityText.setText(readQualityValue);
        cacheQualityText = (TextView) findViewById(R.id.tv_cache_quality);
        cacheQualityText.setText(ReadPreferences.getCacheQuality(this).getLabel());
        pushSwitch = (Switch) findViewById(R.id.push_notify_switch);
        pushSwitch.setChecked(PushSettings.isPushNotifyEnabled(this));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String pattern = b ? "开" : "关";
                HashMap<String, String> params = new HashMap<>();
                params.put("pattern", pattern);
                com.umeng.analytics.MobclickAgent.onEvent(SettingActivity.this, "noticeMessageOnOff", params);
            }
        });
        // The logout entry is hidden when no user id is stored.
        refreshLogoutVisibility();
        // Starts a silent version request whose result only toggles the update badge.
        checkUpdateBadge();  //检测更新版本提示
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Settings are persisted here rather than in the listeners, so every way of leaving the
        // screen, including opening another activity, saves the current switch states.
        ReadPreferences.setBottomTipEnabled(this, readTipSwitch.isChecked());
        ReadPreferences.setVolumeSwitchEnabled(this, volumeSwitch.isChecked());
        CacheSettings.setNoneWifiRemindEnabled(this, noWifiRemindSwitch.isChecked());
        CacheSettings.setWifiAutoCacheEnabled(this, wifiAutoCacheSwitch.isChecked());
        // The mode is saved as the reel's selected state, and only when switching was enabled.
        if (pageEnabled) {
            ReadPreferences.setReadMode(this, reelView.isSelected());
        }
        boolean open = pushSwitch.isChecked();
        PushSettings.setPushNotifyEnabled(this, open);
        // Push is started or stopped on every pause to match the switch, even when the switch was
        // not toggled.
        if (open) {
            PushManager.startPush();
        } else {
            PushManager.stopPush();
        }
    }

    @Override
    public void onBackPressed() {
        //设置了工具tips或切换了模式,或者修改了阅读质量,设置接果，提示阅读页面刷新
        if (readTipEnabled != readTipSwitch.isChecked() || pageMode != reelView.isSelected()
                || !TextUtils.equals(readQualityValue, ReadPreferences.getReadQuality(this).getLabel())) {
            // RESULT_OK is set only when the tip switch, the selected mode or the stored read
            // quality differs from what onCreate captured; otherwise no result is set. Tip and
            // mode are read from the views because onPause has not yet written them to the
            // preferences.
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Pager and reel clicks only move the selection and log the chosen mode; the mode itself
        // is saved in onPause.
        if (v.getId() == R.id.pager) {
            pagerView.setSelected(true);
            reelView.setSelected(false);
            HashMap<String, String> params = new HashMap<>();
            params.put("readSettingPattern", "翻页");
            com.umeng.analytics.MobclickAgent.onEvent(this, "readSettingPattern", params);
        } else if (v.getId() == R.id.reel) {
            pagerView.setSelected(false);
            reelView.setSelected(true);
            HashMap<String, String> params = new HashMap<>();
            params.put("readSettingPattern", "卷轴");
            com.umeng.analytics.MobclickAgent.onEvent(this, "readSettingPattern", params);
        } else if (v.getId() == R.id.tv_clear_cache) {
            // Analytics is logged on every tap, including taps after the cache was already
            // cleared.
            clearCache();
            com.umeng.analytics.MobclickAgent.onEvent(this, "readSettingClear");
        } else if (v.getId() == R.id.quality_layout) {
            showReadQualityDialog();
        } else if (v.getId() == R.id.cache_quality_layout) {
            showCacheQualityDialog();
        } else if (v.getId() == R.id.update_layout) {
            checkUpdate();
            com.umeng.analytics.MobclickAgent.onEvent(this, "checkUpdate");
        } else if (v.getId() == R.id.about_layout) {
            openAboutUs();
        } else if (v.getId() == R.id.tv_logout) {
            confirmLogout();
        }
    }

    /**
     * @desc 清空缓存
     */
    private void clearCache() {
        // Only the first tap in this activity instance clears the cache; the toast appears every
        // time.
        if (!cacheCleared) {
            cacheCleared = true;
            CacheUtils.clearCache(this);
        }
        DialogToastUtils.showToast(this, R.string.mkz_cache_cleared, false);
    }

    /**
     * @desc 显示读取画质对话框
     */
    private void showReadQualityDialog() {
        ReadQualityDialog.newReadDialog().show(getSupportFragmentManager(), "readQuality");
    }

    /*
     * @desc 显示缓存画质选择对话框
     */
    private void showCacheQualityDialog() {
        ReadQualityDialog.newCacheDialog().show(getSupportFragmentManager(), "cacheQuality");
    }

    @Override
    public void onQualityChanged() {
        // Re-reads both stored qualities and updates a label only when it differs from the shown
        // text, so an unchanged choice sends no analytics event. Both qualities are checked on
        // every call, whichever dialog led to it.
        ImageLoader2.ImageQuality quality = ReadPreferences.getReadQuality(this);
        if (!TextUtils.equals(quality.getLabel(), readQualityText.getText())) {
            readQualityText.setText(quality.getLabel());
            HashMap<String, String> params = new HashMap<>();
            params.put("quality", quality.getValue());
            com.umeng.analytics.MobclickAgent.onEvent(this, "readQualityAffirm", params);
        }
        quality = ReadPreferences.getCacheQuality(this);
        if (!TextUtils.equals(quality.getLabel(), cacheQualityText.getText())) {
            cacheQualityText.setText(ReadPreferences.getCacheQuality(this).getLabel());
            HashMap<String, String> params = new HashMap<>();
            params.put("quality", quality.getValue());
            com.umeng.analytics.MobclickAgent.onEvent(this, "downloadQualityAffirm", params);
        }
    }

    private void openAboutUs() {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    private void checkUpdate() {
        final int versionCode = AppInitializer.versionCode;
        // Parses the string in base 10 to 104 and sends it as the platform argument.
        final int platform = Integer.valueOf("104", 10);
        final Activity activity = this;

        checkingDialog = DialogToastUtils.showLoadingDialog(activity, getString(R.string.mkz_checking_update), true,
                null);
        // bindToLifecycle ties the request to this activity's lifecycle; the call runs on the io
        // scheduler and results arrive on the main thread, where the dialogs and toasts are shown.
        RetrofitApiClient.getInstance(activity).getAppVersionInfo(platform, versionCode).compose(this.<AppUpdateInfo>bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AppUpdateInfo>() {
            @Override
            public void call(AppUpdateInfo info) {
                DialogToastUtils.dismissDialog(checkingDialog);
                // A non-success reply shows the server's message as a toast instead of the update
                // dialog.
                if (info.isSuccess()) {
                    showUpdateDialog(versionCode, info);
                } else {
                    DialogToastUtils.showToast(activity, info.getMessage(), false);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DialogToastUtils.dismissDialog(checkingDialog);
                DialogToastUtils.showToast(activity, R.string.mkz_check_update_failure, false);
            }
        });
    }

    private void showUpdateDialog(int versionCodeLocal, AppUpdateInfo updateInfo) {
        // An update is offered only when the server's latest code is above the local one and a
        // download URL exists. Example: local 30 and latest 31 with a URL opens the dialog; latest
        // 30, or 31 with an empty URL, shows the already-latest toast.
        boolean canUpdate = versionCodeLocal < updateInfo.getLatestVersionCode()
                && !TextUtils.isEmpty(updateInfo.getDownloadUrl());
        if (!canUpdate) {
            DialogToastUtils.showToast(this, R.string.mkz_is_latest_version, false);
        } else {
            updateDialog= new UpdateDialog(this);
            updateDialog.setUpdateListener(installListener);
            updateDialog.setUpdateInfo(updateInfo);
            updateDialog.show();
        }
    }

    /**
     * The download goes through installUpdate so the install permission is checked first.
     */
    UpdateDialog.UpdateListener installListener = new UpdateDialog.UpdateListener() {
        @Override
        public void onUpdateClick() {
            installUpdate();
        }
    };

    private void installUpdate() {
        //适配8.0安装
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and above installing a package needs this app's unknown-sources
            // permission, so it is checked before the download starts.
            boolean b = MkzApplication.getInstance().getPackageManager().canRequestPackageInstalls();//有没有安装未知应用权限
            if (b) {
                updateDialog.startDownload();
            } else {
                //请求安装未知应用来源的权限
                DialogToastUtils.showDefaultDialog(this, "",
                        "安装应用需要打开未知来源权限，请去设置中开启权限",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system screen for this package's unknown-sources
                                // permission; request code 19 routes the result to
                                // onActivityResult, which retries installUpdate.
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                startActivityForResult(intent, 19);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        } else {
            // Earlier versions need no such permission, so the download starts directly.
            updateDialog.startDownload();
        }
    }

    private void refreshLogoutVisibility() {
        // Invisible rather than gone, so the entry keeps its space in the layout.
        if (UserAccountManager.getInstance().isUidEmpty()) {
            logoutView.setVisibility(View.INVISIBLE);
        } else {
            logoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @desc 退出登录确认提示框
     */
    private void confirmLogout() {
        final Activity activity = this;
        DialogToastUtils.showDefaultDialog(activity, null, getString(R.string.mkz_logout_title),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs out, drops the cached followed ids, clears reading history, then
                        // notifies the recommend tab and analytics before hiding the logout entry
                        // and confirming with a toast.
                        UserAccountManager.getInstance().logout(activity);
                        UserFollowManager.getInstance().clearFollowed();
                        ReadPreferences.clearHistory(activity);
                        RecommendTabFragment.notifyHistorySync(false);
                        com.umeng.analytics.MobclickAgent.onProfileSignOff();
                        logoutView.setVisibility(View.INVISIBLE);
                        DialogToastUtils.showToast(activity, "退出登录成功", false);
                    }
                }, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 18 returning RESULT_OK refreshes the logout entry's visibility.
        if (requestCode == 18 && resultCode == RESULT_OK) {
            refreshLogoutVisibility();
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
        } else if (requestCode == 19 && resultCode == RESULT_OK) {
            // Returning OK from the permission screen reruns the permission check, which starts
            // the download if it is now granted or shows the prompt again if not.
            installUpdate();
        }
    }

    /**
     * @desc 检查更新按钮是否显示
     */
    private void checkUpdateBadge() {
        // Same request as checkUpdate but silent: no loading dialog, and errors are ignored.
        int versionCode = AppInitializer.versionCode;
        int platform = Integer.valueOf("104", 10);
        RetrofitApiClient.getInstance(this).getAppVersionInfo(platform, versionCode)
                .compose(this.<AppUpdateInfo>bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AppUpdateInfo>() {
                    @Override
                    public void call(AppUpdateInfo info) {
                        // A non-success reply leaves the badge as it already is.
                        if (info.isSuccess()) {
                            // Same rule as showUpdateDialog: a higher server code and a non-empty
                            // download URL.
                            boolean canUpdate = versionCode < info.getLatestVersionCode() && !TextUtils.isEmpty(info.getDownloadUrl());
                            if (canUpdate) {
                                updateBadge.setVisibility(View.VISIBLE);
                            } else {
                                updateBadge.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }
}
