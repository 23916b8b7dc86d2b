package com.solmetec.mkz;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;


import com.douluo.mkz.R;
import com.solmetec.library.util.RouterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSetupTest {

    @Test
    public void appResourcesLoadAndRouterBuildsAppUris() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Comic Reader", context.getString(R.string.app_name));

        Intent intent = new RouterUtils.UriIntentBuilder("comic/detail").addParam("id", 42).build();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("xmtj://mkz/comic/detail?id=42", intent.getDataString());
    }
}
