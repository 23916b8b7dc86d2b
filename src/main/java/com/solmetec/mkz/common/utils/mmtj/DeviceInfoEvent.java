/*
 * Collects device and app details and registers them with EventTracker.setGlobalData instead of
 * sending an event. The constructor stores the uid and device id and turns the IMSI into a carrier
 * label at once. run() then gathers app values from AppInitializer, OS and hardware values from
 * Build, and the current network type into one map.
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.os.Build;
import android.text.TextUtils;

import app.analytics.EventTracker;

import com.solmetec.library.util.NetworkUtils;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.MkzApplication;

import java.util.HashMap;

public class DeviceInfoEvent implements Runnable {
    private String uid;
    private String carrier;
    private String deviceId;

    public DeviceInfoEvent(String uid,String deviceID, String imsi) {
        this.uid = uid;
        deviceId = deviceID;
        carrier = parseCarrier(imsi);
    }

    /**
     * Maps an IMSI by its prefix: null gives "", 46000 or 46002 gives "cmcc", 46001 gives
     * "unicom", 46003 gives "telecom", and anything else gives "other"; for example "460011234"
     * yields "unicom".
     */
    private String parseCarrier(String iMSI) {
        String carrier;
        if (null == iMSI) {
            carrier = "";
        } else if (iMSI.startsWith("46000") || iMSI.startsWith("46002")) {
            carrier = "cmcc";
        } else if (iMSI.startsWith("46001")) {
            carrier = "unicom";
        } else if (iMSI.startsWith("46003")) {
            carrier = "telecom";
        } else {
            carrier = "other";
        }
        return carrier;
    }

    @Override
    public void run() {
        EventTracker.setGlobalData(new HashMap<String, String>() {{
                if (!TextUtils.isEmpty(uid)) {
                    put("uid",uid);
                }
                put("appName", "mkzhan");
                // The numeric version and screen values are converted with String.valueOf because
                // the map holds only String values.
                put("app_version", String.valueOf(AppInitializer.versionCode));
                put("channel", AppInitializer.channel);
                put("device_type", "app");
                put("device_id", deviceId);
                put("screen_width", String.valueOf(AppInitializer.screenWidth));
                put("screen_height", String.valueOf(AppInitializer.screenHeight));
                put("os", "Android");
                put("os_version", Build.VERSION.RELEASE);
                put("device_brand", Build.BRAND);
                put("device_model", Build.MODEL);
                put("access", NetworkUtils.getNetworkTypeName(MkzApplication.getInstance()));
                put("carrier", carrier);
        }});
    }
}
