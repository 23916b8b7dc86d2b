package com.solmetec.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads images into ImageViews with Glide. Image URLs take a style suffix ("!cover-200-x" ...)
 * that has the image server deliver a resized copy.
 */
public final class ImageLoader2 {

    /**
     * Quality of the comic page images: the style suffix of the page URLs.
     */
    public enum ImageQuality {
        FLUENT("流畅", "!page-800-x"), SD("标清", "!page-1000-x"), HD("高清", "!page-1200-x");

        private final String label;
        private final String suffix;

        ImageQuality(String label, String suffix) {
            this.label = label;
            this.suffix = suffix;
        }

        /**
         * The quality stored under the given ordinal; FLUENT for an unknown one.
         */
        public static ImageQuality ofIndex(int index) {
            return index >= 0 && index < values().length ? values()[index] : FLUENT;
        }

        public String getLabel() {
            return label;
        }

        /**
         * The URL suffix (as stored with cached chapters).
         */
        public String getValue() {
            return suffix;
        }

        /**
         * The URL suffix (as stamped on the loaded pages).
         */
        public String getName() {
            return suffix;
        }

        /**
         * The URL suffix (as reported to statistics).
         */
        public String getUrl() {
            return suffix;
        }
    }

    private static final Pattern SIZE_PATTERN = Pattern.compile("(\\d+)[xX](\\d+)");

    /**
     * Puts the style suffix on an image URL in place of any it has; empty URLs and suffixes leave
     * the URL as it is.
     */
    public static String buildImageUrl(String url, String suffix) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(suffix)) {
            return url;
        }
        int mark = url.lastIndexOf('!');
        if (mark > url.lastIndexOf('/')) {
            url = url.substring(0, mark);
        }
        return url + suffix;
    }

    /**
     * Width and height written in the page image's file name ("..._800x1200.jpg"), or {0, 0}.
     */
    public static int[] parseSize(String url) {
        int[] size = new int[2];
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = SIZE_PATTERN.matcher(url.substring(url.lastIndexOf('/') + 1));
            if (matcher.find()) {
                size[0] = Integer.parseInt(matcher.group(1));
                size[1] = Integer.parseInt(matcher.group(2));
            }
        }
        return size;
    }

    /**
     * Whether the URL is a comic page, which the disk cache keeps in its primary (offline) tier.
     */
    public static boolean isForCache(String url) {
        return url != null && url.contains("!page-");
    }

    /**
     * The URL without its query, so that the same page signed differently has one cache key.
     */
    public static String cleanUrl(String url) {
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    public static RequestOptions defaultOptions() {
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public static void loadImage(Context context, String url, ImageView iv) {
        Glide.with(context).load(url).apply(defaultOptions()).into(iv);
    }

    public static void loadImageWithHolder(Context context, String url, int holderResId, ImageView iv) {
        loadImageWithError(context, url, iv, holderResId, holderResId);
    }

    public static void loadImageWithError(Context context, String url, ImageView iv, int holderResId, int errorResId) {
        Glide.with(context).load(url).apply(defaultOptions().placeholder(holderResId).error(errorResId)).into(iv);
    }

    /**
     * Loads the image at size x size pixels, cropped to fill.
     */
    public static void loadImageSized(Context context, String url, ImageView iv, int size) {
        Glide.with(context).load(url).apply(defaultOptions().override(size).centerCrop()).into(iv);
    }

    /**
     * Loads the styled image at the view's size: cropped to fill it, or whole inside it when
     * fitInside.
     */
    public static void loadRecommendImage(Context context, String url, int holderResId, ImageView iv,
                                          int width, int height, boolean fitInside, String suffix) {
        RequestOptions options = defaultOptions().placeholder(holderResId).override(width, height);
        Glide.with(context).load(buildImageUrl(url, suffix))
                .apply(fitInside ? options.centerInside() : options.centerCrop()).into(iv);
    }

    /**
     * Like loadRecommendImage, for the large background image of a card.
     */
    public static void loadRecommendBg(Context context, String url, int holderResId, ImageView iv,
                                       int width, int height, boolean fitInside, String suffix) {
        loadRecommendImage(context, url, holderResId, iv, width, height, fitInside, suffix);
    }

    /**
     * Shows the bitmap cut to a circle (a new avatar).
     */
    public static void setCircleBitmap(Context context, ImageView iv, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCircular(true);
        iv.setImageDrawable(drawable);
    }
}
