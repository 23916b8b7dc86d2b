package com.solmetec.mkz.business.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.business.user.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The update check from the settings screen: the stub server offers inside version 155 (this build
 * is 154) with a package at download/mkz.apk. The archive's package name and signatures are what
 * the test declares to the package manager; the file itself is a placeholder.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Rule
    public final StubApp app = new StubApp();

    private final File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mkz.apk");

    private SettingActivity openUpdateDialog() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.createIntent(app.app)).setup().get();
        StubApp.waitFor(() -> activity.findViewById(R.id.update_badge).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.update_layout).performClick();
        StubApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void aNewerVersionIsDownloadedAndOnlyAPackageSignedAsThisAppIsInstalled() throws Exception {
        shadowOf(app.app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Robolectric keeps public directories outside its external storage; put them back under it
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        Signature signature = new Signature("0102030405");
        shadowOf(app.app.getPackageManager()).getInternalMutablePackageInfo(app.app.getPackageName()).signatures =
                new Signature[]{signature};

        // a package of another maker: downloaded, then deleted, and nothing is installed
        SettingActivity activity = openUpdateDialog();
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("最新版本：2.3.6", ((TextView) dialog.findViewById(R.id.tv_new_version)).getText().toString());
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        shadowOf(app.app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive("com.other.app", signature));
        dialog.findViewById(R.id.btn_update).performClick();
        StubApp.waitFor(() -> !apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // this app's package and signature: the install screen is opened on the provider's URI
        activity = openUpdateDialog();
        shadowOf(app.app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive(app.app.getPackageName(), signature));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        SettingActivity settings = activity;
        StubApp.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.solmetec.mkz.provider", install.getData().getAuthority());
        assertTrue(apk.length() > 0);
    }

    private static PackageInfo archive(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        return info;
    }
}
