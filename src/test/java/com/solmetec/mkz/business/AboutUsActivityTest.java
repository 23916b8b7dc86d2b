package com.solmetec.mkz.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.business.dev.DevModeActivity;
import com.solmetec.mkz.business.dev.DevSettings;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.stub.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The about screen of a dev build (channel "dev"): its legal link, and five quick taps on the logo
 * that open the dev-host editor, whose host the next request goes to.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    @Test
    public void legalNoticeOpensInTheBrowserAndFiveLogoTapsSwitchTheDevHost() throws Exception {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        activity.findViewById(R.id.tv_register_agreement).performClick();
        Intent legal = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://m.comic.example/legal_notice", legal.getData().getQueryParameter("url"));
        assertEquals("法律声明", legal.getData().getQueryParameter("title"));

        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.logo).performClick();
        }
        assertFalse(DevSettings.isDevSwitchOn(activity));
        activity.findViewById(R.id.logo).performClick();
        assertTrue(DevSettings.isDevSwitchOn(activity));
        Intent dev = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevModeActivity.class.getName(), dev.getComponent().getClassName());

        StubServer other = StubServer.start(0);
        try {
            DevModeActivity devMode = Robolectric.buildActivity(DevModeActivity.class, dev).setup().get();
            ((EditText) devMode.findViewById(R.id.host_edit)).setText(other.url());
            devMode.onBackPressed();
            app.stub.stop();
            assertEquals("Star Courier", RetrofitApiClient.getInstance(app.app)
                    .getComicDetail("1001", CacheConfig.NO_CACHE).toBlocking().single().getComicName());
        } finally {
            other.stop();
        }
    }
}
