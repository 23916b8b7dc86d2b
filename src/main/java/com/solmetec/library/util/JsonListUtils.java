package com.solmetec.library.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * List <-> JSON array (Gson)
 */
public final class JsonListUtils {

    private static final Gson gson = new Gson();

    public static <T> List<T> parseList(Class<T> type, String json) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    public static String toJson(List<?> list) {
        return gson.toJson(list);
    }
}
