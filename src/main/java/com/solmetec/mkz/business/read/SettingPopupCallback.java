/*
 * Relays changes from the reading settings popup to ReadActivity through the wrapped
 * SettingClickListener. The read mode is switched only when the saved preference differs from the
 * current mode, a screen mode change repeats the orientation tab action, and the status tip
 * follows its preference.
 */
package com.solmetec.mkz.business.read;

import android.view.View;

import com.solmetec.mkz.common.views.ReadSettingPopup;

class SettingPopupCallback implements ReadSettingPopup.ReadSettingListener {
    final SettingClickListener clickListener;

    SettingPopupCallback(SettingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onReadPatternChanged() {
        boolean reelMode = ReadPreferences.isReadMode(clickListener.activity);
        if (clickListener.activity.isReelMode() != reelMode) {
            clickListener.activity.presenter.changeReadMode(reelMode, clickListener.activity.getCurrentPages(),
                    clickListener.activity.getCurrentPagePosition());
        }
    }

    @Override
    public void onScreenModeChanged() {
        clickListener.onTabClick(null, 4);
    }

    @Override
    public void onStatusBarChanged() {
        // Same status tip handling as the settings result in ReadActivity.onActivityResult.
        if (ReadPreferences.isBottomTipEnabled(clickListener.activity)) {
            clickListener.activity.presenter.getState().showStatusTip = true;
            clickListener.activity.statusView.setVisibility(View.VISIBLE);
        } else {
            clickListener.activity.presenter.getState().showStatusTip = false;
            clickListener.activity.statusView.setVisibility(View.GONE);
        }
    }
}
