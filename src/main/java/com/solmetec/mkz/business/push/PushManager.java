package com.solmetec.mkz.business.push;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.solmetec.mkz.MkzApplication;
import com.solmetec.mkz.business.user.UserAccountManager;

/**
 * 云推送与账号的绑定: the logged-in user's mobile number goes to the push service, so a push can
 * target the user; it is cleared again on logout. startPush / stopPush turn delivery on and off
 * (the switch in the settings).
 */
public final class PushManager {

    /**
     * Sequence number of the mobile number calls, next to the alias (17) and tag (18) ones of
     * JpushTagAliasManager.
     */
    private static final int MOBILE_ACTION_CODE = 19;

    public static void onLogin() {
        String mobile = UserAccountManager.getInstance().getUserInfo().getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            JPushInterface.setMobileNumber(MkzApplication.getInstance(), MOBILE_ACTION_CODE, mobile);
        }
    }

    public static void onLogout() {
        JPushInterface.setMobileNumber(MkzApplication.getInstance(), MOBILE_ACTION_CODE, "");
    }

    /** The bound mobile number may have changed: it is sent again. */
    public static void onUserInfoChanged() {
        onLogin();
    }

    public static void startPush() {
        JPushInterface.resumePush(MkzApplication.getInstance());
    }

    public static void stopPush() {
        JPushInterface.stopPush(MkzApplication.getInstance());
    }

    private PushManager() {
    }
}
