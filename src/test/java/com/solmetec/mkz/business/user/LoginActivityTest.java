package com.solmetec.mkz.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * Signing in, registering and resetting a password against the stub server; the SMS codes the stub
 * "sends" are read from its records. Stub user 3001 is 13800000001 / secret1.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The screens end as the app's do, so none stays subscribed to the account's status. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app.app, screen));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String smsCode(String mobile) {
        String code = null;
        for (Map<String, String> record : app.stub.data.records) {
            if ("sms".equals(record.get("endpoint")) && mobile.equals(record.get("mobile"))) {
                code = record.get("code");
            }
        }
        return code;
    }

    private String signIn(String account, String password) {
        return RetrofitApiClient.getInstance(app.app).loginByAccount(account, password).toBlocking().first().getUid();
    }

    private SharedPreferences account() {
        return app.app.getSharedPreferences("account", 0);
    }

    @Test
    public void phoneAndPasswordSignInStoresTheSessionAndSetsThePushAliasAndTags() {
        LoginActivity activity = open(LoginActivity.class);
        type(activity, R.id.et_phone, "13800000002");
        type(activity, R.id.et_password, "secret2");
        activity.findViewById(R.id.tv_login).performClick();
        // 3002 has collected 1001 and 1003
        StubApp.waitFor(activity::isFinishing);
        StubApp.waitFor(() -> JPushInterface.getTags(app.app).contains("comic_collection_1003"));
        assertEquals(32, shadowOf(activity).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3002", account().getString("uid", null));
        assertEquals("sign-3002", account().getString("sign", null));
        assertEquals("Reader Two", UserAccountManager.getInstance().getUserInfo().getUsername());
        assertTrue(UserAccountManager.getInstance().isVip());
        StubApp.waitFor(() -> "3002".equals(JPushInterface.getAlias(app.app)));
    }

    @Test
    public void aWrongPasswordABlankAccountAndAnEmptyFieldAreRefused() {
        LoginActivity activity = open(LoginActivity.class);
        type(activity, R.id.et_phone, "13800000001");
        type(activity, R.id.et_password, "wrong1");
        activity.findViewById(R.id.tv_login).performClick();
        StubApp.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(activity, R.id.et_phone, "   ");
        activity.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入手机号或用户名", ShadowToast.getTextOfLatestToast());

        // with a field empty the button takes no clicks
        type(activity, R.id.et_password, "");
        ShadowToast.reset();
        assertFalse(activity.findViewById(R.id.tv_login).performClick());
        assertFalse(activity.isFinishing());
        assertNull(account().getString("uid", null));
    }

    @Test
    public void theQqButtonEndsAsAFailedSignIn() {
        LoginActivity activity = open(LoginActivity.class);
        activity.findViewById(R.id.qq).performClick();
        activity.findViewById(R.id.wx).performClick();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(account().getString("uid", null));
    }

    @Test
    public void registeringSendsACodeAcceptsOnlyItAndSignsTheNewUserIn() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        RegisterActivity activity = open(RegisterActivity.class, next);

        type(activity, R.id.et_phone, "13900000005");
        activity.findViewById(R.id.tv_num).performClick();
        StubApp.waitFor(() -> activity.findViewById(R.id.et_num).isEnabled());
        String code = smsCode("13900000005");
        type(activity, R.id.et_password, "newpass1");
        type(activity, R.id.et_num, code.equals("111111") ? "222222" : "111111");
        activity.findViewById(R.id.tv_register).performClick();
        StubApp.waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_num, code);
        activity.findViewById(R.id.tv_register).performClick();
        StubApp.waitFor(activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        String uid = account().getString("uid", null);
        assertEquals(uid, signIn("13900000005", "newpass1"));
        assertEquals("mk_" + uid, UserAccountManager.getInstance().getUserInfo().getUsername());
    }

    @Test
    public void aNewCodeCanBeAskedForAfterLeavingTheRegisterScreenDuringTheCountdown() {
        RegisterActivity activity = open(RegisterActivity.class);
        type(activity, R.id.et_phone, "13900000006");
        activity.findViewById(R.id.tv_num).performClick();
        StubApp.waitFor(() -> activity.findViewById(R.id.et_num).isEnabled());
        // the user leaves to read the SMS and comes back before the 60 s are over
        screens.get(0).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_num).getVisibility());
    }

    @Test
    public void resetPasswordTakesTheMailedCodeAndTheNewPasswordSignsIn() {
        ResetPasswordActivity activity = open(ResetPasswordActivity.class);
        type(activity, R.id.et_phone, "13800000002");
        activity.findViewById(R.id.tv_num).performClick();
        StubApp.waitFor(() -> activity.findViewById(R.id.et_num).isEnabled());
        type(activity, R.id.et_num, smsCode("13800000002"));
        type(activity, R.id.et_password, "12345");
        activity.findViewById(R.id.tv_reset).performClick();
        assertEquals("密码为6到16位", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_password, "fresh-pass");
        activity.findViewById(R.id.tv_reset).performClick();
        StubApp.waitFor(activity::isFinishing);
        assertEquals("3002", signIn("13800000002", "fresh-pass"));

        // an unknown number gets no code
        ResetPasswordActivity again = open(ResetPasswordActivity.class);
        type(again, R.id.et_phone, "13900000099");
        again.findViewById(R.id.tv_num).performClick();
        StubApp.waitFor(() -> "no account with this mobile".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.findViewById(R.id.et_num).isEnabled());
    }

    @Test
    public void theResetCountdownGoesOnAfterLeavingTheScreen() {
        ResetPasswordActivity activity = open(ResetPasswordActivity.class);
        type(activity, R.id.et_phone, "13800000002");
        activity.findViewById(R.id.tv_num).performClick();
        StubApp.waitFor(() -> activity.findViewById(R.id.et_num).isEnabled());
        // the user leaves to read the SMS and comes back: the seconds left go on counting down
        screens.get(0).pause().stop().restart().start().resume();
        TextView countdown = activity.findViewById(R.id.tv_timer);
        String left = countdown.getText().toString();
        StubApp.waitFor(() -> !left.equals(countdown.getText().toString()));
    }

    @Test
    public void theSessionIsLoadedAtStartRefreshedAndClearedAtLogout() {
        app.signIn("3001");
        UserAccountManager manager = UserAccountManager.getInstance();
        assertTrue(manager.isLoggedIn());
        final int[] last = {0};
        manager.getStatusSubject().subscribe(status -> last[0] = status);
        manager.refreshAll(app.app);
        StubApp.waitFor(() -> last[0] == 3);
        assertEquals("13800000001", account().getString("mobile", null));
        assertEquals(1, manager.getRelationInfo().getFollowCount());

        manager.logout(app.app);
        assertEquals(2, last[0]);
        assertFalse(manager.isLoggedIn());
        assertNull(account().getString("uid", null));
        StubApp.waitFor(() -> JPushInterface.getAlias(app.app) == null && JPushInterface.getTags(app.app).isEmpty());

        // a session the server no longer knows is dropped at refresh
        app.signIn("3001");
        account().edit().putString("sign", "stale").commit();
        manager.loadFromPreferences(app.app);
        manager.refreshAll(app.app);
        StubApp.waitFor(() -> !manager.isLoggedIn());
    }
}
