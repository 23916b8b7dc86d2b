package com.c.a.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the channel reader SDK the app calls as {@code com.c.a.a.g.a(context)} (not served
 * by any registry). Like such readers it returns the channel the package was built for, here read
 * from the application's {@code <meta-data android:name="CHANNEL">}; null when none is set.
 */
public final class g {

    private g() {
    }

    public static String a(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
