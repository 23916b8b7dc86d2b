/*
 * Persists two search-page lists as JSON in the default shared preferences, using Gson: the hot
 * comics list and the keyword history. Each save replaces the whole list stored under its key, and
 * each get parses whatever was saved last.
 */
package com.solmetec.mkz.business.main.search;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.mkz.bean.ComicBean;

import java.util.List;

/**
 * 描述：搜索页面缓存
 */

public final class SearchHistoryCache {

    /**
     * apply() writes to disk asynchronously, but shared preferences update their in-memory copy at
     * once, so a get right after this call sees the new list.
     */
    public static void saveHotComics(Context context, List<ComicBean> comicBeans) {
        PrefsUtils.getDefaultPrefs(context).edit()
                .putString("search_hot_comic", new Gson().toJson(comicBeans))
                .apply();
    }

    /**
     * When nothing has been saved, the default "" reaches Gson, which returns null for an empty
     * document, so callers get null rather than an empty list.
     */
    public static List<ComicBean> getHotComics(Context context) {
        final String json = PrefsUtils.getDefaultPrefs(context).getString("search_hot_comic", "");
        return new Gson().fromJson(json, new TypeToken<List<ComicBean>>() {
        }.getType());
    }

    public static void saveHistory(Context context, List<String> keywords) {
        PrefsUtils.getDefaultPrefs(context).edit()
                .putString("search_history", new Gson().toJson(keywords))
                .apply();
    }

    /**
     * Follows the same rule as getHotComics: with no saved history the result is null.
     */
    public static List<String> getHistory(Context context) {
        final String json = PrefsUtils.getDefaultPrefs(context).getString("search_history", "");
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

}
