/*
 * Handles clicks from the reader's setting views and bottom seek bar for ReadActivity, reading and
 * changing its package-private presenter, views and popup directly. The chapter buttons move one
 * chapter at a time through jumpToChapter and refuse to go past either end of the list. Tab ids
 * select the directory, quality, brightness, orientation, reading settings, seek bar, night mode,
 * barrage and danmaku input actions. Actions that have a name are logged with the comic's title,
 * author and first tag.
 */
package com.solmetec.mkz.business.read;

import android.text.TextUtils;
import android.view.View;

import com.douluo.mkz.R;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.business.read.views.ReadSettingView;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.views.ReadSettingPopup;

import java.util.HashMap;

class SettingClickListener implements ReadSettingView.ClickListener {
    final ReadActivity activity;

    SettingClickListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChapterNavClick(View view, boolean next) {
        ChapterPage page = activity.presenter.getCurrentPage();
        if (next) {
            // The boundaries are checked against the chapter list: at index 0 or at size - 1, a
            // toast is shown instead of jumping.
            if (page.getChapterIndex() == activity.presenter.getChapterList().size() - 1) {
                DialogToastUtils.showToast(activity, "已经是最后一话", false);
            } else {
                activity.jumpToChapter(page.getChapterIndex() + 1);
            }
        } else if (page.getChapterIndex() == 0) {
            DialogToastUtils.showToast(activity, "已经是第一话", false);
        } else {
            activity.jumpToChapter(page.getChapterIndex() - 1);
        }
    }

    @Override
    public void onTabClick(View view, int id) {
        HashMap<String, String> data = new HashMap<>();
        data.put("comicTitle", activity.comicBean.getComicName());
        data.put("authorTitle", activity.comicBean.getAuthorName());
        data.put("themeTitle", DataFormatUtils.firstTagName(activity.comicBean.getLabel()));
        String name = null;
        switch (id) {
            case 1:
                activity.showDirectory();
                name = "readDirectory";
                break;
            case 2:
                // Opening the quality dialog also runs the barrage save below, because case 2
                // falls through into case 8. Case 8 on its own logs nothing, since name stays
                // null.
                ReadQualityDialog.newReadDialog().show(activity.getSupportFragmentManager(), "readQuality");
                name = "readQuality";
                // 无 break，继续保存弹幕开关状态
            case 8:
                // The active setting view's barrage switch is saved, the adapter's autoSelected is
                // set to the opposite value, and then visible pages get the open or close payload.
                ReadPreferences.setBarrageEnabled(activity.getViewContext(), activity.getActiveSettingView().getDanmakuStatus());
                if (activity.getActiveSettingView().getDanmakuStatus()) {
                    activity.getAdapter().autoSelected = false;
                    activity.notifyPages("mkz_danmaku_open");
                } else {
                    activity.getAdapter().autoSelected = true;
                    activity.notifyPages("mkz_danmaku_close");
                }
                break;
            case 3:
                activity.setMenuVisible(false);
                activity.findViewById(R.id.bright_setting_layout).setVisibility(View.VISIBLE);
                name = "readBright";
                break;
            case 4: {
                activity.orientationChanged = true;
                if (activity.settingPopup != null && activity.settingPopup.isShowing()) {
                    activity.settingPopup.dismiss();
                }
                // Any open settings popup is dismissed first, and the presenter then switches
                // orientation using the current pages and adapter position.
                activity.presenter.switchOrientation(activity.getCurrentPages(), activity.getCurrentPagePosition());
                activity.findViewById(R.id.bright_setting_layout).setVisibility(View.VISIBLE);
                name = "readScreenHV";
                // The logged orientation is whatever isPortrait reports right after
                // switchOrientation.
                if (activity.presenter.isPortrait()) {
                    data.put("srcreenOrientation", "竖屏");
                    break;
                }
                data.put("srcreenOrientation", "横屏");
                break;
            }
            case 5: {
                activity.setMenuVisible(false);
                // The popup gets a SettingPopupCallback around this listener, so a screen mode
                // change in the popup reuses tab 4.
                activity.settingPopup = new ReadSettingPopup(activity, activity.presenter.getState().canShowPage,
                        activity.presenter.isVerticalReel(), activity.presenter.isPortrait(),
                        new SettingPopupCallback(this), activity);
                activity.settingPopup.show();
                name = "readReadSetting";
                break;
            }
            case 6:
                activity.setMenuVisible(false);
                activity.bottomSeekBar.clearAnimation();
                activity.bottomSeekBar.startAnimation(activity.bottomSlideInAnim);
                break;
            case 7: {
                // The night-mode value is read before toggling, and that pre-toggle value is what
                // goes to the brightness view and the switch label.
                boolean nightMode = ReadPreferences.isReadLight(activity);
                ReadPreferences.toggleReadLight(activity);
                ReadActivity.applyBrightnessFor(activity, nightMode);
                activity.getActiveSettingView().setLightSwitchText(nightMode);
                break;
            }
            case 9:
                activity.showDanmakuInput();
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(name)) {
            MobclickAgent.onEvent(activity, name, data);
        }
    }
}
