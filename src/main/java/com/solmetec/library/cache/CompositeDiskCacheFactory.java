/*
 * Builds a Glide disk cache that spans two directories. create sizes an external-storage cache and
 * an internal files-directory cache from the device's total storage, and wraps each in a
 * DirectoryDiskCacheFactory. build combines the two resulting LruDiskCache instances in a
 * RoutingDiskCache, with the internal one as primary. Each inner factory hands out a shared
 * per-type instance, so repeated build calls return caches over the same directories instead of
 * new ones.
 */
package com.solmetec.library.cache;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

/**
 * ================================================
 * 混合磁盘缓存
 * ================================================
 */
public class CompositeDiskCacheFactory extends DiskLruCacheFactory {

    private final DiskLruCacheFactory externalFactory;
    private DiskLruCacheFactory internalFactory;

    public CompositeDiskCacheFactory(DiskLruCacheFactory externalFactory, DiskLruCacheFactory internalFactory) {
        super("", 0);
        this.externalFactory = externalFactory;
        this.internalFactory = internalFactory;
    }

    public static CompositeDiskCacheFactory create(Context context) {
        // Type 1 selects the external cache's shared LruDiskCache slot; the internal one below
        // uses 2, so the two never share an instance.
        DirectoryDiskCacheFactory external = new DirectoryDiskCacheFactory(
                1,
                StorageDirs.getMkzhanDir(context),
                getExternalCacheSize(context));
        DirectoryDiskCacheFactory internal = new DirectoryDiskCacheFactory(
                2,
                StorageDirs.getCacheDir(context),
                getInternalCacheSize(context));
        return new CompositeDiskCacheFactory(external, internal);
    }

    /**
     * Picks the external cache limit from total storage in three tiers; e.g. 32000 MiB total fails
     * the 64000 check, passes 16000 and gets 500 MiB, while anything under 16000 MiB, including
     * zero, gets 250 MiB.
     */
    private static long getExternalCacheSize(Context context) {
        long totalSpace = StorageDirs.getTotalSpace2(context);
        if (totalSpace >= 1024L * 1024L * 64000L) {           // 64000M+
            return 1024L * 1024L * 1000L;                     //  1000M
        } else if (totalSpace >= 1024L * 1024L * 16000L) {    // 16000M+
            return 1024L * 1024L * 500L;                      //   500M
        } else {                                              //     0M+
            return 1024L * 1024L * 250L;                      //   250M
        }
    }

    /**
     * Same tiering for the internal cache with five steps; a device reporting 64000 MiB total
     * fails the 100000 check, passes 52000 and gets 16000 MiB.
     */
    public static long getInternalCacheSize(Context context) {
        long totalSpace = StorageDirs.getTotalSpace2(context);
        if (totalSpace >= 1024L * 1024L * 100000L) {          // 100000M+
            return 1024L * 1024L * 32000L;                    //  32000M
        } else if (totalSpace >= 1024L * 1024L * 52000L) {    //  52000M+
            return 1024L * 1024L * 16000L;                    //  16000M
        } else if (totalSpace >= 1024L * 1024L * 25000L) {    //  25000M+
            return 1024L * 1024L * 8000L;                     //   8000M
        } else if (totalSpace >= 1024L * 1024L * 10000L) {    //  10000M+
            return 1024L * 1024L * 4000L;                     //   4000M
        } else {                                              //      0M+
            return 1024L * 1024L * 2000L;                     //   2000M
        }
    }

    /**
     * Internal goes first as the routing primary and external as secondary; RoutingDiskCache
     * decides which keys reach which.
     */
    @Override public DiskCache build() {
        DiskCache interna = internalFactory.build();
        DiskCache exter = externalFactory.build();
        return new RoutingDiskCache(interna, exter);
    }

    /**
     * Builds through LruDiskCache's per-type registry instead of creating a new cache, so the
     * first directory and size registered for a type stay in effect and later values for that type
     * are ignored.
     */
    private static class DirectoryDiskCacheFactory extends DiskLruCacheFactory {
        private final int type;
        private final File directory;
        private final long diskSize;

        public DirectoryDiskCacheFactory(int type, File directory, long diskSize) {
            // The getter only satisfies the superclass constructor; build below reads the
            // directory field directly.
            super(new CacheDirectoryGetter() {
                @Override
                public File getCacheDirectory() {
                    return directory;
                }
            }, 0);
            this.type = type;
            this.directory = directory;
            this.diskSize = diskSize;
        }

        @Override
        public DiskCache build() {
            return LruDiskCache.getOrCreate(type, directory, diskSize);
        }
    }
}
