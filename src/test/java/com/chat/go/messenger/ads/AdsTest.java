/*
 * Drives AdManager against stubbed ad SDKs. A test makes a placement's loads fail by putting its
 * key into the static FAILURES map of AdError (fb events), AdRequest (adx events) or AppnextError
 * (appnext events). It reads the result from the banner view placed, the AdCallback counts, or the
 * counts that events(name, key) returns. Every test begins with startFresh, and the helpers call
 * it again, so each case starts over. idle() follows each step so that answers the stubs post to
 * the main looper have arrived before anything is read. The expected order of networks is
 * Facebook, then AdX, then Appnext.
 */
package com.chat.go.messenger.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.chat.go.messenger.AppTestBase;
import com.chat.go.messenger.R;
import com.chat.go.messenger.SettingActivity;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class AdsTest extends AppTestBase {

    @Before
    public void restartAds() {
        startFresh();
    }

    /**
     * Lists of keys whose loads fail. NONE leaves a network working, and each other list names
     * both keys of every ad type of one network.
     */
    private static final String[] NONE = {};
    private static final String[] FB_KEYS = {"FB_BANNER_PLACEMENT_ID_1", "FB_BANNER_PLACEMENT_ID_2",
            "FB_NATIVE_PLACEMENT_ID_1", "FB_NATIVE_PLACEMENT_ID_2",
            "FB_INTERSTITIAL_PLACEMENT_ID_1", "FB_INTERSTITIAL_PLACEMENT_ID_2"};
    private static final String[] ADX_KEYS = {"BANNER_AD_UNIT_ID_1", "BANNER_AD_UNIT_ID_2",
            "INTERSTITIAL_AD_UNIT_ID_1", "INTERSTITIAL_AD_UNIT_ID_2"};
    private static final String[] APPNEXT_KEYS = {"APPNEXT_BANNER_PLACEMENT_ID_1", "APPNEXT_BANNER_PLACEMENT_ID_2",
            "APPNEXT_NATIVE_PLACEMENT_ID_1", "APPNEXT_NATIVE_PLACEMENT_ID_2",
            "APPNEXT_INTERSTITIAL_PLACEMENT_ID_1", "APPNEXT_INTERSTITIAL_PLACEMENT_ID_2"};

    /**
     * Counts each AdCallback call, so a test can tell which show a close or a no-ad belongs to.
     */
    private static class Callback extends AdManager.AdCallback {
        int shown, closed, noAd;

        @Override
        public void onClosed() {
            closed++;
        }

        @Override
        public void onNoAd() {
            noAd++;
        }

        @Override
        public void onShown() {
            shown++;
        }
    }

    @Test
    public void bannerNativeAndInterstitialReachTheirPlaces() {
        idle();
        FrameLayout banner = new FrameLayout(app);
        FrameLayout nativeAd = new FrameLayout(app);
        AdManager.getInstance().showBanner(banner);
        AdManager.getInstance().showNative(nativeAd);
        Callback first = new Callback();
        AdManager.getInstance().showInterstitial(first);
        idle();
        // A filled banner place and native place hold views from the ad layouts, and the first
        // interstitial reports shown and closed once each.
        assertNotNull(banner.findViewById(R.id.native_icon_view));
        assertNotNull(nativeAd.findViewById(R.id.native_ad_media));
        assertEquals(1, first.shown);
        assertEquals(1, first.closed);

        Callback second = new Callback();
        AdManager.getInstance().showInterstitial(second);
        idle();
        // The second show's close reaches only the second callback, and first.closed stays at 1.
        assertEquals(1, second.closed);
        assertEquals(1, first.closed);
    }

    @Test
    public void interstitialsSkipTheFirstNetworkForTwentySeconds() {
        idle();
        AdManager.getInstance().showInterstitial(null);
        idle();
        // The first interstitial is served by AdX, not Facebook. After 21 idle seconds the next
        // one comes from Facebook, while AdX's count stays at 1.
        assertEquals(1, events("adx_total_show", "INTERSTITIAL_AD_UNIT_ID"));
        assertEquals(0, events("fb_total_show", "FB_INTERSTITIAL"));

        idleFor(Duration.ofSeconds(21));
        AdManager.getInstance().showInterstitial(null);
        idle();
        assertEquals(1, events("fb_total_show", "FB_INTERSTITIAL"));
        assertEquals(1, events("adx_total_show", "INTERSTITIAL_AD_UNIT_ID"));
    }

    @Test
    public void eachNetworkStandsInForTheOneBefore() {
        // Each step fails one more network. With Facebook failing the banner is AdX's AdView; with
        // AdX failing too it is Appnext's BannerView. With all three failing, no banner is placed
        // and the interstitial reports onNoAd once.
        failing(FB_KEYS, NONE, NONE);
        assertTrue(shownBanner() instanceof AdView);
        failing(FB_KEYS, ADX_KEYS, NONE);
        assertTrue(shownBanner() instanceof BannerView);
        failing(FB_KEYS, ADX_KEYS, APPNEXT_KEYS);
        assertEquals(null, shownBanner());
        Callback callback = new Callback();
        AdManager.getInstance().showInterstitial(callback);
        idle();
        assertEquals(1, callback.noAd);
        assertEquals(0, callback.shown);
    }

    @Test
    public void refillsAfterAShowOnAScreenDoNotHoldThatScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        failing(FB_KEYS, NONE, NONE);
        // A banner shown on the Activity sets off refills, and neither of the next two banners may
        // have been made with that Activity as its context. This is checked first with Facebook
        // failing, then with AdX failing as well.
        assertNotSame(screen, contextOfLaterBanners(screen));
        failing(FB_KEYS, ADX_KEYS, NONE);
        assertNotSame(screen, contextOfLaterBanners(screen));
    }

    /** Shows a banner on the screen, then two more elsewhere: the screen if either was made with it. */
    private Context contextOfLaterBanners(Activity screen) {
        AdManager.getInstance().showBanner(new FrameLayout(screen));
        idle();
        Context second = ((View) shownBanner()).getContext();
        Context third = ((View) shownBanner()).getContext();
        return second == screen ? second : third;
    }

    @Test
    public void eachNetworkCachesTwoAdsOfATypeFromRotatingKeys() {
        // After 30 idle seconds the Facebook preloads show one load per banner key and two loads
        // each for interstitials and natives, and Appnext shows two native loads. Showing one
        // banner then brings the banner loads to 3.
        idleFor(Duration.ofSeconds(30));
        assertEquals(1, events("fb_total_load", "FB_BANNER_PLACEMENT_ID_1"));
        assertEquals(1, events("fb_total_load", "FB_BANNER_PLACEMENT_ID_2"));
        assertEquals(2, events("fb_total_load", "FB_INTERSTITIAL"));
        assertEquals(2, events("fb_total_load", "FB_NATIVE"));
        assertEquals(2, events("appnext_total_load", "APPNEXT_NATIVE"));

        AdManager.getInstance().showBanner(new FrameLayout(app));
        idle();
        assertEquals(3, events("fb_total_load", "FB_BANNER"));
    }

    @Test
    public void loadsInFlightAreCappedAtTwoThenOne() {
        // With both banner keys failing, two loadAll calls in a row make 2 banner requests, not 4.
        AdError.FAILURES.put("FB_BANNER_PLACEMENT_ID_1", 3001);
        AdError.FAILURES.put("FB_BANNER_PLACEMENT_ID_2", 3001);
        AdManager.getInstance().loadAll();
        AdManager.getInstance().loadAll();
        idle();
        assertEquals(2, events("fb_total_request", "FB_BANNER"));

        // After five shows, two more loadAll calls add just one banner request.
        for (int i = 0; i < 5; i++) {
            AdManager.getInstance().showBanner(new FrameLayout(app));
            idle();
        }
        int before = events("fb_total_request", "FB_BANNER");
        AdManager.getInstance().loadAll();
        AdManager.getInstance().loadAll();
        idle();
        assertEquals(1, events("fb_total_request", "FB_BANNER") - before);
    }

    @Test
    public void facebookPausesOrDropsAPlacementByItsErrorCode() {
        // For each error code: 1203 gives no request even after 31 minutes. 1001 gives none after
        // 20 seconds but some after 31. 1002 gives none after 31 seconds but some after 31
        // minutes.
        assertEquals(0, laterBannerRequests(1203, Duration.ofMinutes(31)));
        assertEquals(0, laterBannerRequests(1001, Duration.ofSeconds(20)));
        assertTrue(laterBannerRequests(1001, Duration.ofSeconds(31)) > 0);
        assertEquals(0, laterBannerRequests(1002, Duration.ofSeconds(31)));
        assertTrue(laterBannerRequests(1002, Duration.ofMinutes(31)) > 0);
    }

    @Test
    public void adLoaderDropsAKeyOnlyOnAnInvalidRequest() {
        // Only AdRequest's invalid-request code ends requests for the key; after a network error
        // the key is asked for again.
        assertEquals(0, laterInterstitialRequests(AdRequest.ERROR_CODE_INVALID_REQUEST));
        assertTrue(laterInterstitialRequests(AdRequest.ERROR_CODE_NETWORK_ERROR) > 0);
    }

    @Test
    public void eventsCarryTheStoredCountryAndFailuresTheirCode() {
        // The stored LocationInfo gives country DE, which every event's parameters carry as ct.
        app.getSharedPreferences("LocationInfo", Context.MODE_PRIVATE).edit()
                .putString("info", "{\"country\":\"DE\",\"city\":\"Berlin\"}").commit();
        AdError.FAILURES.put("FB_BANNER_PLACEMENT_ID_1", 1203);
        idle();
        // Parameters are compared as the map's text, and a failure names the key joined with its
        // code, 1203.
        assertEquals(1, events("fb_total_request", "{ct=DE, key=FB_BANNER_PLACEMENT_ID_1}"));
        assertEquals(1, events("fb_total_failed", "{1203=DE, code=FB_BANNER_PLACEMENT_ID_1_1203, ct=DE}"));
        assertEquals(1, events("fb_total_load", "{ct=DE, key=FB_INTERSTITIAL_PLACEMENT_ID_2}"));

        // Opening the settings screen is expected to log its entry and one native show request,
        // both with ct=DE.
        Robolectric.buildActivity(SettingActivity.class).setup();
        idle();
        assertEquals(1, events("enter_activity_count", "{activity=SettingActivity, ct=DE}"));
        assertEquals(1, events("native_total_request_show", "{ct=DE}"));
        assertEquals(1, events("total_request_show", "{ct=DE, type=native}"));
    }

    /** Starts the ads again with every load of those keys failing, and lets the preloads answer. */
    private void failing(String[] fbKeys, String[] adxKeys, String[] appnextKeys) {
        // startFresh runs first and the failures are set after it. The Appnext stub looks up
        // FAILURES only when its posted answer runs, so loads that startFresh began still see the
        // failures once idle() runs.
        startFresh();
        for (String key : fbKeys) {
            AdError.FAILURES.put(key, 3001);
        }
        for (String key : adxKeys) {
            AdRequest.FAILURES.put(key, AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
        for (String key : appnextKeys) {
            AppnextError.FAILURES.put(key, "No Ads");
        }
        idle();
    }

    private Object shownBanner() {
        FrameLayout container = new FrameLayout(app);
        AdManager.getInstance().showBanner(container);
        idle();
        // The banner is the container's first child, or null when nothing was placed.
        return container.getChildCount() == 0 ? null : container.getChildAt(0);
    }

    /**
     * Fails the first banner placement with the code, waits, then shows ads, whose refills ask for
     * both placements in turn: how often is the failed one asked for again?
     */
    private int laterBannerRequests(int errorCode, Duration wait) {
        startFresh();
        AdError.FAILURES.put("FB_BANNER_PLACEMENT_ID_1", errorCode);
        idle();
        idleFor(wait);
        int before = events("fb_total_request", "FB_BANNER_PLACEMENT_ID_1");
        // Four rounds of a banner show and a native show, each followed by idle, give the refills
        // chances to ask for the failed key again.
        for (int i = 0; i < 4; i++) {
            AdManager.getInstance().showBanner(new FrameLayout(app));
            AdManager.getInstance().showNative(new FrameLayout(app));
            idle();
        }
        return events("fb_total_request", "FB_BANNER_PLACEMENT_ID_1") - before;
    }

    /**
     * Fails the second AdX interstitial key with the code and counts how often four interstitial
     * shows ask for it again.
     */
    private int laterInterstitialRequests(int errorCode) {
        startFresh();
        AdRequest.FAILURES.put("INTERSTITIAL_AD_UNIT_ID_2", errorCode);
        idle();
        int before = events("adx_total_request", "INTERSTITIAL_AD_UNIT_ID_2");
        for (int i = 0; i < 4; i++) {
            AdManager.getInstance().showInterstitial(null);
            idle();
        }
        return events("adx_total_request", "INTERSTITIAL_AD_UNIT_ID_2") - before;
    }
}
