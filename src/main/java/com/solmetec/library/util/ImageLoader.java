/*
 * Wraps Glide loads into an ImageView. display forwards a URL to applyImage, which drops the
 * request when the view, the model or the hosting Activity is unusable. Otherwise it fills in
 * placeholder, error and shape options and starts the load with an optional listener. The shape
 * transformation is picked from the view's scale type, so the image is first fitted or cropped the
 * way the view would show it, then cut to a circle or rounded rectangle.
 */
package com.solmetec.library.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.MainThread;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * ================================================
 * {@link ImageView} 加载方法封装
 * ================================================
 */
public class ImageLoader {

    private static void applyImage(ImageView iv, Object model, RequestOptions options, int placeholderResId,
            int errorResId, RequestListener listener, boolean isCircle, int round) {
        // getActivity may return null for a non-Activity context, and isActivityDestroyed treats
        // null as not destroyed, so such views still load.
        if (iv == null || model == null || isActivityDestroyed(getActivity(iv.getContext()))) {
            return;
        }
        if (options == null) {
            options = new RequestOptions();
        }
        // Resource ids of 0 or below mean none, so callers pass 0 to skip a placeholder or error
        // drawable.
        if (placeholderResId > 0) {
            options.placeholder(placeholderResId);
        }
        if (errorResId > 0) {
            options.error(errorResId);
        }
        // A circle wins over rounding; round is used only when isCircle is false and round is
        // positive.
        if (isCircle) {
            options.transform(getCropTransformation(iv));
        } else if (round > 0) {
            options.transform(getRoundedTransformation(iv, round));
        }
        RequestBuilder<Drawable> builder = Glide.with(iv.getContext())
                .load(model)
                .apply(options);
        if (listener != null) {
            builder.listener(listener);
        }
        builder.into(iv);
    }

    /**
     * Walks the base contexts of ContextWrapper chains, e.g. a themed wrapper around an Activity,
     * until it reaches an Activity or a context that is neither.
     */
    private static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity)context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper)context).getBaseContext());
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed exists only from API 17, so older devices always report not destroyed.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (null != activity) && activity.isDestroyed();
    }

    private static MultiTransformation getCropTransformation(ImageView iv) {
        MultiTransformation transformation;
        // FIT_* scale types fit the image inside before the circle crop; all others, including
        // MATRIX, center-crop first.
        switch (iv.getScaleType()) {
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY:
                transformation = new MultiTransformation(new FitCenter(), new CircleCrop());
                break;
            case CENTER:
            case CENTER_CROP:
            case CENTER_INSIDE:
            case MATRIX:
            default:
                transformation = new MultiTransformation(new CenterCrop(), new CircleCrop());
        }
        return transformation;
    }

    private static MultiTransformation getRoundedTransformation(ImageView iv, int round) {
        MultiTransformation transformation;
        switch (iv.getScaleType()) {
            // Unlike the circle case, CENTER_INSIDE gets its own CenterInside step before
            // rounding.
            case CENTER_INSIDE:
                transformation = new MultiTransformation(new CenterInside(), new RoundedCorners(round));
                break;
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY:
                transformation = new MultiTransformation(new FitCenter(), new RoundedCorners(round));
                break;
            case CENTER:
            case CENTER_CROP:
            case MATRIX:
            default:
                transformation = new MultiTransformation(new CenterCrop(), new RoundedCorners(round));
        }
        return transformation;
    }

    @MainThread
    public static void display(ImageView iv, String url, int placeholder, int error, RequestListener listener, int round) {
        // Passes null options so a fresh RequestOptions is built per call, and never requests a
        // circle.
        applyImage(iv, url, null, placeholder, error, listener, false, round);
    }

}
