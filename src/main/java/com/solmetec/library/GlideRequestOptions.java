/*
 * Gives Glide's RequestOptions a final subclass whose setters return GlideRequestOptions, so
 * option chains keep the subclass type without casts at the call site. Each with* or without*
 * method calls the matching superclass setter and casts its result. Each overridden RequestOptions
 * method forwards to one of those, so callers that use the base type reach the same logic.
 * GlideRequests depends on this type: it stores request options only as GlideRequestOptions and
 * wraps plain ones through withOptions.
 */
package com.solmetec.library;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every cast below assumes the superclass setter returned an instance of this class; if it
 * returned any other RequestOptions, the cast would throw ClassCastException.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @CheckResult
    public final GlideRequestOptions withSizeMultiplier(float sizeMultiplier) {
        // This calls super.sizeMultiplier because sizeMultiplier is overridden below to call this
        // method. Every setter here has the same pairing, and removing super from any of them
        // would recurse until StackOverflowError.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    public final GlideRequestOptions withUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    public final GlideRequestOptions withOnlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @CheckResult
    public final GlideRequestOptions withDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    public final GlideRequestOptions withPriority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @CheckResult
    public final GlideRequestOptions withPlaceholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @CheckResult
    public final GlideRequestOptions withPlaceholderId(int resourceId) {
        // Takes an int resource id and reaches the superclass's int overload of placeholder; the
        // Drawable form is withPlaceholder, and fallback and error are split the same way.
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @CheckResult
    public final GlideRequestOptions withFallback(Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    @CheckResult
    public final GlideRequestOptions withFallbackId(int resourceId) {
        return (GlideRequestOptions) super.fallback(resourceId);
    }

    @CheckResult
    public final GlideRequestOptions withError(Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    @CheckResult
    public final GlideRequestOptions withErrorId(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @CheckResult
    public final GlideRequestOptions withTheme(Resources.Theme theme) {
        return (GlideRequestOptions) super.theme(theme);
    }

    @CheckResult
    public final GlideRequestOptions withSkipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @CheckResult
    public final GlideRequestOptions withOverrideSize(int width, int height) {
        // Width and height are passed as given to the two-argument override; the single-argument
        // withOverride below reaches the one-argument overload instead.
        return (GlideRequestOptions) super.override(width, height);
    }

    @CheckResult
    public final GlideRequestOptions withOverride(int size) {
        return (GlideRequestOptions) super.override(size);
    }

    @CheckResult
    public final GlideRequestOptions withSignature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @CheckResult
    public final GlideRequestOptions copy() {
        // Like the setters, this depends on super.clone returning this class. The overridden
        // clone() forwards here, so calling clone() in this method instead would loop.
        return (GlideRequestOptions) super.clone();
    }

    @CheckResult
    public final <T> GlideRequestOptions withOption(Option<T> option, T value) {
        // T ties the value to the option's type, so withOption(anIntegerOption, "text") fails to
        // compile; the raw set override below drops that check.
        return (GlideRequestOptions) super.set(option, value);
    }

    @CheckResult
    public final GlideRequestOptions withDecoder(Class<?> decodeClass) {
        return (GlideRequestOptions) super.decode(decodeClass);
    }

    @CheckResult
    public final GlideRequestOptions withEncodeFormat(Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    @CheckResult
    public final GlideRequestOptions withEncodeQuality(int quality) {
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    @CheckResult
    public final GlideRequestOptions withFrame(long frameTimeMicros) {
        return (GlideRequestOptions) super.frame(frameTimeMicros);
    }

    @CheckResult
    public final GlideRequestOptions withFormat(DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    @CheckResult
    public final GlideRequestOptions withoutHardwareConfig() {
        // The without* names map to the superclass's disallow and dont methods:
        // disallowHardwareConfig, dontTransform and dontAnimate.
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @CheckResult
    public final GlideRequestOptions withDownsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    public final GlideRequestOptions withTimeout(int timeout) {
        return (GlideRequestOptions) super.timeout(timeout);
    }

    @CheckResult
    public final GlideRequestOptions withOptionalCenterCrop() {
        // Each optional variant calls the optional* superclass method, and each plain variant
        // calls its non-optional counterpart, so withCenterCrop and withOptionalCenterCrop reach
        // different superclass methods.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @CheckResult
    public final GlideRequestOptions withCenterCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @CheckResult
    public final GlideRequestOptions withOptionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @CheckResult
    public final GlideRequestOptions withFitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @CheckResult
    public final GlideRequestOptions withOptionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @CheckResult
    public final GlideRequestOptions withCenterInside() {
        return (GlideRequestOptions) super.centerInside();

    }

    @CheckResult
    public final GlideRequestOptions withOptionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @CheckResult
    public final GlideRequestOptions withCircleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @CheckResult
    public final GlideRequestOptions withTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @CheckResult
    @SafeVarargs
    public final GlideRequestOptions withTransforms(Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.transforms(transformations);
    }

    @CheckResult
    public final GlideRequestOptions withOptionalTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }


    @CheckResult
    public final <T> GlideRequestOptions withOptionalTransform(Class<T> resourceClass,
                                                               Transformation<T> transformation) {
        // The two-argument forms bind the transformation to resourceClass through T, so a
        // Transformation<Bitmap> must come with Bitmap.class. The one-argument forms fix the type
        // to Bitmap.
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @CheckResult
    public final <T> GlideRequestOptions withTransform(Class<T> resourceClass, Transformation<T> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    @CheckResult
    public final GlideRequestOptions withoutTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    @CheckResult
    public final GlideRequestOptions withoutAnimation() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @CheckResult
    public final GlideRequestOptions withOptions(RequestOptions options) {
        // GlideRequests uses this path to turn a plain RequestOptions into this class: a fresh
        // instance receives the other options' settings through super.apply.
        return (GlideRequestOptions) super.apply(options);
    }

    public final GlideRequestOptions locked() {
        return (GlideRequestOptions) super.lock();
    }

    public final GlideRequestOptions withAutoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    /**
     * From here on, the overrides declare the base RequestOptions return type but forward to the
     * with* methods, so the object returned is the GlideRequestOptions those methods produce.
     */
    @Override
    @CheckResult
    public RequestOptions apply(RequestOptions options) {
        return withOptions(options);
    }

    @Override
    public RequestOptions autoClone() {
        return withAutoClone();
    }

    @Override
    @CheckResult
    public RequestOptions centerCrop() {
        return withCenterCrop();
    }

    @Override
    @CheckResult
    public RequestOptions centerInside() {
        return withCenterInside();
    }

    @Override
    @CheckResult
    public RequestOptions circleCrop() {
        return withCircleCrop();
    }

    @Override
    @CheckResult
    public RequestOptions clone() {
        return copy();
    }

    @Override
    @CheckResult
    public RequestOptions decode(Class decodeClass) {
        // The raw Class parameter is passed to the generic withDecoder as an unchecked conversion,
        // and the value is passed unchanged.
        return withDecoder(decodeClass);
    }

    @Override
    @CheckResult
    public RequestOptions disallowHardwareConfig() {
        return withoutHardwareConfig();
    }

    @Override
    @CheckResult
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    public RequestOptions dontAnimate() {
        return withoutAnimation();
    }

    @Override
    @CheckResult
    public RequestOptions dontTransform() {
        return withoutTransform();
    }

    @Override
    @CheckResult
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return withDownsample(strategy);
    }

    @Override
    @CheckResult
    public RequestOptions encodeFormat(Bitmap.CompressFormat format) {
        return withEncodeFormat(format);
    }

    @Override
    @CheckResult
    public RequestOptions encodeQuality(int quality) {
        return withEncodeQuality(quality);
    }

    @Override
    @CheckResult
    public RequestOptions error(int resourceId) {
        // Overloads split by parameter type: error(int) goes to withErrorId and error(Drawable) to
        // withError, and placeholder and fallback follow the same pattern.
        return withErrorId(resourceId);
    }

    @Override
    @CheckResult
    public RequestOptions error(Drawable drawable) {
        return withError(drawable);
    }

    @Override
    @CheckResult
    public RequestOptions fallback(int resourceId) {
        return withFallbackId(resourceId);
    }

    @Override
    @CheckResult
    public RequestOptions fallback(Drawable drawable) {
        return withFallback(drawable);
    }

    @Override
    @CheckResult
    public RequestOptions fitCenter() {
        return withFitCenter();
    }

    @Override
    @CheckResult
    public RequestOptions format(DecodeFormat format) {
        return withFormat(format);
    }

    @Override
    @CheckResult
    public RequestOptions frame(long frameTimeMicros) {
        return withFrame(frameTimeMicros);
    }

    @Override
    public RequestOptions lock() {
        // lock goes through locked, and autoClone through withAutoClone, so both return through
        // the same casts as the setters.
        return locked();
    }

    @Override
    @CheckResult
    public RequestOptions onlyRetrieveFromCache(boolean flag) {
        return withOnlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    public RequestOptions optionalCenterCrop() {
        return withOptionalCenterCrop();
    }

    @Override
    @CheckResult
    public RequestOptions optionalCenterInside() {
        return withOptionalCenterInside();
    }

    @Override
    @CheckResult
    public RequestOptions optionalCircleCrop() {
        return withOptionalCircleCrop();
    }

    @Override
    @CheckResult
    public RequestOptions optionalFitCenter() {
        return withOptionalFitCenter();
    }

    @Override
    @CheckResult
    public RequestOptions optionalTransform(Transformation transformation) {
        return withOptionalTransform(transformation);
    }

    @Override
    @CheckResult
    public RequestOptions optionalTransform(Class resourceClass, Transformation transformation) {
        // The raw resourceClass and transformation are matched to T without a check, so a
        // mismatched pair such as String.class with a Transformation<Bitmap> compiles here but not
        // in a direct withOptionalTransform call.
        return withOptionalTransform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    public RequestOptions override(int size) {
        return withOverride(size);
    }

    @Override
    @CheckResult
    public RequestOptions override(int width, int height) {
        // Here the superclass and subclass names differ: override(size) maps to withOverride and
        // override(width, height) to withOverrideSize, so match them by parameter list when
        // editing.
        return withOverrideSize(width, height);
    }

    @Override
    @CheckResult
    public RequestOptions placeholder(int resourceId) {
        return withPlaceholderId(resourceId);
    }

    @Override
    @CheckResult
    public RequestOptions placeholder(Drawable drawable) {
        return withPlaceholder(drawable);
    }

    @Override
    @CheckResult
    public RequestOptions priority(Priority priority) {
        return withPriority(priority);
    }

    @Override
    @CheckResult
    public RequestOptions set(Option option, Object value) {
        // The raw Option and Object are passed to the generic withOption unchecked, so any value
        // reaches super.set from this entry point.
        return withOption(option, value);
    }

    @Override
    @CheckResult
    public RequestOptions signature(Key signature) {
        return withSignature(signature);
    }

    @Override
    @CheckResult
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    public RequestOptions skipMemoryCache(boolean skip) {
        return withSkipMemoryCache(skip);
    }

    @Override
    @CheckResult
    public RequestOptions theme(Resources.Theme theme) {
        return withTheme(theme);
    }

    @Override
    @CheckResult
    public RequestOptions timeout(int timeout) {
        return withTimeout(timeout);
    }

    @Override
    @CheckResult
    public RequestOptions transform(Transformation transformation) {
        return withTransform(transformation);
    }

    @Override
    @CheckResult
    public RequestOptions transform(Class resourceClass, Transformation transformation) {
        return withTransform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    public RequestOptions transforms(Transformation... transformations) {
        // The varargs array is handed on as it is; a call with no arguments passes a zero-length
        // array to withTransforms, which forwards it to super.transforms.
        return withTransforms(transformations);
    }

    @Override
    @CheckResult
    public RequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        // The flag is passed as given, true or false, through withUnlimitedSourceGeneratorsPool to
        // the superclass.
        return withUnlimitedSourceGeneratorsPool(flag);
    }
}
