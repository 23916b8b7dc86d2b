package com.solmetec.mkz.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 站内表情
 * <p>
 * A face sits in a comment's text as its key, {@code [face_<id>]}. The faces (id, title, image)
 * come from the server's face config, kept in the preferences "face" for the next start.
 */
public final class FaceUtils {

    private static final String PREFS_NAME = "face";
    private static final String KEY_CONFIG = "face_config";
    private static final Pattern FACE_KEY = Pattern.compile("\\[face_(\\w+)\\]");

    private static volatile Map<String, Face> faces = Collections.emptyMap();

    private FaceUtils() {
    }

    /**
     * Loads the faces kept from the last config, then asks the server for the current config and
     * keeps that.
     */
    public static void loadLocalFaces(Context context) {
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_CONFIG, null);
        if (json != null) {
            setFaces(new Gson().fromJson(json, FaceResult.class));
        }
        RetrofitApiClient.getInstance(context.getApplicationContext()).getFaceConfig()
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<FaceResult>() {
                    @Override
                    public void call(FaceResult result) {
                        setFaces(result);
                        prefs.edit().putString(KEY_CONFIG, new Gson().toJson(result)).apply();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // the faces kept from the last config stay in use
                    }
                });
    }

    private static void setFaces(FaceResult result) {
        Map<String, Face> map = new LinkedHashMap<>();
        if (result != null && result.list != null) {
            for (Face face : result.list) {
                map.put(face.id, face);
            }
        }
        faces = map;
    }

    /**
     * The faces known, in the config's order.
     */
    public static List<Face> getFaces() {
        return new ArrayList<>(faces.values());
    }

    public static String getFaceKey(Face face) {
        return "[face_" + face.id + "]";
    }

    /**
     * The comment text as HTML for Html.fromHtml: each known face key becomes an image of the
     * face, the rest is escaped text with its line breaks kept.
     */
    public static String replaceFaceKeysWithImages(String content) {
        if (content == null) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        Matcher matcher = FACE_KEY.matcher(content);
        int start = 0;
        while (matcher.find()) {
            Face face = faces.get(matcher.group(1));
            if (face != null) {
                html.append(escape(content.substring(start, matcher.start())));
                html.append("<img src=\"").append(TextUtils.htmlEncode(face.image)).append("\"/>");
                start = matcher.end();
            }
        }
        html.append(escape(content.substring(start)));
        return html.toString();
    }

    /**
     * The text with each known face key written as the face's title in brackets, e.g. "[smile]".
     */
    public static String replaceFaceIdsWithTitles(String content) {
        if (content == null) {
            return null;
        }
        StringBuffer text = new StringBuffer();
        Matcher matcher = FACE_KEY.matcher(content);
        while (matcher.find()) {
            Face face = faces.get(matcher.group(1));
            String replacement = face == null ? matcher.group() : "[" + face.title + "]";
            matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(text);
        return text.toString();
    }

    private static String escape(String text) {
        return TextUtils.htmlEncode(text).replace("\n", "<br/>");
    }

    /**
     * 站内表情配置 (MkzApi.getFaceConfig, base host config/face/)
     */
    public static class FaceResult {
        List<Face> list;
    }

    public static class Face {
        String id;
        String title;
        /** URL of the face image. */
        String image;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }
    }
}
