/*
 * Full-screen WebView for the URL passed in the "url" extra, opened from AppNetActivity and
 * SettingActivity. A progress bar follows loading: it is shown when a page starts, updated from
 * the chrome client's progress and hidden when the page finishes. The page title becomes the
 * activity title. Back steps through the WebView history before leaving, and an interstitial is
 * requested when the activity is destroyed.
 */
package com.chat.go.messenger;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.chat.go.messenger.ads.AdManager;

/**
 * Ui load network page
 */
public class NetActiivty extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String url = getIntent().getStringExtra("url");
        // initViews must run before loadUrl, because it finds and configures webView.
        initViews();
        webView.loadUrl(url);
    }

    private void initViews() {
        container = (FrameLayout) findViewById(R.id.container);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setBackgroundColor(Color.WHITE);
        webView = (WebView) findViewById(R.id.webview);
        configureWebView(webView);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            if (getCacheDir() != null) {
                webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
                webSettings.setAppCacheEnabled(true);
            }
            webSettings.setDomStorageEnabled(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setAllowContentAccess(false);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                NetActiivty.this.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links load in this same WebView and are reported as handled; any
                // other scheme, or an empty URL, falls back to the default WebViewClient
                // behaviour.
                if (!TextUtils.isEmpty(url)) {
                    boolean loadByWeb = url.startsWith("http:")
                            || url.startsWith("https:");
                    if (loadByWeb) {
                        view.loadUrl(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After following two links, for example, back returns twice within the page before the
        // activity closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().showInterstitial(null);
    }
}
