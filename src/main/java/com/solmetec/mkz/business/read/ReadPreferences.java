/*
 * Stores reader settings and reading history in SharedPreferences, each value under a fixed string
 * key. Settings live in the default preferences file from PrefsUtils.getDefaultPrefs. History
 * lives in the separate "sp_key_read_history" file as three Gson-encoded JSON maps keyed by comic
 * ID: comic to ComicBean, comic to a (chapter ID, time) pair, and comic to page ID.
 * saveReadHistory, replaceHistory and removeHistory decode, change and re-encode these maps and
 * write them through one editor, so lookups such as getLastChapterId read the state left by the
 * latest apply. Chapter purchase flags are kept per user in a third file, "sp_key_chapter".
 */
package com.solmetec.mkz.business.read;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetec.library.util.ImageLoader2.ImageQuality;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.user.UserAccountManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReadPreferences {
    public static void setBrightness(Context context, int brightness) {
        PrefsUtils.getDefaultPrefs(context).edit().putInt("key_bright_setting", brightness).apply();
    }

    public static int getBrightness(Context context) {
        // Returns -1 when nothing has been saved, so callers can tell an unset brightness from a
        // stored one as long as they never store -1 themselves.
        return PrefsUtils.getDefaultPrefs(context).getInt("key_bright_setting", -1);
    }

    public static void setBarrageEnabled(Context context, boolean enabled) {
        PrefsUtils.getDefaultPrefs(context).edit().putBoolean("key_barrage_setting", enabled).apply();
    }

    public static boolean isBarrageEnabled(Context context) {
        // Barrage counts as on until setBarrageEnabled stores false.
        return PrefsUtils.getDefaultPrefs(context).getBoolean("key_barrage_setting", true);
    }

    public static void setOrientation(Context context, int orientation) {
        PrefsUtils.getDefaultPrefs(context).edit().putInt("key_orientation_setting", orientation).apply();
    }

    public static int getOrientation(Context context) {
        // Defaults to 1 when no orientation has been stored.
        return PrefsUtils.getDefaultPrefs(context).getInt("key_orientation_setting", 1);
    }

    public static boolean isReadMode(Context context) {
        // Defaults to true; setReadMode stores its rlMode argument under this same key.
        return PrefsUtils.getDefaultPrefs(context).getBoolean("key_read_mode", true);
    }

    public static void setReadMode(Context context, boolean rlMode) {
        PrefsUtils.getDefaultPrefs(context).edit().putBoolean("key_read_mode", rlMode).apply();
    }

    /**
     * read mode tip
     */
    public static boolean isBottomTipEnabled(Context context) {
        return PrefsUtils.getDefaultPrefs(context).getBoolean("key_read_bottom_tip", true);
    }

    public static void setBottomTipEnabled(Context context, boolean enabled) {
        PrefsUtils.getDefaultPrefs(context).edit().putBoolean("key_read_bottom_tip", enabled).apply();
    }

    /**
     * volume key switch
     */
    public static boolean isVolumeSwitchEnabled(Context context) {
        return PrefsUtils.getDefaultPrefs(context).getBoolean("key_read_volume_switch", true);
    }

    public static void setVolumeSwitchEnabled(Context context, boolean enabled) {
        PrefsUtils.getDefaultPrefs(context).edit().putBoolean("key_read_volume_switch", enabled).apply();
    }

    /**
     * whether the read comic guide has been shown
     */
    public static boolean isGuideShown(Context context) {
        // Defaults to false, so the guide counts as not shown until markGuideShown runs; nothing
        // here resets it to false.
        return PrefsUtils.getDefaultPrefs(context).getBoolean("key_show_guide_tag", false);
    }

    /**
     * mark read comic guide shown
     */
    public static void markGuideShown(Context context) {
        PrefsUtils.getDefaultPrefs(context).edit().putBoolean("key_show_guide_tag", true).apply();
    }

    /**
     * 获取阅读浏览历史
     */
    public static SharedPreferences getHistoryPrefs(Context context) {
        // All history keys live in this separate file, which lets clearHistory wipe history with
        // editor.clear() without touching the reader settings in the default file.
        return PrefsUtils.getPrefs(context, "sp_key_read_history");
    }

    @Nullable
    public static Map<String, ComicBean> getComicHistory(Context context) {
        // Returns null when the key is missing or holds an empty string; otherwise a new Gson
        // instance decodes the JSON into a map keyed by comic ID.
        String json = getHistoryPrefs(context).getString("key_history_comic", null);
        Map<String, ComicBean> map = null;
        if (!TextUtils.isEmpty(json)) {
            Gson jsonUtils = new Gson();
            map = jsonUtils.fromJson(json, new TypeToken<Map<String, ComicBean>>() {
            }.getType());
        }
        return map;
    }

    @Nullable
    public static Map<String, Pair<String, Long>> getChapterIndexHistory(Context context) {
        // Each value pairs the last chapter ID with the time value written by saveReadHistory or
        // replaceHistory; null when nothing is stored.
        String json = getHistoryPrefs(context).getString("key_history_index", null);
        Map<String, Pair<String, Long>> result = null;
        if (!TextUtils.isEmpty(json)) {
            Gson jsonUtils = new Gson();
            result = jsonUtils.fromJson(json, new TypeToken<Map<String, Pair<String, Long>>>() {
            }.getType());
        }
        return result;
    }

    @Nullable
    public static Map<String, String> getPageIndexHistory(Context context) {
        String json = getHistoryPrefs(context).getString("key_history_page_index", null);
        Map<String, String> result = null;
        if (!TextUtils.isEmpty(json)) {
            Gson jsonUtils = new Gson();
            result = jsonUtils.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        return result;
    }

    /**
     * 查询漫画最后一次阅读的章节id
     */
    public static String getLastChapterId(Context context, String comicId) {
        // Decodes the whole index map on every call to read one entry; returns the pair's first
        // element, or null if there is no history or the comic has no entry.
        String json = getHistoryPrefs(context).getString("key_history_index", null);
        if (!TextUtils.isEmpty(json)) {
            Gson jsonUtils = new Gson();
            Map<String, Pair<String, Long>> map =
                    jsonUtils.fromJson(json, new TypeToken<Map<String, Pair<String, Long>>>() {
                    }.getType());
            if (map != null && map.containsKey(comicId)) {
                return map.get(comicId).first;
            }
        }
        return null;
    }

    /**
     * 查询漫画最后一次阅读的页码
     */
    public static String getLastPageId(Context context, String comicId) {
        // Same lookup against the page map; null when the comic has no saved page.
        String json = getHistoryPrefs(context).getString("key_history_page_index", null);
        if (!TextUtils.isEmpty(json)) {
            Gson jsonUtils = new Gson();
            Map<String, String> map = jsonUtils.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map != null && map.containsKey(comicId)) {
                return map.get(comicId);
            }
        }
        return null;
    }


    public static boolean isHistoryEmpty(Context context) {
        // True only when all three history strings are missing or empty; any one non-empty string
        // makes the history count as non-empty.
        String indexJson = getHistoryPrefs(context).getString("key_history_index", null);
        String pageJson = getHistoryPrefs(context).getString("key_history_page_index", null);
        String comicJson = getHistoryPrefs(context).getString("key_history_comic", null);
        return TextUtils.isEmpty(indexJson) && TextUtils.isEmpty(pageJson) && TextUtils.isEmpty(comicJson);
    }

    /**
     * Records that comic was read up to pageId in chapter, moves it to the most recent slot of the
     * history and copies that position onto the ComicBean before storing it.
     */
    public static void saveReadHistory(Context context, ComicBean comic, ChapterInfo chapter, String pageId, String chapterTitle, long readTime) {
        String comicJson = getHistoryPrefs(context).getString("key_history_comic", null);
        String indexJson = getHistoryPrefs(context).getString("key_history_index", null);
        String pageJson = getHistoryPrefs(context).getString("key_history_page_index", null);
        Map<String, Pair<String, Long>> indexMap = null;
        Map<String, String> pageMap = null;
        Map<String, ComicBean> comicMap = null;
        Gson jsonUtils = new Gson();
        // The index and comic maps are decoded only together: if either JSON string is empty, both
        // stay null and are replaced by empty maps below, so a lone index or lone comic map is
        // discarded on this save.
        if (!TextUtils.isEmpty(indexJson) && !TextUtils.isEmpty(comicJson)) {
            indexMap =
                    jsonUtils.fromJson(indexJson, new TypeToken<Map<String, Pair<String, Long>>>() {
                    }.getType());
            comicMap =
                    jsonUtils.fromJson(comicJson, new TypeToken<Map<String, ComicBean>>() {
                    }.getType());
        }
        // The page map is decoded on its own and survives even when the other two are reset.
        if (!TextUtils.isEmpty(pageJson)) {
            pageMap = jsonUtils.fromJson(pageJson, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        if (indexMap == null || comicMap == null) {
            indexMap = new LinkedHashMap<>();
            comicMap = new LinkedHashMap<>();
        }
        if (pageMap == null) {
            pageMap = new HashMap<>();
        }
        // Removing before re-adding puts the comic at the end of these insertion-ordered maps
        // instead of its old slot, so iteration runs from the oldest save to the newest.
        if (indexMap.containsKey(comic.getComicId())) {
            indexMap.remove(comic.getComicId());
            comicMap.remove(comic.getComicId());
        }
        pageMap.put(comic.getComicId(), pageId);
        // readTime is divided by 1000 with integer truncation, e.g. 1699999 becomes 1699;
        // getLastChapterId later reads the first element of this pair.
        indexMap.put(comic.getComicId(), new Pair<>(chapter.getChapterId(), readTime / 1000));
        // The bean is changed in place, so the caller's ComicBean also carries the new last page,
        // chapter ID, show number and titles after this call.
        comic.setLastPageId(pageId);
        comic.setLastReadChapterId(chapter.getChapterId());
        comic.setLastReadChapter(chapter.getShowNumber());
        comic.setChapterTitle(chapter.getTitle());
        comic.setLastChapterTitle(chapterTitle);
        comicMap.put(comic.getComicId(), comic);
        // All three maps go through one editor and one apply; apply updates the in-memory
        // preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = getHistoryPrefs(context).edit();
        editor.putString("key_history_index", jsonUtils.toJson(indexMap));
        editor.putString("key_history_page_index", jsonUtils.toJson(pageMap));
        editor.putString("key_history_comic", jsonUtils.toJson(comicMap));
        editor.apply();
    }

    /**
     * 清除阅读记录历史
     */
    public static void clearHistory(Context context) {
        // Removes every key in the history file, not only the three map keys.
        SharedPreferences.Editor editor = getHistoryPrefs(context).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 用给定列表替换sp中的阅读历史
     */
    public static void replaceHistory(Context context, List<ComicBean> cacheList) {
        // The maps start empty, so any history entry whose comic is not in cacheList is dropped.
        Map<String, Pair<String, Long>> indexMap = new LinkedHashMap<>();
        Map<String, ComicBean> comicMap = new LinkedHashMap<>();
        Map<String, String> pageMap = new HashMap<>();
        // Walks the list from its end, so the first element is inserted last: [A, B, C] is stored
        // as C, B, A, putting A in the most recent slot that saveReadHistory uses. If a comic ID
        // appears twice, the earlier element's bean replaces the value while the entry keeps the
        // later element's slot.
        for (int i = cacheList.size() - 1; i >= 0; --i) {
            ComicBean bean = cacheList.get(i);
            // getReadTime is stored as given, without the division by 1000 that saveReadHistory
            // applies.
            indexMap.put(bean.getComicId(), new Pair<>(bean.getLastReadChapterId(), bean.getReadTime()));
            comicMap.put(bean.getComicId(), bean);
            // Comics without a last page ID get no page entry, so getLastPageId returns null for
            // them.
            if (!TextUtils.isEmpty(bean.getLastPageId())) {
                pageMap.put(bean.getComicId(), bean.getLastPageId());
            }
        }
        Gson jsonUtils = new Gson();
        SharedPreferences.Editor editor = getHistoryPrefs(context).edit();
        editor.putString("key_history_index", jsonUtils.toJson(indexMap));
        editor.putString("key_history_comic", jsonUtils.toJson(comicMap));
        editor.putString("key_history_page_index", jsonUtils.toJson(pageMap));
        editor.apply();
    }

    /**
     * delete history
     */
    public static void removeHistory(Context context, String comicId) {
        String comicJson = getHistoryPrefs(context).getString("key_history_comic", null);
        String indexJson = getHistoryPrefs(context).getString("key_history_index", null);
        String pageJson = getHistoryPrefs(context).getString("key_history_page_index", null);
        Map<String, Pair<String, Long>> indexMap = null;
        Map<String, String> pageMap = null;
        Map<String, ComicBean> comicMap = null;
        Gson jsonUtils = new Gson();
        // Loads and resets the maps under the same rules as saveReadHistory.
        if (!TextUtils.isEmpty(indexJson) && !TextUtils.isEmpty(comicJson)) {
            indexMap =
                    jsonUtils.fromJson(indexJson, new TypeToken<Map<String, Pair<String, Long>>>() {
                    }.getType());
            comicMap =
                    jsonUtils.fromJson(comicJson, new TypeToken<Map<String, ComicBean>>() {
                    }.getType());
        }
        if (!TextUtils.isEmpty(pageJson)) {
            pageMap = jsonUtils.fromJson(pageJson, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        if (indexMap == null || comicMap == null) {
            indexMap = new LinkedHashMap<>();
            comicMap = new LinkedHashMap<>();
        }
        if (pageMap == null) {
            pageMap = new HashMap<>();
        }
        // Writes only when the comic has an index entry; a comic present only in the page map
        // keeps that entry and nothing is saved.
        if (indexMap.containsKey(comicId)) {
            indexMap.remove(comicId);
            comicMap.remove(comicId);
            pageMap.remove(comicId);
            jsonUtils = new Gson();
            SharedPreferences.Editor editor = getHistoryPrefs(context).edit();
            editor.putString("key_history_index", jsonUtils.toJson(indexMap));
            editor.putString("key_history_comic", jsonUtils.toJson(comicMap));
            editor.putString("key_history_page_index", jsonUtils.toJson(pageMap));
            editor.apply();
        }
    }

    /**
     * set chapter bought status
     */
    public static void setChapterBought(Context context, String chapterId, boolean buy) {
        UserAccountManager manager = UserAccountManager.getInstance();
        // Returns without storing anything for a logged-out user, so every stored flag is tied to
        // a uid.
        if (!manager.isLoggedIn()) {
            return;
        }
        // Combines chapter and user, e.g. chapter "c9" and uid "u1" give
        // "key_buy_status_comic_c9-u1", so each account keeps its own flag per chapter.
        String key = String.format("key_buy_status_comic_%s", buildKey(chapterId, manager.getUid()));
        PrefsUtils.getPrefs(context, "sp_key_chapter").edit().putBoolean(key, buy).apply();
    }

    public static void toggleReadLight(Context context) {
        // Reads the current value (true when unset) and stores its negation, so the first toggle
        // writes false.
        PrefsUtils.getDefaultPrefs(context).edit().putBoolean("change_read_light", !isReadLight(context)).apply();
    }

    public static boolean isReadLight(Context context) {
        return PrefsUtils.getDefaultPrefs(context).getBoolean("change_read_light", true);
    }

    /**
     * create a key for shared preference
     */
    private static String buildKey(String key, String uid) {
        // Joins with a hyphen, e.g. buildKey("c9", "u1") returns "c9-u1".
        return key + "-" + uid;
    }

    public static ImageQuality getReadQuality(Context context) {
        // Stored as an ordinal, 0 when unset; reordering the ImageQuality constants would change
        // which quality a saved index maps to.
        int index = PrefsUtils.getDefaultPrefs(context).getInt("key_read_quality", 0);
        return ImageQuality.ofIndex(index);
    }

    public static void setReadQuality(Context context, ImageQuality quality) {
        // This ordinal is the number getReadQuality later passes to ImageQuality.ofIndex.
        int index = quality.ordinal();
        PrefsUtils.getDefaultPrefs(context).edit().putInt("key_read_quality", index).apply();
    }

    public static ImageQuality getCacheQuality(Context context) {
        // Cache quality is kept apart from read quality under its own key, also defaulting to
        // index 0.
        int index = PrefsUtils.getDefaultPrefs(context).getInt("key_cache_quality", 0);
        return ImageQuality.ofIndex(index);
    }

    public static void setCacheQuality(Context context, ImageQuality quality) {
        int index = quality.ordinal();
        PrefsUtils.getDefaultPrefs(context).edit().putInt("key_cache_quality", index).apply();
    }

}
