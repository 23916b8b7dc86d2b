/*
 * OkHttp interceptor that passes the request through unchanged and returns the response with its
 * body wrapped in a ProgressResponseBody. Progress is therefore reported as the caller reads the
 * body, not when the response arrives.
 */
package com.solmetec.mkz.business.update.download;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

class ProgressInterceptor implements Interceptor {

    private ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), listener)).build();
    }
}
