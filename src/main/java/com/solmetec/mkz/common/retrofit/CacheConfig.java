/*
 * Holds Cache-Control header strings built with OkHttp's CacheControl, and a separate
 * "net-maxAge-maxStale" key format with a builder and a parser. It also passes a cache time from
 * one call to the next through a per-thread slot.
 */
package com.solmetec.mkz.common.retrofit;

import okhttp3.CacheControl;

import java.util.concurrent.TimeUnit;

public final class CacheConfig {

    /**
     * Per thread: setCacheTime stores a value that only a later takeCacheTime on the same thread
     * can read.
     */
    private static final ThreadLocal<Integer> cacheTimeHolder = new ThreadLocal<>();

    /**
     * toString renders the header value; for example, a max age of 0 gives "max-age=0".
     */
    public static final String NO_CACHE = new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build().toString();
    /**
     * Gives "net-0-300": 0 seconds max age, 300 seconds max stale.
     */
    public static final String CACHE_0_300 = buildNetCacheKey(0, 300);
    public static final String MAX_AGE_FOREVER = new CacheControl.Builder().maxAge(Integer.MAX_VALUE, TimeUnit.SECONDS).build().toString();
    public static final String MAX_AGE_30_MIN = new CacheControl.Builder().maxAge(30 * 60, TimeUnit.SECONDS).build().toString();
    public static final String MAX_AGE_1_HOUR = new CacheControl.Builder().maxAge(60 * 60, TimeUnit.SECONDS).build().toString();
    public static final String MAX_AGE_1_MIN = new CacheControl.Builder().maxAge(60, TimeUnit.SECONDS).build().toString();
    public static final String MAX_AGE_1_DAY = new CacheControl.Builder().maxAge(24 * 60 * 60, TimeUnit.SECONDS).build().toString();
    public static final String MAX_AGE_1000000 = new CacheControl.Builder().maxAge(1000000, TimeUnit.SECONDS).build().toString();

    public static final String FORCE_CACHE = CacheControl.FORCE_CACHE.toString();
    /** The reader's related comics: fresh when online, up to a day old offline. */
    public static final String RECOMMEND_CACHE_KEY = buildNetCacheKey(0, 24 * 60 * 60);
    /** A chapter's pages after a purchase or ticket: always from the server. */
    public static final String PAGE_CACHE_KEY = NO_CACHE;
    /** The pages of a free or bought chapter: fresh when online, up to a day old offline. */
    public static final String FREE_PAGE_CACHE_KEY = buildNetCacheKey(0, 24 * 60 * 60);

    public static void setCacheTime(int cacheTime) {
        cacheTimeHolder.set(cacheTime);
    }

    public static int takeCacheTime() {
        Integer cacheTime = cacheTimeHolder.get();
        // Cleared on read, so each value is taken once; a second call returns 0.
        cacheTimeHolder.remove();
        return cacheTime == null ? 0 : cacheTime;
    }

    public static String buildMaxAge(long millis) {
        // The value is narrowed to int and used as a count of seconds.
        return new CacheControl.Builder().maxAge((int) millis, TimeUnit.SECONDS).build().toString();
    }

    public static String buildNetCacheKey(int maxAgeSeconds, int maxStaleSeconds) {
        String prefix = "net-";
        return prefix + maxAgeSeconds + "-" + maxStaleSeconds;
    }

    public static int[] parseNetCacheKey(String key) {
        int maxAge = -1;
        int maxStale = -1;
        // For "net-0-300", the first dash after index 0 is at 3, so start is 4 and index is 5;
        // this gives maxAge "0" and maxStale "300", i.e. {0, 300}.
        int start = key.indexOf("-", 1) + 1;
        int index = key.indexOf("-", start);
        // Without both dashes, for example "max-age=0" (no second dash), both values stay -1; a
        // part that is not numeric also leaves its value at -1.
        if (start != 0 && index != -1) {
            try {
                maxAge = Integer.parseInt(key.substring(start, index));
            } catch (NumberFormatException e) {

            }
            try {
                maxStale = Integer.parseInt(key.substring(index + 1));
            } catch (NumberFormatException e) {

            }
        }
        return new int[]{maxAge, maxStale};
    }

    public static String buildMaxStale(int seconds) {
        return new CacheControl.Builder().maxAge(seconds, TimeUnit.SECONDS).build().toString();
    }

}
