package com.solmetec.mkz.business.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmetec.library.util.PrefsUtils;

/**
 * 缓存设置: the Wi-Fi auto-cache switch and the non-Wi-Fi reminder, both on until the user turns
 * them off in the settings screen. Where the pages go is StorageDirs' business.
 */
public final class CacheSettings {

    private static final String PREFS_NAME = "sp_key_cache_setting";
    private static final String KEY_WIFI_AUTO_CACHE = "key_wifi_auto_cache";
    private static final String KEY_NONE_WIFI_REMIND = "key_none_wifi_remind";

    private CacheSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return PrefsUtils.getPrefs(context, PREFS_NAME);
    }

    /**
     * Whether waiting chapters resume by themselves when the app starts on Wi-Fi.
     */
    public static boolean isWifiAutoCacheEnabled(Context context) {
        return prefs(context).getBoolean(KEY_WIFI_AUTO_CACHE, true);
    }

    public static void setWifiAutoCacheEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_WIFI_AUTO_CACHE, enabled).apply();
    }

    /**
     * Whether a download started on mobile data asks first.
     */
    public static boolean isNoneWifiRemindEnabled(Context context) {
        return prefs(context).getBoolean(KEY_NONE_WIFI_REMIND, true);
    }

    public static void setNoneWifiRemindEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_NONE_WIFI_REMIND, enabled).apply();
    }
}
