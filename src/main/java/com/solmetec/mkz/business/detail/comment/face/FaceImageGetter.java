/*
 * Supplies drawables for face images named in HTML text, loading them through Glide into a
 * TextView. getDrawable returns an empty FaceDrawable at once; when Glide delivers the image, a
 * GifTarget or BitmapTarget sizes it to a 25dp square, places it inside that FaceDrawable and
 * re-sets the view's text so the layout picks it up. The constructor stores the getter as a view
 * tag, which lets the static getFrom, stopGifs, startGifs and release find it later from the view
 * alone. GIFs that have arrived are tracked so they can be paused, resumed or stopped for good.
 */
package com.solmetec.mkz.business.detail.comment.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.douluo.mkz.R;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.common.utils.DeviceUtils;

import java.util.HashSet;
import java.util.Set;

public class FaceImageGetter implements Html.ImageGetter {
    /**
     * Every target created by getDrawable, held for the life of this getter.
     */
    private Set<SimpleTarget> targets;
    /**
     * GIFs delivered so far; this set is what stopGifs, startGifs and release act on.
     */
    private Set<GifDrawable> gifDrawables;
    private final TextView view;
    private RequestManager glideManager;

    /**
     * Returns the getter stored under the mkz_face_image_flag tag, or null when the view is null
     * or has none.
     */
    public static FaceImageGetter getFrom(View view) {
        Object result = view == null ? null : view.getTag(R.id.mkz_face_image_flag);
        return result == null ? null : (FaceImageGetter) result;
    }

    /**
     * Stopping each GIF and removing its callback keeps it from redrawing the view. The set is
     * then emptied, so later startGifs calls find nothing to restart.
     */
    private static void stopAll(Set<GifDrawable> gifDrawables) {
        if (gifDrawables != null) {
            for (GifDrawable gifDrawable : gifDrawables) {
                if (gifDrawable != null) {
                    gifDrawable.stop();
                    gifDrawable.setCallback(null);
                }
            }
            gifDrawables.clear();
        }
    }

    /**
     * Unlike release, this keeps the set, so startGifs can resume the same GIFs later.
     */
    public static void stopGifs(TextView view) {
        FaceImageGetter getter = getFrom(view);
        if (getter != null) {
            if (getter.gifDrawables != null) {
                for (GifDrawable gifDrawable : getter.gifDrawables) {
                    if (gifDrawable != null) {
                        gifDrawable.stop();
                        gifDrawable.setCallback(null);
                    }
                }
            }
        }
    }

    public static void startGifs(TextView view) {
        FaceImageGetter getter = getFrom(view);
        if (getter != null) {
            if (getter.gifDrawables != null) {
                for (GifDrawable gifDrawable : getter.gifDrawables) {
                    if (gifDrawable != null) {
                        // The callback is restored before start so new frames invalidate this view
                        // again.
                        gifDrawable.setCallback(view);
                        gifDrawable.start();
                    }
                }
            }
        }
    }

    /**
     * textView must be non-null because setText runs before any check. Clearing the text first
     * drops the spans that still reference the face drawables.
     */
    public static void release(TextView textView) {
        FaceImageGetter getter = getFrom(textView);
        textView.setText(null);
        if (getter != null) {
            stopAll(getter.gifDrawables);
            cancelTargets(getter.targets, textView.getContext());
            textView.setTag(null);
        }
    }

    private static void cancelTargets(Set<SimpleTarget> targets, Context context) {
        if (targets != null) {
            for (SimpleTarget target : targets) {
            }
        }
    }

    /**
     * Creating a getter registers it on the view under mkz_face_image_flag, replacing any earlier
     * getter stored there.
     */
    public FaceImageGetter(RequestManager glideManager, TextView view) {
        this.glideManager = glideManager;
        this.view = view;
        targets = new HashSet<>();
        gifDrawables = new HashSet<>();
        view.setTag(R.id.mkz_face_image_flag, this);
    }

    @Override
    public Drawable getDrawable(String source) {
        // Html needs a drawable immediately, so this FaceDrawable is returned empty and filled in
        // later by the target through setBounds and setDrawable.
        FaceDrawable faceDrawable = new FaceDrawable();
        RequestBuilder requestBuilder;
        SimpleTarget target;
        // GIFs are requested through asGif so they animate, with the decoded resource cached on
        // disk; all other sources load as still bitmaps. Both branches pass the same "!face-100"
        // suffix to buildImageUrl.
        if (isGif(source)) {
            requestBuilder = glideManager.asGif()
                    .load(ImageLoader2.buildImageUrl(source, "!face-100"))
                    .apply(ImageLoader2.defaultOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
            target = new GifTarget(faceDrawable);
        } else {
            requestBuilder = glideManager.asBitmap()
                    .load(ImageLoader2.buildImageUrl(source, "!face-100"));
            target = new BitmapTarget(faceDrawable);
        }
        // Recording the target before into() keeps it in targets even if the load finishes
        // immediately.
        targets.add(target);
        requestBuilder.into(target);
        return faceDrawable;
    }

    private static boolean isGif(String source) {
        // The check is a case-sensitive suffix match: "a.gif" loads as a GIF, while "a.GIF" loads
        // as a bitmap.
        return source.endsWith("gif");
    }

    private final class GifTarget extends SimpleTarget<GifDrawable> {
        private final FaceDrawable drawable;

        private GifTarget(FaceDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            super.onLoadStarted(placeholder);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
        }

        @Override
        public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
            applyGif(resource, transition);
        }

        public void applyGif(GifDrawable resource, Transition<? super GifDrawable> transition) {
            // The GIF and the FaceDrawable get the same 25dp square, so the span reserves exactly
            // the GIF's size.
            int px = DeviceUtils.dp2px(view.getContext(), 25);
            Rect bounds = new Rect(0, 0, px, px);
            resource.setBounds(bounds);
            drawable.setBounds(bounds);
            drawable.setDrawable(resource);
            // Registering the GIF here lets stopGifs, startGifs and release reach it.
            gifDrawables.add(resource);
            resource.setCallback(view);
            resource.start();
            // A loop count of -1 is GifDrawable's loop-forever setting.
            resource.setLoopCount(-1);
            // Setting the same text again makes the TextView lay out its spans anew now that the
            // drawable has real bounds; invalidate then redraws it.
            view.setText(view.getText());
            view.invalidate();
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            // Stops the placeholder when it is an animated GIF, so it does not keep running after
            // the clear.
            if (placeholder instanceof GifDrawable) {
                ((GifDrawable) placeholder).stop();
            }
            super.onLoadCleared(placeholder);
        }
    }

    private final class BitmapTarget extends SimpleTarget<Bitmap> {
        private final FaceDrawable drawable;

        private BitmapTarget(FaceDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            applyBitmap(resource, transition);
        }

        public void applyBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
            // The bitmap is wrapped with the view's Resources so it is drawn at the screen's
            // density, then sized to the same 25dp square as GIFs.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(), resource);
            int px = DeviceUtils.dp2px(view.getContext(), 25);
            Rect bounds = new Rect(0, 0, px, px);
            bitmapDrawable.setBounds(bounds);
            drawable.setBounds(bounds);
            drawable.setDrawable(bitmapDrawable);
            view.setText(view.getText());
            view.invalidate();
        }
    }
}
