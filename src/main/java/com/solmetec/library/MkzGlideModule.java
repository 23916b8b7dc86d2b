package com.solmetec.library;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;
import com.solmetec.library.cache.CompositeDiskCacheFactory;

/**
 * The app's Glide setup: images are cached on disk in the two tiers of CompositeDiskCacheFactory.
 * Glide finds it through com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
public final class MkzGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(CompositeDiskCacheFactory.create(context));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
