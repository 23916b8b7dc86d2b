package com.solmetec.mkz.common.retrofit.interceptor;

import android.content.Context;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.solmetec.mkz.business.dev.DevSettings;

import java.io.IOException;

/**
 * Dev builds only: sends every request to the host saved by DevSettings, keeping its path and
 * query. The host is read per request, so a change in DevModeActivity applies at once; with none
 * saved the request goes out unchanged.
 */
public class DevHostInterceptor implements Interceptor {

    private final Context context;

    public DevHostInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl devHost = HttpUrl.parse(DevSettings.getDevHost(context));
        if (devHost != null) {
            HttpUrl url = request.url().newBuilder()
                    .scheme(devHost.scheme())
                    .host(devHost.host())
                    .port(devHost.port())
                    .build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
