/*
 * Implements Glide's DiskCache on top of a lazily opened DiskLruCache, with one instance per
 * integer type held in a static registry. get, put and delete map the Key through SafeKeyGenerator
 * to a string key, then open the underlying cache on first use. put also serialises writers of the
 * same key with a per-key lock. IOExceptions are swallowed, so reads yield null and failed writes
 * or deletes do nothing. clear wipes the cache and drops the handle so the next call reopens it.
 */
package com.solmetec.library.cache;

import android.support.v4.util.LruCache;
import android.util.SparseArray;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ================================================
 * 基于 {@link DiskLruCache} 的磁盘缓存, 每种类型一个实例
 * ================================================
 */
public final class LruDiskCache implements DiskCache {

    /**
     * Registry of shared instances by type, read and written only inside the class-synchronized
     * getOrCreate and find.
     */
    private static final SparseArray<LruDiskCache> instances = new SparseArray<LruDiskCache>(2);
    /**
     * 缓存目录的逻辑文件夹
     */
    private final File directory;
    /**
     * 缓存可使用的最大字节数。
     */
    private final long maxSize;
    private final SafeKeyGenerator keyGenerator;
    /**
     * Null until the first openCache call and again after clear; guarded by the instance monitor
     * in openCache and resetCache.
     */
    private DiskLruCache diskLruCache;
    /**
     * Recently used per-key locks, capped at 20 entries; eviction alone could give a waiting
     * thread and a new arrival different locks for one key, which is why lockedKeys pins a lock
     * while any thread holds or waits on it.
     */
    private final LruCache<String, Lock> keyLocks = new LruCache<String, Lock>(20); //每个 key 的写锁
    // Locks currently held or awaited, with their user counts; guarded by keyLocks.
    private final Map<String, Lock> lockedKeys = new HashMap<String, Lock>();
    /**
     * Number of threads between lockKey and unlockKey per key; when it drops to zero the pin in
     * lockedKeys is released.
     */
    private final Map<String, Integer> lockUsers = new HashMap<String, Integer>();

    private LruDiskCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        keyGenerator = new SafeKeyGenerator();
    }

    /**
     * Returns the existing instance for type when present, ignoring the directory and maxSize
     * passed in; they only apply on first creation.
     */
    public synchronized static LruDiskCache getOrCreate(int type, File directory, long maxSize) {
        LruDiskCache instance = instances.get(type);
        if (instance == null) {
            instance = new LruDiskCache(directory, maxSize);
            instances.put(type, instance);
        }
        return instance;
    }

    public synchronized static LruDiskCache find(int type) {
        return instances.get(type);
    }

    private synchronized DiskLruCache openCache() throws IOException {
        if (diskLruCache == null) {
            // Value count 1 means each entry holds a single file, accessed as index 0 in get and
            // put.
            diskLruCache = DiskLruCache.open(directory, 2, 1, maxSize);
        }
        return diskLruCache;
    }

    /**
     * Return the number of bytes currently being used to store the values in this cache.
     */
    public long getSize() {
        // Reports 0 until some get, put, delete or clear has opened the cache.
        return diskLruCache == null ? 0L : diskLruCache.size();
    }

    /**
     * Return the maximum number of bytes that this cache can use to store
     */
    public long getMaxSize() {
        return diskLruCache == null ? 0L : diskLruCache.getMaxSize();
    }

    @Override
    public File get(Key key) {
        String safeKey = keyGenerator.getSafeKey(key);
        File result = null;
        try {
            // A miss gives a null Value and leaves result null; an IOException also yields null.
            DiskLruCache.Value value = openCache().get(safeKey);
            if (value != null) {
                result = value.getFile(0);
            }
        } catch (IOException e) {
        }
        return result;
    }

    @Override
    public void put(Key key, Writer writer) {
        String safeKey = keyGenerator.getSafeKey(key);
        // Held across the existence check and the edit so two threads putting the same key do not
        // both write; the second sees the entry committed by the first and returns.
        lockKey(safeKey);
        try {
            DiskLruCache cache = openCache();
            DiskLruCache.Value current = cache.get(safeKey);
            if (current != null) {
                // An existing entry is kept; the writer is not called and the outer finally still
                // releases the key lock.
                return;
            }
            DiskLruCache.Editor editor = cache.edit(safeKey);
            // With the per-key lock held, a null editor means an edit for this key is already open
            // elsewhere, and that is raised as an error rather than swallowed.
            if (editor == null) {
                throw new IllegalStateException("Had two simultaneous puts for: " + safeKey);
            }
            try {
                File file = editor.getFile(0);
                // Only a true result commits; false or an exception leaves the entry to be aborted
                // below.
                if (writer.write(file)) {
                    editor.commit();
                }
            } finally {
                // Does nothing after a successful commit; otherwise discards the partly written
                // file.
                editor.abortUnlessCommitted();
            }
        } catch (IOException e) {
        } finally {
            unlockKey(safeKey);
        }
    }

    @Override
    public void delete(Key key) {
        String safeKey = keyGenerator.getSafeKey(key);
        try {
            openCache().remove(safeKey);
        } catch (IOException e) {
        }
    }

    @Override
    public synchronized void clear() {
        try {
            // delete closes the cache and removes its files, so the handle is nulled to force a
            // fresh open on next use.
            openCache().delete();
            resetCache();
        } catch (IOException e) {
        }
    }

    /**
     * Registers interest under the keyLocks monitor, reusing a pinned lock first, then a cached
     * one, then a new one, and blocks on the lock only after leaving the monitor so a waiting
     * thread does not stop others from locking unrelated keys.
     */
    private void lockKey(String safeKey) {
        Lock keyLock;
        synchronized (keyLocks) {
            keyLock = lockedKeys.get(safeKey);
            if (keyLock == null) {
                keyLock = keyLocks.get(safeKey);
            }
            if (keyLock == null) {
                keyLock = new ReentrantLock();
                keyLocks.put(safeKey, keyLock);
            }
            lockedKeys.put(safeKey, keyLock);
            Integer users = lockUsers.get(safeKey);
            lockUsers.put(safeKey, users == null ? 1 : users + 1);
        }
        keyLock.lock();
    }

    private void unlockKey(String safeKey) {
        synchronized (keyLocks) {
            Lock keyLock = lockedKeys.get(safeKey);
            if (keyLock != null) {
                // Unlocked while still under the monitor so the count update and any unpinning
                // happen atomically with it.
                keyLock.unlock();
                int users = lockUsers.get(safeKey) - 1;
                if (users == 0) {
                    lockedKeys.remove(safeKey);
                    lockUsers.remove(safeKey);
                } else {
                    lockUsers.put(safeKey, users);
                }
            }
        }
    }

    private synchronized void resetCache() {
        diskLruCache = null;
    }

}
