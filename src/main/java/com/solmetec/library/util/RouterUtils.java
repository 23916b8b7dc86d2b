/*
 * Opens in-app links by turning a URI into an ACTION_VIEW intent in the default category and
 * starting it from an Activity. UriIntentBuilder starts either from a path under a fixed scheme
 * and authority or from an existing Uri, then appends query parameters, and build sets the
 * finished URI on the intent. openUri ignores ActivityNotFoundException, so a URI that no activity
 * matches does nothing.
 */
package com.solmetec.library.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Scheme 工具类
 */
public final class RouterUtils {

    /**
     * 唤起App内部Schema
     *
     * @param activity 唤起uri的Activity
     * @param uri      打开的uri
     */
    public static void openUri(Activity activity, String uri) {
        try {
            activity.startActivity(
                    new UriIntentBuilder(Uri.parse(uri)).build());
        } catch (ActivityNotFoundException e) {
            // ignore exception about non exist activity
        }
    }

    /***
     * Scheme UriBuilder
     */
    public static class UriIntentBuilder {

        private Uri.Builder uriBuilder;

        private Intent intent;

        public UriIntentBuilder(String path) {
            uriBuilder = new Uri.Builder();
            uriBuilder.scheme("xmtj");
            uriBuilder.authority("mkz");
            // The path is appended as already encoded, so the caller must escape any reserved
            // characters.
            uriBuilder.appendEncodedPath(path);
            intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_VIEW);
        }

        public UriIntentBuilder(Uri uri) {
            intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_VIEW);
            uriBuilder = uri.buildUpon();
        }

        public UriIntentBuilder addParam(String key, Object value) {
            // String.valueOf turns a null value into the text "null".
            uriBuilder.appendQueryParameter(key, String.valueOf(value));
            return this;
        }

        public Intent build() {
            return intent.setData(uriBuilder.build());
        }
    }
}
