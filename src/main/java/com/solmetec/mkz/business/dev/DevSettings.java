/*
 * Static accessors over one preferences file, "sp_key_dev", which holds a developer switch and a
 * host string; isDevBuild checks the build channel instead.
 */
package com.solmetec.mkz.business.dev;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmetec.library.util.PrefsUtils;
import com.solmetec.mkz.AppInitializer;

public final class DevSettings {
    public static boolean isDevSwitchOn(Context context) {
        SharedPreferences prefs = PrefsUtils.getPrefs(context, "sp_key_dev");
        // Defaults to false, and enableDevSwitch only ever sets it true; nothing here turns it
        // back off.
        return prefs.getBoolean("key_dev_switch", false);
    }

    public static void enableDevSwitch(Context context) {
        SharedPreferences prefs = PrefsUtils.getPrefs(context, "sp_key_dev");
        prefs.edit().putBoolean("key_dev_switch", true).apply();
    }

    public static String getDevHost(Context context) {
        SharedPreferences prefs = PrefsUtils.getPrefs(context, "sp_key_dev");
        // Returns an empty string when no host was saved, which DevModeActivity treats as "use the
        // default".
        return prefs.getString("key_dev_host", "");
    }

    public static void setDevHost(Context context, String host) {
        SharedPreferences prefs = PrefsUtils.getPrefs(context, "sp_key_dev");
        prefs.edit().putString("key_dev_host", host).apply();
    }

    /**
     * Calling equals on the literal makes a null channel give false instead of throwing.
     */
    public static boolean isDevBuild() {
        //noinspection ConstantConditions
        return "dev".equals(AppInitializer.channel);
    }
}
