/*
 * Keeps in the default shared preferences whether push messages should raise a system
 * notification, with one static read and one static write over a single boolean key.
 */
package com.solmetec.mkz.business.push;

import android.content.Context;

import com.solmetec.library.util.PrefsUtils;

/**
 * <p>推送消息设置</p>
 */

public final class PushSettings {

    private static final String KEY_PREF_PUSH_NOTIFY = "sp_key_push_notify";


    /**
     * 检查设置中是否打开系统消息通知
     *
     * @param context 上下文
     * @return true 打开系统消息通知
     */
    public static boolean isPushNotifyEnabled(Context context) {
        // Returns true when the key was never written, so notifications start out enabled.
        return PrefsUtils.getDefaultPrefs(context)
                .getBoolean(KEY_PREF_PUSH_NOTIFY, true);
    }


    /**
     * 更新推送消息是否显示系统通知的设置
     *
     * @param context 上下文
     * @param enable  true - 打开推送消息的系统通知
     */
    public static void setPushNotifyEnabled(Context context, boolean enable) {
        PrefsUtils.getDefaultPrefs(context)
                .edit()
                .putBoolean(KEY_PREF_PUSH_NOTIFY, enable)
                .apply();
    }
}
