package com.solmetec.library.cache;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;

/**
 * ================================================
 * 存储目录
 * ================================================
 */
public final class StorageDirs {

    /**
     * External area directory, or the internal files directory when external storage is not mounted.
     */
    public static File getMkzhanDir(Context context) {
        // Only the external branch creates the directory; the internal fallback is returned
        // without mkdirs, so callers must not assume it exists.
        File result;
        File file = Environment.getExternalStorageDirectory();
        if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file))) {
            result = new File(file, ".mkzhan");
            result.mkdirs();
        } else {
            result = new File(context.getFilesDir(), ".mkzhan");
        }
        return result;
    }

    /**
     * Internal area directory
     */
    public static File getCacheDir(Context context) {
        return new File(context.getFilesDir(), "cache");
    }

    /**
     * Free space of the internal cache directory (in bytes).
     */
    public static long getFreeSpace2(Context context) {
        // File.getFreeSpace reports 0 when the path cannot be queried, such as before the cache
        // directory exists.
        return new File(context.getFilesDir(), "cache").getFreeSpace();
    }

    /**
     * Total size of the external storage (in bytes), or of the internal files directory when not mounted.
     */
    public static long getTotalSpace2(Context context) {
        File file = Environment.getExternalStorageDirectory();
        long result;
        if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file))) {
            StatFs state = new StatFs(file.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= 18) {
                long count = state.getBlockCountLong();
                long size = state.getBlockSizeLong();
                result = count * size;
            } else {
                // The int getters are stored in longs before multiplying, so e.g. 8,000,000 blocks
                // × 4096 bytes = 32,768,000,000 does not wrap.
                long count = state.getBlockCount();
                long size = state.getBlockSize();
                result = count * size;
            }
        } else {
            result = context.getFilesDir().getTotalSpace();
        }
        return result;
    }

}
