package com.solmetec.mkz.common.retrofit.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Network interceptor: lets the response cache keep every network response for the max-age the
 * request asked for (CacheConfig's presets), or for maxAgeSeconds when it asked none.
 */
public class MaxAgeCacheInterceptor implements Interceptor {

    private final int maxAgeSeconds;

    public MaxAgeCacheInterceptor(int maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int maxAge = request.cacheControl().maxAgeSeconds();
        Response response = chain.proceed(request);
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + (maxAge < 0 ? maxAgeSeconds : maxAge))
                .build();
    }
}
