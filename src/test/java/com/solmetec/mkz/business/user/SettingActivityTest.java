package com.solmetec.mkz.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.business.AboutUsActivity;
import com.solmetec.mkz.business.cache.CacheSettings;
import com.solmetec.mkz.business.push.PushSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, opened through SettingActivity.createIntent, against the stub server (whose
 * latest build is inside version 155).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    @Test
    public void switchesAreSavedOnLeavingCacheIsClearedAboutOpensAndLogoutSignsOut() {
        app.signIn("3001");
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.createIntent(app.app)).setup();
        SettingActivity activity = controller.get();
        assertEquals("当前版本 " + AppInitializer.appVersion, ((TextView) activity.findViewById(R.id.tv_current_version)).getText());
        boolean wifiAutoCache = CacheSettings.isWifiAutoCacheEnabled(app.app);
        boolean push = PushSettings.isPushNotifyEnabled(app.app);
        ((Switch) activity.findViewById(R.id.wifi_auto_cache_switch)).toggle();
        ((Switch) activity.findViewById(R.id.push_notify_switch)).toggle();

        activity.findViewById(R.id.tv_clear_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        assertEquals(!wifiAutoCache, CacheSettings.isWifiAutoCacheEnabled(app.app));
        assertEquals(!push, PushSettings.isPushNotifyEnabled(app.app));
        controller.resume();

        View logout = activity.findViewById(R.id.tv_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(UserAccountManager.getInstance().isUidEmpty());
        assertEquals(View.INVISIBLE, logout.getVisibility());
    }

    @Test
    public void theSameVersionAsTheServersLatestSaysSoAndShowsNoBadge() {
        int versionCode = AppInitializer.versionCode;
        AppInitializer.versionCode = 155;
        try {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                    SettingActivity.createIntent(app.app)).setup().get();
            activity.findViewById(R.id.update_layout).performClick();
            StubApp.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.update_badge).getVisibility());
            assertFalse(ShadowDialog.getLatestDialog() instanceof com.solmetec.mkz.business.update.UpdateDialog);
        } finally {
            AppInitializer.versionCode = versionCode;
        }
    }
}
