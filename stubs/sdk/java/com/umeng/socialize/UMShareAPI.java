package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's UMShareAPI (not served by any registry): the one share
 * client of the app, created on first use. A share or sign-in is handed to the platform's own app
 * (started for a result); the result the app returns to the calling activity, which forwards it
 * to {@link #onActivityResult}, is reported to the caller's listener. When the platform's app is
 * not installed the listener gets an error.
 */
public class UMShareAPI {

    /** Request codes of the platform screens this client starts. */
    static final int REQUEST_SHARE = 0x5a01;
    static final int REQUEST_AUTH = 0x5a02;

    /** The {@code action} reported to a UMAuthListener for a sign-in. */
    private static final int ACTION_AUTHORIZE = 0;

    private static UMShareAPI instance;

    private SHARE_MEDIA pendingPlatform;
    private UMShareListener shareListener;
    private UMAuthListener authListener;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void doShare(Activity activity, SHARE_MEDIA platform, UMWeb web, UMShareListener listener) {
        if (listener != null) {
            listener.onStart(platform);
        }
        if (!isInstall(activity, platform)) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException(platform + " is not installed"));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(platform.getPackageName());
        if (web != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, web.getTitle() + " " + web.getUrl());
        }
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        pendingPlatform = platform;
        shareListener = listener;
        authListener = null;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(platform.getPackageName());
        if (intent == null) {
            if (listener != null) {
                listener.onError(platform, ACTION_AUTHORIZE,
                        new IllegalStateException(platform + " is not installed"));
            }
            return;
        }
        try {
            activity.startActivityForResult(intent, REQUEST_AUTH);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, ACTION_AUTHORIZE, e);
            }
            return;
        }
        pendingPlatform = platform;
        authListener = listener;
        shareListener = null;
    }

    /**
     * Reports the result of the platform screen started by {@link #doOauthVerify} or a share: OK
     * completes (a sign-in with the values the platform put in the result's extras), anything else
     * cancels. Results of other requests are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SHARE_MEDIA platform = pendingPlatform;
        if (requestCode == REQUEST_SHARE && shareListener != null) {
            UMShareListener listener = shareListener;
            release();
            if (resultCode == Activity.RESULT_OK) {
                listener.onResult(platform);
            } else {
                listener.onCancel(platform);
            }
        } else if (requestCode == REQUEST_AUTH && authListener != null) {
            UMAuthListener listener = authListener;
            release();
            if (resultCode == Activity.RESULT_OK) {
                Map<String, String> values = new HashMap<>();
                Bundle extras = data != null ? data.getExtras() : null;
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        values.put(key, value == null ? null : String.valueOf(value));
                    }
                }
                listener.onComplete(platform, ACTION_AUTHORIZE, values);
            } else {
                listener.onCancel(platform, ACTION_AUTHORIZE);
            }
        }
    }

    /** Drops the pending share or sign-in, so no listener is called any more. */
    public void release() {
        pendingPlatform = null;
        shareListener = null;
        authListener = null;
    }
}
