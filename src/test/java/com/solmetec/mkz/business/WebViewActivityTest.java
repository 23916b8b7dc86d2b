package com.solmetec.mkz.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;

import java.util.Collections;
import java.util.Map;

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

    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void onlyAPageOfAnotherSchemeOpensAnAppAndNoPageMixesInPlainHttp() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app.stub.url() + "image/help/page.png", "Help")).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        shadowOf(activity.getApplication()).checkActivities(true);

        // an inline image in the page: no app handles data:, and none is asked
        client.shouldInterceptRequest(webView, request("data:image/png;base64,iVBORw0KGgo=", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a page of another scheme goes to an app that may be opened from a browser
        client.shouldInterceptRequest(webView, request("market://details?id=com.example", true));
        shadowOf(activity.getApplication()).checkActivities(false);
        client.shouldInterceptRequest(webView, request("market://details?id=com.example", true));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example", opened.getDataString());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
