/*
 * Screen-level tests of the social sites grid, the in-app web page and settings, each built
 * through Robolectric's activity controller and inspected by view id. They check the intent each
 * tap starts, the WebView callbacks that drive progress, title and back history, and that leaving
 * a screen logs one interstitial show request after idling.
 */
package com.chat.go.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class ScreensTest extends AppTestBase {

    @Test
    public void socialSitesGridOpensTheTappedSite() {
        AppNetActivity sites = Robolectric.buildActivity(AppNetActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) sites.findViewById(R.id.freeapp);
        // Three columns; the adapter holds 6 sites, while rowTexts sees only the cells laid out on
        // screen.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Facebook", rowTexts(grid).get(0));
        assertEquals(6, grid.getAdapter().getItemCount());
        // Each cell's logo gets its drawable when the cell is bound.
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.logo)).getDrawable());

        // The second cell, index 1, opens NetActiivty with the messenger site as its "url" extra.
        grid.getChildAt(1).performClick();
        Intent opened = shadowOf(sites).getNextStartedActivity();
        assertEquals(NetActiivty.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.messenger.com", opened.getStringExtra("url"));
    }

    @Test
    public void webPageLoadsWithProgressTitleAndHistory() {
        Intent intent = new Intent(app, NetActiivty.class).putExtra("url", "https://m.facebook.com");
        ActivityController<NetActiivty> controller = Robolectric.buildActivity(NetActiivty.class, intent).setup();
        NetActiivty page = controller.get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        ShadowWebView shadowWebView = shadowOf(webView);
        // The "url" extra is loaded as soon as the page is created.
        assertEquals("https://m.facebook.com", shadowWebView.getLastLoadedUrl());

        ProgressBar progress = (ProgressBar) page.findViewById(R.id.progress);
        // Progress callbacks set the bar directly, so 40 reads 40; onPageFinished then hides the
        // bar.
        shadowWebView.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        shadowWebView.getWebViewClient().onPageFinished(webView, "https://m.facebook.com");
        assertEquals(View.GONE, progress.getVisibility());
        // A received page title becomes the activity title.
        shadowWebView.getWebChromeClient().onReceivedTitle(webView, "Facebook");
        assertEquals("Facebook", page.getTitle());

        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.facebook.com/home"));
        assertEquals("https://m.facebook.com/home", shadowWebView.getLastLoadedUrl());
        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "fb://profile"));

        // Back goes through WebView history while canGoBack is true, and finishes the page only
        // when it is false.
        shadowWebView.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowWebView.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // Destroying the page leads, after idling, to one interstitial show request being logged.
        controller.destroy();
        idle();
        assertEquals(1, events("int_total_request_show", ""));
    }

    @Test
    public void settingsOpenFeedbackAndPrivacyAndShowTheVersionAndAnAd() {
        // Idling first lets App's startup posts finish, so they do not mix with the settings
        // screen's.
        idle();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        idle();
        // The version text and one ad view are checked only after the second idle.
        assertEquals("1.1.4", ((TextView) settings.findViewById(R.id.tv_verson_number)).getText().toString());
        assertEquals(1, ((FrameLayout) settings.findViewById(R.id.ad_container)).getChildCount());

        // Feedback wraps a message/rfc822 send intent in a chooser; the address is the first entry
        // of EXTRA_EMAIL.
        settings.findViewById(R.id.rl_feedback).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Privacy opens the policy page in NetActiivty through the "url" extra.
        settings.findViewById(R.id.rl_privacy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(NetActiivty.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://policy.example/privacy", privacy.getStringExtra("url"));

        // Pause, stop and destroy run the whole exit lifecycle, after which idling leaves one show
        // request logged.
        controller.pause().stop().destroy();
        idle();
        assertEquals(1, events("int_total_request_show", ""));
    }
}
