package com.solmetec.mkz.business.record.net;

import android.content.Context;

import okhttp3.OkHttpClient;

import com.solmetec.mkz.business.dev.DevSettings;
import com.solmetec.mkz.common.retrofit.interceptor.DevHostInterceptor;

/**
 * The record calls' own client, without the API interceptors and cache of the shared one.
 */
public final class RecordHttpClient {

    private RecordHttpClient() {
    }

    public static OkHttpClient create(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // As on the shared client, a dev build sends every record to the host saved in DevSettings.
        if (DevSettings.isDevBuild()) {
            builder.addInterceptor(new DevHostInterceptor(context.getApplicationContext()));
        }
        return builder.build();
    }
}
