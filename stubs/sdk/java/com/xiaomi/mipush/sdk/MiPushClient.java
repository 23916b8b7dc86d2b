package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient (not served by any registry). No device is
 * registered with Xiaomi's push service, so the registration id is empty.
 */
public final class MiPushClient {

    private MiPushClient() {
    }

    public static String getRegId(Context context) {
        return "";
    }
}
