package com.tencent.tauth;

import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stand-in for the Tencent QQ SDK's Tencent (not served by any registry). It reaches no QQ
 * service: it holds no QQ session, and a call to the QQ open API fails the way it fails with no
 * network, so the app's QQ sign-in and binding end as they end on a failed request.
 */
public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** There is no QQ open API to reach. */
    public JSONObject request(String url, Bundle params, String httpMethod) throws IOException, JSONException,
            HttpUtils.NetworkUnavailableException, HttpUtils.HttpStatusException {
        throw new HttpUtils.NetworkUnavailableException("QQ open API not reachable (app " + appId + "): " + url);
    }

    /** No QQ session is ever held, so there is nothing to end. */
    public void logout(Context context) {
    }
}
