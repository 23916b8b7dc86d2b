/*
 * Displays a web page in a WebView, taking its "url" and "title" from query parameters of the
 * intent's data Uri. onCreate configures the settings, attaches the chrome and view clients, sets
 * the title from the Uri or a default, and loads the url; it finishes with RESULT_OK when the Uri
 * or url is missing. The chrome client drives the progress bar and adopts the page's own title
 * when no title parameter was given. The view client hands main-frame requests that do not start
 * with "http" to outside apps and routes navigations before WebView loads them. addDeviceParams
 * appends device and app query parameters that the url does not already carry.
 */
package com.solmetec.mkz.business;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.util.RouterUtils;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.common.utils.DeviceUtils;

import java.lang.reflect.Method;

public class WebViewActivity extends BaseToolBarActivity {

    private WebView webView;

    private ProgressBar progressBar;

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again and sets the value, so the bar
            // reappears on the next load.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Uri uri = getIntent().getData();
            // A caller-supplied title wins; the page's own title replaces the default only when
            // the "title" parameter is absent or empty.
            if (uri == null || !TextUtils.isEmpty(uri.getQueryParameter("title"))) {
                return;
            }
            if (title != null) {  //添加默认标题
                setTitle(title);
            }
        }
    };

    private WebViewClient viewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebView calls this method off the UI thread.
            String url = request.getUrl().toString();
            //拦截非 http协议的页面, 调用应用外部协议 (a page's images and scripts open no app)
            if (request.isForMainFrame() && !url.startsWith("http") && !url.startsWith("https")) {
                // CATEGORY_BROWSABLE limits the match to activities that accept links opened from
                // a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                }
                // Returning null after launching the intent leaves WebView to handle the request
                // itself.
                return null;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The base WebViewClient implementation of this overload forwards the request's url
            // string to the String overload below, so routing for both versions happens there.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("")) {
                RouterUtils.openUri(WebViewActivity.this, url);
                return true;
            } else if (isNativeUrl(url)) {
                // Returning true stops WebView from loading the original url, since the url with
                // device parameters has already been loaded in its place.
                view.loadUrl(addDeviceParams(url));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    public static Intent createIntent(String url, String title) {
        // The url and title go in as parameters named "url" and "title", the same names onCreate
        // reads back from the intent's data Uri.
        RouterUtils.UriIntentBuilder webBuilder = new RouterUtils.UriIntentBuilder("web");
        webBuilder.addParam("url", url);
        webBuilder.addParam("title", title);
        return webBuilder.build();
    }

    private String addDeviceParams(String url) {
        // oldUri is used only for lookups while the builder appends, so only absent keys are added
        // and any value the url already carries is kept. Example: a url ending "?platform=ios"
        // keeps platform=ios and gains device_udid, device_name, device_resolution, system_name,
        // system_version, app_id and app_version. A key that is present with an empty value
        // returns "" rather than null and is also left alone.
        Uri oldUri = Uri.parse(url);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (oldUri.getQueryParameter("device_udid") == null) {
            builder.appendQueryParameter("device_udid", AppInitializer.deviceUdid);
        }
        if (oldUri.getQueryParameter("device_name") == null) {
            builder.appendQueryParameter("device_name", AppInitializer.deviceModel);
        }
        if (oldUri.getQueryParameter("device_resolution") == null) {
            builder.appendQueryParameter("device_resolution", DeviceUtils.screenSize);
        }
        if (oldUri.getQueryParameter("platform") == null) {
            builder.appendQueryParameter("platform", "Android");
        }
        if (oldUri.getQueryParameter("system_name") == null) {
            builder.appendQueryParameter("system_name", "Android");
        }
        if (oldUri.getQueryParameter("system_version") == null) {
            builder.appendQueryParameter("system_version", String.valueOf(Build.VERSION.SDK_INT));
        }
        if (oldUri.getQueryParameter("app_id") == null) {
            builder.appendQueryParameter("app_id", "104");
        }
        if (oldUri.getQueryParameter("app_version") == null) {
            builder.appendQueryParameter("app_version", AppInitializer.appVersion);
        }
        return builder.toString();
    }

    private boolean isNativeUrl(String url) {
        if (url.startsWith("")) {
            return false;
        }
        if (url.contains("") && !url.contains("html")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_webview);
        webView = (WebView) this.findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        configureSettings(webView.getSettings());
        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chromeClient);
        // Launching without a data Uri, or with an empty "url" parameter, finishes at once with
        // RESULT_OK and loads nothing.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String title = uri.getQueryParameter("title");
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.mkz_title_default);
            }
            String url = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {
                // The title is set before loading so the chrome client can still replace it later.
                setTitle(title);
                loadWithParams(webView, url);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * This method is protected, so a subclass can override it to change these settings.
     */
    protected void configureSettings(WebSettings settings) {
        settings.setUserAgentString("");
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= 16) {
            // Each of the two file-URL access setters is looked up by name and called with false;
            // a failed lookup or call is swallowed so the remaining settings still apply.
            Class<?> clazz = settings.getClass();
            Method method;
            for (String name : new String[]{"setAllowUniversalAccessFromFileURLs", "setAllowFileAccessFromFileURLs"}) {
                try {
                    method = clazz.getMethod(name, boolean.class);
                    if (method != null) {
                        method.invoke(settings, false);
                    }
                } catch (Exception ignore) {
                }
            }
        }
        // setMixedContentMode exists only from API 21, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // setMediaPlaybackRequiresUserGesture was added in API 17, hence the strict > 16 check.
        if (Build.VERSION.SDK_INT > 16) {
            try {
                settings.setMediaPlaybackRequiresUserGesture(false);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 站内链接补充设备参数后加载
     */
    private void loadWithParams(WebView webView, String url) {
        // Only urls that isNativeUrl accepts get the device parameters; all others load exactly as
        // given.
        if (isNativeUrl(url)) {
            webView.loadUrl(addDeviceParams(url));
            return;
        }
        webView.loadUrl(url);
    }
}
