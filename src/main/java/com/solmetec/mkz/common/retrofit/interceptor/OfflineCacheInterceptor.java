package com.solmetec.mkz.common.retrofit.interceptor;

import android.content.Context;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.solmetec.library.util.NetworkUtils;
import com.solmetec.mkz.common.retrofit.CacheConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Offline, answers from the response cache alone, accepting entries up to maxStaleSeconds past
 * their age (504 when none is kept); a request that already asks for the cache only is left as it is. A CacheConfig "net-maxAge-maxStale" key in the request's
 * Cache-Control is turned into max-age for the network and gives the offline limit.
 */
public class OfflineCacheInterceptor implements Interceptor {

    private final Context context;
    private final int maxStaleSeconds;

    public OfflineCacheInterceptor(Context context, int maxStaleSeconds) {
        this.context = context;
        this.maxStaleSeconds = maxStaleSeconds;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int maxStale = maxStaleSeconds;
        String cacheControl = request.header("Cache-Control");
        if (cacheControl != null && cacheControl.startsWith("net-")) {
            int[] key = CacheConfig.parseNetCacheKey(cacheControl);
            maxStale = key[1] < 0 ? maxStaleSeconds : key[1];
            request = request.newBuilder().removeHeader("Cache-Control").build();
            if (key[0] >= 0) {
                request = request.newBuilder()
                        .cacheControl(new CacheControl.Builder().maxAge(key[0], TimeUnit.SECONDS).build())
                        .build();
            }
        }
        if (!NetworkUtils.isConnected(context) && !request.cacheControl().onlyIfCached()) {
            request = request.newBuilder()
                    .cacheControl(new CacheControl.Builder()
                            .onlyIfCached()
                            .maxStale(maxStale, TimeUnit.SECONDS)
                            .build())
                    .build();
        }
        return chain.proceed(request);
    }
}
