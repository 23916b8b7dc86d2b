package com.solmetec.mkz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.douluo.mkz.R;
import com.solmetec.library.util.PrefsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher: guide and gender choice on the first start, straight to the main screen later. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    @Before
    public void grantStartPermissions() {
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsGuideThenGenderThenMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        StubApp.waitFor(() -> start.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof WelcomeFragment);
        // the guide turns its four pages by itself, then hands over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(ChoiceSexActivity.class.getName(), started(start));
        assertTrue(start.isFinishing());

        ChoiceSexActivity sex = Robolectric.buildActivity(ChoiceSexActivity.class).setup().get();
        sex.findViewById(R.id.choice_girl).performClick();
        assertEquals(MainActivity.class.getName(), started(sex));
        assertEquals(2, PrefsUtils.getDefaultPrefs(app.app).getInt("mkz_choice_sex", 0));

        // the guide and the gender choice are not shown again
        StartActivity again = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        StubApp.waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(), started(again));
    }
}
