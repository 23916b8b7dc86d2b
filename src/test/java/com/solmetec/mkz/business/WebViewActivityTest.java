package com.solmetec.mkz.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    @Test
    public void theLinkLoadsItsPageUnderItsTitleAndLinksInThePageGoToTheRouter() {
        String url = app.stub.url() + "image/help/page.png";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(url, "Help")).setup().get();
        assertEquals("Help", activity.getToolbar().getTitle().toString());
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "xmtj://mkz/comic/detail?id=1001"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("1001", opened.getData().getQueryParameter("id"));
    }
}
