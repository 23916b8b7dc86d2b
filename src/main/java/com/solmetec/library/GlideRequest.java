/*
 * Wraps Glide's RequestBuilder so that every chaining call hands back a GlideRequest with its type
 * parameter kept, not a plain RequestBuilder. Each public with*, load* and copy method calls the
 * matching superclass method and casts the result. Each overridden base method forwards to one of
 * those, so code that holds the object as a RequestBuilder still reaches the same superclass
 * logic. Both constructors are package-private: one starts a request from Glide and a
 * RequestManager, and the other derives a request from an existing builder, as the download-only
 * path does.
 */
package com.solmetec.library;

import android.net.Uri;
import android.support.annotation.CheckResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Every cast in this class assumes the superclass method returned an instance of this class; if it
 * returned some other RequestBuilder, the cast throws ClassCastException at the call site.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private: only code in com.solmetec.library can construct these, as GlideRequests does.
     */
    GlideRequest(Class<TranscodeType> transcodeClass,
                 RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * GlideRequests.asType uses this to start a fresh request for the given transcode class.
     */
    GlideRequest(Glide glide, RequestManager requestManager,
                 Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @CheckResult
    protected GlideRequest<File> createDownloadOnlyRequest() {
        // Derives a new File-typed request from this builder and then applies the
        // DOWNLOAD_ONLY_OPTIONS constant inherited from RequestBuilder, so a
        // GlideRequest<Drawable> yields a GlideRequest<File>.
        return new GlideRequest<>(File.class, this).withOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    public GlideRequest<TranscodeType> withOptions(RequestOptions options) {
        // This must call super.apply, not apply: apply is overridden below to call this method, so
        // dropping super would recurse until StackOverflowError. Every with* and load* method here
        // has the same pairing.
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    public GlideRequest<TranscodeType> withTransition(
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>)
                super.transition(transitionOptions);
    }

    public GlideRequest<TranscodeType> withListener(
            RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> withThumbnail(
            RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    public GlideRequest<TranscodeType> withThumbnailMultiplier(float multiplier) {
        return (GlideRequest<TranscodeType>) super.thumbnail(multiplier);
    }

    public GlideRequest<TranscodeType> loadObject(Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    public GlideRequest<TranscodeType> loadString(String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    public GlideRequest<TranscodeType> loadUri(Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    public GlideRequest<TranscodeType> loadFile(File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    public GlideRequest<TranscodeType> loadInteger(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    /**
     * The warning is suppressed because this calls the deprecated load(URL), and the method is
     * itself deprecated to match its override below.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public GlideRequest<TranscodeType> loadUrl(URL url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    public GlideRequest<TranscodeType> loadBytes(byte[] model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @CheckResult
    public GlideRequest<TranscodeType> copy() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public RequestBuilder apply(RequestOptions options) {
        return withOptions(options);
    }

    @Override
    @CheckResult
    public RequestBuilder clone() {
        return copy();
    }

    @Override
    @CheckResult
    protected RequestBuilder getDownloadOnlyRequest() {
        return createDownloadOnlyRequest();
    }

    @Override
    public RequestBuilder listener(RequestListener<TranscodeType> listener) {
        return withListener(listener);
    }

    @Override
    public RequestBuilder load(Object model) {
        return loadObject(model);
    }

    @Override
    public RequestBuilder load(String model) {
        return loadString(model);
    }

    @Override
    public RequestBuilder load(Uri model) {
        return loadUri(model);
    }

    @Override
    public RequestBuilder load(File model) {
        return loadFile(model);
    }

    @Override
    public RequestBuilder load(Integer model) {
        return loadInteger(model);
    }

    @Deprecated
    @Override
    public RequestBuilder load(URL model) {
        return loadUrl(model);
    }

    @Override
    public RequestBuilder load(byte[] model) {
        return loadBytes(model);
    }

    @Override
    public RequestBuilder thumbnail(float sizeMultiplier) {
        return withThumbnailMultiplier(sizeMultiplier);
    }

    @Override
    public RequestBuilder thumbnail(RequestBuilder<TranscodeType> thumbRequest) {
        return withThumbnail(thumbRequest);
    }

    @Override
    public RequestBuilder transition(TransitionOptions<?, ? super TranscodeType> options) {
        return withTransition(options);
    }
}
