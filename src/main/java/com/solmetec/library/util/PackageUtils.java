package com.solmetec.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public final class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
