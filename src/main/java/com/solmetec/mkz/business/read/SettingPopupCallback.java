package com.solmetec.mkz.business.read;

import android.view.View;

import com.solmetec.mkz.common.views.ReadSettingPopup;

/**
 * Relays popup changes back into ReadActivity through the click listener's activity.
 */
class SettingPopupCallback implements ReadSettingPopup.Callback {
    final SettingClickListener clickListener;

    SettingPopupCallback(SettingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onReadModeChanged() {
        boolean reelMode = ReadPreferences.isReelMode(clickListener.activity);
        // The mode is changed only when the saved setting differs from the mode on screen.
        if (clickListener.activity.isReelMode() != reelMode) {
            clickListener.activity.presenter.changeReadMode(reelMode, clickListener.activity.getCurrentPages(),
                    clickListener.activity.getCurrentPagePosition());
        }
    }

    @Override
    public void onOrientationClick() {
        // Reuses the menu's orientation action, id 4.
        clickListener.onMenuClick(null, 4);
    }

    @Override
    public void onStatusTipChanged() {
        // Keeps the read state and the status bar in step with the stored setting.
        if (ReadPreferences.isShowStatusTip(clickListener.activity)) {
            clickListener.activity.presenter.getState().showStatusTip = true;
            clickListener.activity.statusView.setVisibility(View.VISIBLE);
        } else {
            clickListener.activity.presenter.getState().showStatusTip = false;
            clickListener.activity.statusView.setVisibility(View.GONE);
        }
    }
}
