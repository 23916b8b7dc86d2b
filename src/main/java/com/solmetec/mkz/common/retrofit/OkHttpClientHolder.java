/*
 * Lazily builds one shared OkHttp client under double-checked locking, and returns the same
 * instance on later calls. The context is used only on the first call, for the cache directory and
 * the interceptors. The client has 30-second timeouts and a 10 MiB disk cache under the files
 * directory. Application interceptors run in the order they are added: logging in debug, the dev
 * host rewrite in dev builds, common parameters, then the offline cache. A max-age interceptor is
 * placed first among the network interceptors.
 */
package com.solmetec.mkz.common.retrofit;

import android.content.Context;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.business.dev.DevSettings;
import com.solmetec.mkz.common.retrofit.interceptor.CommonParamsInterceptor;
import com.solmetec.mkz.common.retrofit.interceptor.DevHostInterceptor;
import com.solmetec.mkz.common.retrofit.interceptor.MaxAgeCacheInterceptor;
import com.solmetec.mkz.common.retrofit.interceptor.OfflineCacheInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class OkHttpClientHolder {

    private static Call.Factory client;

    private OkHttpClientHolder() {
    }

    public static Call.Factory getClient(Context context) {
        if (client == null) {
            synchronized (OkHttpClientHolder.class) {
                if (client == null) {

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(30, TimeUnit.SECONDS);
                    builder.writeTimeout(30, TimeUnit.SECONDS);
                    builder.readTimeout(30, TimeUnit.SECONDS);

                    if (LogUtils.isDebug()) {
                        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                        builder.interceptors().add(loggingInterceptor);
                    }

                    // 10 * 1024 * 1024 = 10,485,760 bytes, in the "responses" folder under
                    // getFilesDir().
                    builder.cache(new Cache(new File(context.getFilesDir(), "responses"), 10 * 1024 * 1024));
                    if(DevSettings.isDevBuild()){
                        builder.interceptors().add(new DevHostInterceptor(context));
                    }
                    builder.interceptors().add(new CommonParamsInterceptor());
                    // 24 * 60 * 60 = 86,400 seconds.
                    builder.interceptors().add(new OfflineCacheInterceptor(context, 24 * 60 * 60));
                    // Index 0 places it before any other network interceptor; 5 * 60 = 300
                    // seconds.
                    builder.networkInterceptors().add(0, new MaxAgeCacheInterceptor(5 * 60));
                    client = builder.build();
                }
            }
        }
        return client;
    }
}
