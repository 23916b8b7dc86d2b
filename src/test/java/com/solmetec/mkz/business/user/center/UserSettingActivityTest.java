package com.solmetec.mkz.business.user.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.center.password.ModifyPasswordActivity;
import com.solmetec.mkz.business.user.center.password.SetPasswordActivity;
import com.solmetec.mkz.business.user.center.phone.BindPhoneActivity;
import com.solmetec.mkz.business.user.center.phone.VerifyPhoneActivity;
import com.solmetec.mkz.business.user.city.CityListActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The user centre against the stub server, signed in as stub user 3001 ("Reader One",
 * 13800000001 / secret1) with the session refreshed as at start.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private UserAccountManager signIn(String uid) {
        app.signIn(uid);
        UserAccountManager manager = UserAccountManager.getInstance();
        final int[] status = {0};
        manager.getStatusSubject().subscribe(s -> status[0] = s);
        manager.refreshAll(app.app);
        StubApp.waitFor(() -> status[0] == 3);
        return manager;
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The screens end as the app's do, so no timer or request of theirs outlives the test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String value(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.value)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private UserInfo serverProfile() {
        UserAccountManager manager = UserAccountManager.getInstance();
        return RetrofitApiClient.getInstance(app.app).getUserInfo(manager.getUid(), manager.getSign()).toBlocking().first();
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

    /** Opens the screen a row starts for a result, lets it answer, and hands the answer back. */
    private <T extends Activity> T openFrom(Activity caller, int row, Class<T> screen) {
        caller.findViewById(row).performClick();
        return start(screen, shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void nicknameSexAndBirthdayAreSavedOnTheServer() {
        signIn("3001");
        UserSettingActivity activity = start(UserSettingActivity.class, new Intent(app.app, UserSettingActivity.class));
        assertEquals("Reader One", value(activity, R.id.username_layout));

        ModifyUsernameActivity editor = openFrom(activity, R.id.nickname_layout, ModifyUsernameActivity.class);
        assertEquals(View.GONE, editor.findViewById(R.id.tv_modify_hint).getVisibility());
        type(editor, R.id.edit, "Night Owl");
        editor.findViewById(R.id.done).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(activity).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        StubApp.waitFor(() -> "Night Owl".equals(value(activity, R.id.nickname_layout)));
        assertEquals("Night Owl", serverProfile().getNickname());

        activity.findViewById(R.id.sex_layout).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        choices.performItemClick(null, 1, 1);
        StubApp.waitFor(() -> "女".equals(value(activity, R.id.sex_layout)));
        assertEquals("2", serverProfile().getSex());

        activity.findViewById(R.id.constellation_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 3001's birthday is 2000-01-01, a Capricorn; 2000-08-15 is a Leo
        picker.updateDate(2000, Calendar.AUGUST, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubApp.waitFor(() -> "狮子座".equals(value(activity, R.id.constellation_layout)));
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(serverProfile().getBirthdayTimeInMillions());
        assertEquals(2000, saved.get(Calendar.YEAR));
        assertEquals(Calendar.AUGUST, saved.get(Calendar.MONTH));
        assertEquals(15, saved.get(Calendar.DAY_OF_MONTH));
        assertEquals("Night Owl", app.app.getSharedPreferences("account", 0).getString("nickname", null));
    }

    @Test
    public void theCityIsPickedFromTheServersAreasAndSaved() {
        signIn("3001");
        UserSettingActivity activity = start(UserSettingActivity.class, new Intent(app.app, UserSettingActivity.class));
        CityListActivity cities = openFrom(activity, R.id.city_layout, CityListActivity.class);
        ListView list = (ListView) cities.findViewById(R.id.list);
        StubApp.waitFor(() -> list.getCount() == 3);
        // a municipality opens its districts at once; back goes up one level
        list.performItemClick(null, 0, 0);
        assertEquals("东城区", list.getItemAtPosition(0));
        cities.onBackPressed();
        assertFalse(cities.isFinishing());
        list.performItemClick(null, 1, 1);
        assertEquals("深圳市", list.getItemAtPosition(1));
        list.performItemClick(null, 1, 1);
        assertEquals("南山区", list.getItemAtPosition(1));
        list.performItemClick(null, 1, 1);
        assertTrue(cities.isFinishing());

        shadowOf(activity).receiveResult(cities.getIntent(), Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        StubApp.waitFor(() -> "深圳市 南山区".equals(value(activity, R.id.city_layout)));
        assertEquals("440305", serverProfile().getCitycode());
        assertEquals("深圳市 南山区", serverProfile().getCityName());
    }

    @Test
    public void aPickedAndCroppedPictureIsUploadedAsTheAvatar() throws Exception {
        signIn("3001");
        UserSettingActivity activity = start(UserSettingActivity.class, new Intent(app.app, UserSettingActivity.class));
        activity.findViewById(R.id.avatar_layout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // the cropper writes the picture into the file it was given
        File cropped = AvatarUploadPresenter.getTempPhotoFile();
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        StubApp.waitFor(() -> String.valueOf(app.app.getSharedPreferences("account", 0).getString("avatar", null))
                .startsWith(app.stub.url() + "image/avatar/3001-"));
        assertEquals(app.app.getSharedPreferences("account", 0).getString("avatar", null), serverProfile().getAvatar());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasMadeAgainGoesToTheCropper() {
        signIn("3001");
        // a device's card, with Pictures/ in it as the file provider's paths name it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ActivityController<UserSettingActivity> controller = Robolectric.buildActivity(UserSettingActivity.class).setup();
        screens.add(controller);
        controller.get().findViewById(R.id.avatar_layout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        controller.recreate();
        controller.get().onActivityResult(102, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
    }

    @Test
    public void theUsernameChangesOnceOnly() {
        signIn("3001");
        UserSettingActivity activity = start(UserSettingActivity.class, new Intent(app.app, UserSettingActivity.class));
        ModifyUsernameActivity editor = openFrom(activity, R.id.username_layout, ModifyUsernameActivity.class);
        assertEquals("Reader One", ((TextView) editor.findViewById(R.id.edit)).getText().toString());
        type(editor, R.id.edit, "");
        assertFalse(editor.findViewById(R.id.done).isEnabled());
        type(editor, R.id.edit, "owl_reader");
        editor.findViewById(R.id.done).performClick();
        shadowOf(activity).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        StubApp.waitFor(() -> !activity.findViewById(R.id.username_layout).isEnabled());
        assertEquals("owl_reader", serverProfile().getUsername());
        assertFalse(serverProfile().canModifyUserName());
        assertFalse(RetrofitApiClient.getInstance(app.app).updateUser("3001", "sign-3001",
                java.util.Collections.singletonMap("username", "again")).toBlocking().first().isSuccess());
    }

    @Test
    public void theBoundQqAccountIsUnboundAndBindingWithoutItsProfileFails() {
        // a QQ binding made earlier, and a QQ app on the device to sign in with
        assertTrue(RetrofitApiClient.getInstance(app.app).bindOauth("3001", "sign-3001", 102,
                "{\"openid\":\"q-3001\",\"nickname\":\"Penguin\"}").toBlocking().first().isSuccess());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.app.getPackageManager()).installPackage(qq);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = qq.packageName;
        launcher.activityInfo.name = qq.packageName + ".SplashActivity";
        shadowOf(app.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(qq.packageName), launcher);
        signIn("3001");
        assertTrue(UserAccountManager.getInstance().getThirdPartBindInfo().isQqBind());

        AccountBindActivity activity = start(AccountBindActivity.class, AccountBindActivity.createIntent(app.app));
        View qqRow = activity.findViewById(R.id.qq_layout);
        assertEquals("（Penguin）", ((TextView) qqRow.findViewById(R.id.nickname)).getText().toString());
        assertEquals("解除绑定", ((TextView) qqRow.findViewById(R.id.value)).getText().toString());

        // unbinding asks first, then signs in with QQ again
        qqRow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Intent qqSignIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(qq.packageName, qqSignIn.getPackage());
        shadowOf(activity).receiveResult(qqSignIn, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "t1").putExtra("openid", "q-3001"));
        StubApp.waitFor(() -> "未绑定".equals(((TextView) qqRow.findViewById(R.id.value)).getText().toString()));
        assertFalse(UserAccountManager.getInstance().getThirdPartBindInfo().isQqBind());
        assertFalse(RetrofitApiClient.getInstance(app.app).getOauthBindInfo("3001", "sign-3001").toBlocking().first().isQqBind());

        // binding needs the QQ profile, which no QQ service gives here: the server refuses it
        qqRow.performClick();
        qqSignIn = shadowOf(activity).getNextStartedActivity();
        ShadowToast.reset();
        shadowOf(activity).receiveResult(qqSignIn, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "t2").putExtra("openid", "q-3001"));
        StubApp.waitFor(() -> "bad sign-in data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未绑定", ((TextView) qqRow.findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void thePasswordIsChangedWithTheOldOneAndSetWhenThereIsNone() {
        signIn("3001");
        UserSettingActivity setting = start(UserSettingActivity.class, new Intent(app.app, UserSettingActivity.class));
        ModifyPasswordActivity activity = openFrom(setting, R.id.password_layout, ModifyPasswordActivity.class);
        type(activity, R.id.old_edit, "secret1");
        type(activity, R.id.new_edit, "secret1");
        activity.findViewById(R.id.done).performClick();
        assertEquals("新密码不能和旧密码相同", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.old_edit, "guess123");
        type(activity, R.id.new_edit, "better-secret");
        activity.findViewById(R.id.done).performClick();
        StubApp.waitFor(() -> "wrong old password".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.old_edit, "secret1");
        activity.findViewById(R.id.done).performClick();
        StubApp.waitFor(activity::isFinishing);
        // the server gives a new session token, and the new password signs in
        String sign = app.app.getSharedPreferences("account", 0).getString("sign", null);
        assertFalse("sign-3001".equals(sign));
        assertEquals("3001", RetrofitApiClient.getInstance(app.app).getUserInfo("3001", sign).toBlocking().first().isSuccess()
                ? RetrofitApiClient.getInstance(app.app).loginByAccount("13800000001", "better-secret").toBlocking().first().getUid() : null);

        // an account made through a QQ sign-in has no password yet
        String uid = RetrofitApiClient.getInstance(app.app).registerByOauth(102, "{\"openid\":\"q-new\",\"nickname\":\"Q\"}")
                .toBlocking().first().getUid();
        UserAccountManager manager = signIn(uid);
        assertTrue(manager.getUserInfo().needSetNewPassword());
        SetPasswordActivity set = start(SetPasswordActivity.class, SetPasswordActivity.createIntent(app.app));
        type(set, R.id.edit, "short");
        set.findViewById(R.id.done).performClick();
        assertEquals("密码为6到16位", ShadowToast.getTextOfLatestToast());
        type(set, R.id.edit, "first-secret");
        set.findViewById(R.id.done).performClick();
        StubApp.waitFor(set::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertFalse(manager.getUserInfo().needSetNewPassword());
        assertEquals(uid, RetrofitApiClient.getInstance(app.app).loginByAccount("mk_" + uid, "first-secret").toBlocking().first().getUid());
    }

    @Test
    public void aBoundPhoneIsVerifiedBeforeANewOneIsBoundWithTheCodeSentToIt() {
        signIn("3001");
        UserSettingActivity setting = start(UserSettingActivity.class, new Intent(app.app, UserSettingActivity.class));
        assertEquals("138****0001", value(setting, R.id.phone_layout));
        // the verify step checks the bound number with a code sent to it, then opens the bind step
        VerifyPhoneActivity verify = openFrom(setting, R.id.phone_layout, VerifyPhoneActivity.class);
        assertEquals("验证码将发送到 138****0001", ((TextView) verify.findViewById(R.id.tip)).getText().toString());
        verify.findViewById(R.id.get_code).performClick();
        StubApp.waitFor(() -> smsCode("13800000001") != null && !verify.findViewById(R.id.get_code).isEnabled());
        type(verify, R.id.edit, smsCode("13800000001"));
        verify.findViewById(R.id.next).performClick();
        StubApp.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        BindPhoneActivity activity = start(BindPhoneActivity.class, shadowOf(verify).getNextStartedActivity());
        assertFalse(activity.findViewById(R.id.get_code).isEnabled());
        type(activity, R.id.phone, "12345");
        activity.findViewById(R.id.get_code).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.phone, "13900000007");
        activity.findViewById(R.id.get_code).performClick();
        StubApp.waitFor(() -> !activity.findViewById(R.id.get_code).isEnabled());
        type(activity, R.id.code, "000000".equals(smsCode("13900000007")) ? "000001" : "000000");
        activity.findViewById(R.id.done).performClick();
        StubApp.waitFor(() -> "手机验证失败".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.code, smsCode("13900000007"));
        activity.findViewById(R.id.done).performClick();
        StubApp.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(verify).receiveResult(activity.getIntent(), Activity.RESULT_OK, null);
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        shadowOf(setting).receiveResult(verify.getIntent(), Activity.RESULT_OK, null);
        assertEquals("139****0007", value(setting, R.id.phone_layout));
        assertEquals("13900000007", serverProfile().getMobile());
        assertEquals("13900000007", app.app.getSharedPreferences("account", 0).getString("mobile", null));

        // an account with no phone goes straight to the bind step
        signIn(RetrofitApiClient.getInstance(app.app).registerByOauth(102, "{\"openid\":\"q-new\",\"nickname\":\"Q\"}")
                .toBlocking().first().getUid());
        UserSettingActivity noPhone = start(UserSettingActivity.class, new Intent(app.app, UserSettingActivity.class));
        openFrom(noPhone, R.id.phone_layout, BindPhoneActivity.class);
    }
}
