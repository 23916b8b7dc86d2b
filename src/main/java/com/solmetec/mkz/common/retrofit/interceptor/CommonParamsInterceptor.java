package com.solmetec.mkz.common.retrofit.interceptor;

import android.os.Build;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.common.utils.DeviceUtils;

import java.io.IOException;

/**
 * Adds the parameters every call carries (the device and app values WebViewActivity also puts on
 * its pages) to the query, each only when the request has none of that name.
 */
public class CommonParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        HttpUrl.Builder builder = url.newBuilder();
        addIfAbsent(url, builder, "device_name", AppInitializer.deviceModel);
        addIfAbsent(url, builder, "device_resolution", DeviceUtils.screenSize);
        addIfAbsent(url, builder, "platform", "Android");
        addIfAbsent(url, builder, "system_name", "Android");
        addIfAbsent(url, builder, "system_version", String.valueOf(Build.VERSION.SDK_INT));
        addIfAbsent(url, builder, "app_id", "104");
        addIfAbsent(url, builder, "app_version", AppInitializer.appVersion);
        return chain.proceed(request.newBuilder().url(builder.build()).build());
    }

    private static void addIfAbsent(HttpUrl url, HttpUrl.Builder builder, String name, String value) {
        if (url.queryParameter(name) == null) {
            builder.addQueryParameter(name, value);
        }
    }
}
