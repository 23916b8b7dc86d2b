package com.solmetec.mkz.business.category;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's category tabs, kept as a JSON list of CategoryTabBean (preferences "category").
 */
public final class CategoryPrefs {

    private static final String PREFS_NAME = "category";
    private static final String KEY_TABS = "key_category_tabs";

    private CategoryPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved tab list, or null when none is saved.
     */
    public static String getTabsJson(Context context) {
        return prefs(context).getString(KEY_TABS, null);
    }

    public static void saveTabsJson(Context context, String json) {
        prefs(context).edit().putString(KEY_TABS, json).apply();
    }

    public static void clearTabs(Context context) {
        prefs(context).edit().remove(KEY_TABS).apply();
    }
}
