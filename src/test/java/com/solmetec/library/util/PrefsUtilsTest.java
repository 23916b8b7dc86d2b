package com.solmetec.library.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.solmetec.mkz.business.detail.prefs.DetailPreferences;
import com.solmetec.mkz.business.push.PushSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilsTest {

    @Test
    public void settingsLandInTheirPreferenceFiles() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(PushSettings.isPushNotifyEnabled(context));
        PushSettings.setPushNotifyEnabled(context, false);
        assertFalse(PushSettings.isPushNotifyEnabled(context));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sp_key_push_notify", true));

        DetailPreferences.putDetailFlag(context, "123", true);
        assertTrue(context.getSharedPreferences("sp_comic_detail", Context.MODE_PRIVATE).getBoolean("detail_123", false));
    }
}
