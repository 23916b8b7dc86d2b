package com.solmetec.mkz.common.utils.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports in one callback whether all of them are granted. The
 * request goes through a headless fragment, so the activity needs no result handling of its own.
 */
public final class PermissionUtils {

    public interface PermissionCallback {
        void onResult(Boolean granted);
    }

    /**
     * What the app needs to start: the device identity and the image cache on external storage.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static final String FRAGMENT_TAG = "permission_request";

    public static boolean hasPermissions(Context context) {
        return missingPermissions(context, REQUIRED_PERMISSIONS).isEmpty();
    }

    /**
     * Asks for the permissions the app needs to start.
     */
    public static void request(Activity activity, PermissionCallback callback, int requestCode) {
        request(activity, callback, requestCode, REQUIRED_PERMISSIONS);
    }

    public static void request(Activity activity, PermissionCallback callback, String[] permissions) {
        request(activity, callback, 1, permissions);
    }

    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        request(activity, callback, 1, permissions);
    }

    private static void request(Activity activity, PermissionCallback callback, int requestCode, String[] permissions) {
        List<String> missing = missingPermissions(activity, permissions);
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6 permissions are granted at install, so a missing one stays missing.
            callback.onResult(missing.isEmpty());
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = missing.toArray(new String[missing.size()]);
        fragment.requestCode = requestCode;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static List<String> missingPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Asks once it is attached, reports the answer and removes itself.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        String[] permissions;
        int requestCode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without its request: nothing to report.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onResult(granted);
            }
        }
    }
}
