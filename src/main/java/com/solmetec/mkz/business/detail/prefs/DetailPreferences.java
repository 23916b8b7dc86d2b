/*
 * Stores a per-comic boolean in the "sp_comic_detail" preferences file under a key built from the
 * comic id; apply() updates memory at once and writes to disk in the background.
 */
package com.solmetec.mkz.business.detail.prefs;

import android.content.Context;

import com.solmetec.library.util.PrefsUtils;

/**
 * <p>详情页缓存(SharedPreferences)</p>
 *
 */
public final class DetailPreferences {
    /**
     * 设置漫画详情页标记
     *
     * @param context 上下文
     * @param comicId 漫画id
     * @param flag    标记true,false
     */
    public static void putDetailFlag(Context context, String comicId, boolean flag) {
        PrefsUtils.getPrefs(context, "sp_comic_detail")
                .edit()
                .putBoolean(buildKey(comicId), flag)
                .apply();
    }


    /**
     * A null comicId gives the key "detail_null", because string concatenation turns null into
     * "null".
     */
    private static String buildKey(String comicId) {
        return "detail_" + comicId;
    }

}
