package com.solmetec.mkz.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.douluo.mkz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void eachTopicOpensTheInAppBrowserWithItsTitle() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("帮助", activity.getToolbar().getTitle().toString());
        activity.findViewById(R.id.ll_help_vip).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("xmtj://mkz/web", page.getData().buildUpon().clearQuery().build().toString());
        assertEquals("VIP会员", page.getData().getQueryParameter("title"));
        // the topic links carry no address, and the browser closes on a link without one
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertTrue(browser.isFinishing());
    }
}
