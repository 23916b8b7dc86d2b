package com.solmetec.mkz.business.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Switch;

import com.douluo.mkz.R;

import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.auth.AccountInfo;
import com.solmetec.mkz.business.user.SettingActivity;
import com.solmetec.mkz.business.user.UserAccountManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/**
 * Push through the JPush stand-in: a push reaches the app's receivers through the stand-in's
 * PushService (standing in for JPush's server), and the alias and tags the app sets are kept there.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final StubApp app = new StubApp();

    @Before
    public void freshTagManager() throws ReflectiveOperationException {
        // the app keeps one per process; here every test is a new app
        StubApp.resetStatic(JpushTagAliasManager.class, "instance");
    }

    private void push(String alert, String message, String extra) {
        Intent push = new Intent(app.app, PushService.class);
        push.putExtra(JPushInterface.EXTRA_ALERT, alert);
        push.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void openingANotificationOpensItsLink() throws Exception {
        push("Reader Two followed you", null, "{\"link\":\"xmtj://mkz/user?uid=3002\"}");
        assertEquals(1, notifications().size());

        notifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("xmtj://mkz/user?uid=3002"), opened.getData());
    }

    @Test
    public void theSettingsSwitchStopsAndResumesDelivery() {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        ((Switch) settings.get().findViewById(R.id.push_notify_switch)).setChecked(false);
        settings.pause();
        push("New chapter", null, "{}");
        assertEquals(0, notifications().size());

        settings = Robolectric.buildActivity(SettingActivity.class).setup();
        Switch pushSwitch = settings.get().findViewById(R.id.push_notify_switch);
        assertEquals(false, pushSwitch.isChecked());
        pushSwitch.setChecked(true);
        settings.pause();
        push("New chapter", null, "{}");
        assertEquals(1, notifications().size());
    }

    @Test
    public void fundMessageRefreshesTheSignedInUsersFunds() {
        app.signIn("3001");
        push(null, "funds changed", "{\"message_type\":811}");
        StubApp.waitFor(() -> UserAccountManager.getInstance().getFundInfo().getGold() == 100);
    }

    @Test
    public void loginSetsTheUidAsAliasAndLogoutClearsAliasAndTags() {
        AccountInfo account = new com.google.gson.Gson().fromJson(
                "{\"uid\":\"3001\",\"sign\":\"sign-3001\",\"mobile\":\"13800000001\"}", AccountInfo.class);
        UserAccountManager.getInstance().onLogin(app.app, account);
        JpushTagAliasManager.getInstance(app.app).setTags(Collections.singleton("comic_collection_1001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3001", JPushInterface.getAlias(app.app));
        assertTrue(JPushInterface.getTags(app.app).contains("comic_collection_1001"));

        UserAccountManager.getInstance().logout(app.app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(JPushInterface.getAlias(app.app));
        assertTrue(JPushInterface.getTags(app.app).isEmpty());
    }
}
