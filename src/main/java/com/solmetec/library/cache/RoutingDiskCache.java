/*
 * Routes Glide disk cache traffic between two caches by inspecting each key. Keys whose private
 * sourceKey is a GlideUrl accepted by ImageLoader2.isForCache have that URL replaced in place with
 * a cleaned one, and are read and written only in primary. Other keys are written to secondary and
 * read from primary first, then secondary. delete and clear act on secondary only.
 */
package com.solmetec.library.cache;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.solmetec.library.util.ImageLoader2;

import java.io.File;
import java.lang.reflect.Field;

/**
 * ================================================
 * 路由磁盘缓存策略
 * ================================================
 */
public final class RoutingDiskCache implements DiskCache {

    private final DiskCache primary;
    private final DiskCache secondary;

    public RoutingDiskCache(DiskCache primary, DiskCache secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Nullable @Override public File get(Key key) {
        File file;
        // Runs before the lookup so that, on a match, primary derives its safe key from the
        // cleaned URL rather than the original.
        if (rewriteSourceKey(key)) {
            file = primary.get(key);
        } else {
            file = primary.get(key);
            if (file == null) {
                file = secondary.get(key);
            }
        }
        return file;
    }

    @Override public void put(Key key, Writer writer) {
        // Each call re-inspects the key and may rewrite it again, so put routes independently of
        // any earlier get.
        if (rewriteSourceKey(key)) {
            primary.put(key, writer);
        } else {
            secondary.put(key, writer);
        }
    }

    @Override public void delete(Key key) {
        secondary.delete(key);
    }

    @Override public void clear() {
        secondary.clear();
    }

    /*
     * 如果 是  : 重写key, 供后面的缓存寻址
     * 如果 不是: 直接返回不进行任何操作
     * */
    private static boolean rewriteSourceKey(Key key) {
        if (key == null) {
            return false;
        }
        Class<?> keyClass = key.getClass();
        try {
            // getDeclaredField looks only at the key's own class, so a sourceKey declared in a
            // superclass is not found and the key counts as not routed.
            Field sourceKeyField = keyClass.getDeclaredField("sourceKey");
            sourceKeyField.setAccessible(true);
            Object sourceKeyValue = sourceKeyField.get(key);
            if (sourceKeyValue != null && (sourceKeyValue instanceof GlideUrl)) {
                String glideUrl = ((GlideUrl)sourceKeyValue).toStringUrl();
                if (ImageLoader2.isForCache(glideUrl)) {
                    //重写key
                    String cleanUrl = ImageLoader2.cleanUrl(glideUrl);
                    GlideUrl keyNew = new GlideUrl(cleanUrl);
                    // Mutates the caller's key object; anything holding it afterwards sees the
                    // cleaned URL.
                    sourceKeyField.set(key, keyNew);
                    return true;
                }
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return false;
    }

}
