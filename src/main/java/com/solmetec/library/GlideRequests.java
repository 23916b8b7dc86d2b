/*
 * Extends Glide's RequestManager so that the requests it starts are typed GlideRequest and the
 * options it stores are GlideRequestOptions. asType builds a GlideRequest directly from the
 * inherited glide field and this manager, while the other as*, load and download helpers call the
 * superclass method and cast its result. Each overridden RequestManager method forwards to one of
 * these helpers, and setRequestOptions wraps any plain options before it stores them.
 */
package com.solmetec.library;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        super(glide, lifecycle, treeNode);
    }

    public <ResourceType> GlideRequest<ResourceType> asType(Class<ResourceType> resourceClass) {
        // This is the only place here that constructs a GlideRequest. The casts in the other
        // helpers succeed only if the superclass builds its requests through a method overridden
        // here; otherwise they throw ClassCastException.
        return new GlideRequest<>(glide, this, resourceClass);
    }

    public GlideRequest<Bitmap> asBitmapRequest() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    public GlideRequest<GifDrawable> asGifRequest() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    public GlideRequest<Drawable> asDrawableRequest() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    public GlideRequest<Drawable> loadObject(Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }
    public GlideRequest<File> downloadOnlyRequest(){
        return (GlideRequest<File>) super.downloadOnly();
    }

    public GlideRequest<File> downloadObject(Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    public GlideRequest<File> asFileRequest() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Plain options are wrapped so that the stored options are always GlideRequestOptions.
        if (toSet instanceof GlideRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            // A fresh GlideRequestOptions receives toSet's settings through withOptions, so a
            // plain RequestOptions with centerCrop is stored as a GlideRequestOptions with the
            // same centerCrop; toSet itself is not stored.
            super.setRequestOptions(new GlideRequestOptions().withOptions(toSet));
        }
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        // The raw Class reaches the generic asType unchecked, so the returned request's type
        // parameter follows whatever class the caller passed.
        return asType(resourceClass);
    }

    @Override
    public RequestBuilder asBitmap() {
        return asBitmapRequest();
    }

    @Override
    public RequestBuilder asGif() {
        return asGifRequest();
    }

    @Override
    public RequestBuilder asDrawable(){
        return asDrawableRequest();
    }

    @Override
    public RequestBuilder load(Object resourceId) {
        return loadObject(resourceId);
    }

    @Override
    public RequestBuilder asFile(){
        return asFileRequest();
    }

    @Override
    public RequestBuilder downloadOnly(){
        return downloadOnlyRequest();
    }

    @Override
    public RequestBuilder download(Object model){
        return downloadObject(model);
    }
}
