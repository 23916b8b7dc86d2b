package com.solmetec.mkz.common.retrofit;

import android.content.Context;

import b.x;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.business.dev.DevSettings;
import com.solmetec.mkz.common.retrofit.interceptor.CommonParamsInterceptor;
import com.solmetec.mkz.common.retrofit.interceptor.DevHostInterceptor;
import com.solmetec.mkz.common.retrofit.interceptor.MaxAgeCacheInterceptor;
import com.solmetec.mkz.common.retrofit.interceptor.OfflineCacheInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class OkHttpClientHolder {

    private static b.e_2.a_2 client;

    private OkHttpClientHolder() {
    }

    /**
     * Built once per process under the class lock. The first caller's context decides where the 10
     * MiB (10,485,760-byte) "responses" cache lives.
     */
    public static b.e_2.a_2 getClient(Context context) {
        if (client == null) {
            synchronized (OkHttpClientHolder.class) {
                if (client == null) {

                    x.a_2 builder = new x.a_2();
                    builder.a(30, TimeUnit.SECONDS);
                    builder.c(30, TimeUnit.SECONDS);
                    builder.b(30, TimeUnit.SECONDS);

                    // Logging is added only when LogUtils.isDebug() is true.
                    if (LogUtils.isDebug()) {
                        b.b.a_2 loggingInterceptor = new b.b.a_2();
                        loggingInterceptor.a(b.b.a_2.a_3.BASIC);
                        builder.a().add(loggingInterceptor);
                    }

                    builder.a(new b.c_2(new File(context.getFilesDir(), "responses"), 10 * 1024 * 1024));
                    // Entries run in the order they are added, so the dev-only DevHostInterceptor
                    // comes before CommonParamsInterceptor, and both come before
                    // OfflineCacheInterceptor (24*60*60 = 86,400 s).
                    if(DevSettings.isDevBuild()){
                        builder.a().add(new DevHostInterceptor(context));
                    }
                    builder.a().add(new CommonParamsInterceptor());
                    builder.a().add(new OfflineCacheInterceptor(context, 24 * 60 * 60));
                    // MaxAgeCacheInterceptor (5*60 = 300 s) goes at index 0 of the list from b(),
                    // ahead of anything already there.
                    builder.b().add(0, new MaxAgeCacheInterceptor(5 * 60));
                    client = builder.c();
                }
            }
        }
        return client;
    }
}
