/*
 * Keeps small caches of Appnext native, banner and interstitial ads, fills them in the background
 * and hands one out when the app asks to show an ad. Each load method passes through the same
 * gates: an in-flight counter checked against loadLimit, a network check, a cache cap of two, and
 * a placement key picked by rotating on requestCount. The show methods take the oldest cached ad,
 * present it, then post a reload on the main thread. SDK callbacks update the counters and caches,
 * schedule further loads and report each stage to AdTracker.
 */
package com.chat.go.messenger.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
import com.chat.go.messenger.R;
import com.chat.go.messenger.log.TextLog;

import java.util.ArrayList;
import java.util.List;

public class AppnextAdLoader {
    /**
     * Requests in flight per ad type. Each is incremented when a request is sent and decremented
     * in its loaded or error callback, and a new load is refused while it is at or above
     * loadLimit.
     */
    private int interstitialLoading = 0;
    private int nativeLoading = 0;
    private int bannerLoading = 0;
    /**
     * Reloads scheduled from show methods and load callbacks are posted here, so they run on the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts load attempts that got past the limit and network checks. It picks the next placement
     * key and, once above 15, makes showAd lower loadLimit.
     */
    private int requestCount = 0;

    /**
     * Static, so every instance shares it. It starts at 2 and is only ever lowered to 1 by showAd,
     * never raised back.
     */
    private static int loadLimit = 2;

    /**
     * First-in, first-out caches: show methods take index 0, and loads stop once a list holds two
     * ads.
     */
    private List<NativeAd> nativeAds = new ArrayList<>();
    private List<Interstitial> interstitialAds = new ArrayList<>();
    private List<BannerView> bannerAds = new ArrayList<>();

    /**
     * Placement keys per ad type, chosen by pickKey in turn, so with two keys successive requests
     * alternate between them.
     */
    private List<String> interstitialKeys = new ArrayList<>();
    private List<String> nativeKeys;
    private List<String> bannerKeys;

    public AppnextAdLoader() {
        interstitialKeys.add("APPNEXT_INTERSTITIAL_PLACEMENT_ID_1");
        interstitialKeys.add("APPNEXT_INTERSTITIAL_PLACEMENT_ID_2");

            nativeKeys = new ArrayList<>();
            nativeKeys.add("APPNEXT_NATIVE_PLACEMENT_ID_1");
            nativeKeys.add("APPNEXT_NATIVE_PLACEMENT_ID_2");

            bannerKeys = new ArrayList<>();
            bannerKeys.add("APPNEXT_BANNER_PLACEMENT_ID_1");
            bannerKeys.add("APPNEXT_BANNER_PLACEMENT_ID_2");
    }

    /**
     * True when at least one loaded interstitial is cached. It does not trigger a load.
     */
    public boolean hasInterstitialAd() {
        return interstitialAds.size() > 0;
    }

    /**
     * Returns whether anything was shown. Types 1 and 2 put a native or banner ad into targetView,
     * each falling back to the other kind when its own cache is empty. Type 3 shows an
     * interstitial and ignores targetView. Any other type shows nothing, but the requestCount
     * check below still runs.
     */
    public boolean showAd(Context context, int adType, ViewGroup targetView) {
        boolean shown = false;
        switch (adType) {
            case 1:
                shown = showNative(targetView);
                if (!shown) {
                    shown = showBanner(targetView);
                }
                break;
            case 2:
                shown = showBanner(targetView);
                if (!shown) {
                    shown = showNative(targetView);
                }
                break;
            case 3:
                shown = showInterstitial(context);
                break;
        }

        // After many requests, allow only one concurrent load per ad type
        if (requestCount > 15) {
            // The limit is lowered after this call has shown its ad, so it only affects later
            // loads, and being static it applies to all instances.
            if (loadLimit == 2) {
                loadLimit = 1;
            }
        }

        return shown;
    }

    /**
     * Requests one ad of each kind. Keys are picked before each call, so with requestCount 0 and
     * network up: banner takes index 0, the count becomes 1, interstitial takes index 1, the count
     * becomes 2, and native takes index 0 again.
     */
    public void loadAds(final Context context) {
        loadBanner(context, pickKey(bannerKeys, requestCount));
        loadInterstitial(context, pickKey(interstitialKeys, requestCount));
        loadNative(context, pickKey(nativeKeys, requestCount));
    }

    /**
     * Wraps count around the list size, for example count 5 with two keys gives index 1. An empty
     * list yields an empty key, which the load methods reject after counting the attempt.
     */
    private String pickKey(List<String> keys, int count) {
        if (keys.size() > 0) {
            return keys.get(count % keys.size());
        }
        return "";
    }

    /**
     * Removes the ad before showing it, so the same interstitial is never shown twice. Closing is
     * reported through the closed callback set in loadInterstitial.
     */
    private boolean showInterstitial(final Context context) {
        boolean ready = false;
        if (interstitialAds.size() > 0) {
            Interstitial interstitialAd = interstitialAds.get(0);
            interstitialAds.remove(interstitialAd);
            if (interstitialAd != null) {
                interstitialAd.showAd();
                ready = true;
            }
        }

        // The reload is posted even when the cache was empty, so a failed show still starts
        // refilling.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadInterstitial(context, pickKey(interstitialKeys, requestCount));
            }
        });

        return ready;
    }

    /**
     * Adds the cached BannerView itself to viewGroup, styles the container and returns whether a
     * banner was taken from the cache.
     */
    private boolean showBanner(final ViewGroup viewGroup) {
        boolean shown = false;
        if (bannerAds.size() > 0) {
            BannerView bannerAd = bannerAds.get(0);
            bannerAds.remove(bannerAd);
            if (bannerAd != null) {
                viewGroup.addView(bannerAd);

                viewGroup.setBackgroundResource(R.drawable.ad_background);
                // Padding values are in pixels.
                viewGroup.setPadding(0, 10, 0, 10);
                shown = true;
            }
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context so the new banner does not hold onto the caller's
                // activity.
                loadBanner(viewGroup.getContext().getApplicationContext(), pickKey(bannerKeys, requestCount));
            }
        });

        return shown;
    }

    /**
     * Takes the oldest native ad, builds its view into viewGroup with renderNativeAd, then queues
     * a refill the same way showBanner does.
     */
    private boolean showNative(final ViewGroup viewGroup) {

        boolean shown = false;
        if (nativeAds.size() > 0) {
            NativeAd nativeAd = nativeAds.get(0);
            nativeAds.remove(nativeAd);
            if (nativeAd != null) {
                renderNativeAd(viewGroup, nativeAd);
                shown = true;
            }
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadNative(viewGroup.getContext().getApplicationContext(), pickKey(nativeKeys, requestCount));
            }
        });

        return shown;
    }

    /**
     * Gate order matters: the limit and network checks come before requestCount++, while the
     * empty-key and cache checks come after it, so those two skips still advance key rotation.
     */
    private void loadNative(final Context context, final String key) {
        if( nativeLoading >= loadLimit ) {
            return;
        }

        if (!isNetworkAvailable(context)) {
            return;
        }

        requestCount++;

        if (TextUtils.isEmpty(key)) {
            return;
        }

        // This cap counts only ads already loaded, not requests still in flight.
        if (nativeAds.size() >= 2) {
            return;
        }

        nativeLoading++;
        TextLog.logInfoTagged("AppnextAd", " requstNative loadcount : " + nativeLoading + "---key :" + key);
        NativeAd nativeAd = new NativeAd(context, key);
        nativeAd.setPrivacyPolicyColor(0);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void adImpression(NativeAd ad) {
                super.adImpression(ad);

                AdTracker.trackShow(context, "appnext", key);
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // Decrementing before the follow-up load keeps this finished request from counting
                // against loadLimit.
                nativeLoading--;
                nativeAds.add(nativeAd);
                TextLog.logInfoTagged("AppnextAd", "native onAdLoaded key : " + key + " cache size : " + nativeAds.size());

                // Waits 3000 ms before trying to fill the next cache slot; that call stops by
                // itself once two ads are cached.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNative(context, pickKey(nativeKeys, requestCount));
                    }
                }, 3000);

                AdTracker.trackLoad(context, "appnext", key);
            }

            @Override
            public void onAdClicked(NativeAd ad) {
                AdTracker.trackClick(context, "appnext", key);
            }

            @Override
            public void onError(NativeAd ad, AppnextError error) {
                // Failures only release the in-flight slot. No retry is scheduled here, so the
                // next attempt comes from a show or loadAds.
                nativeLoading--;
                TextLog.logInfoTagged("AppnextAd", "native ad failed to load: " + error.getErrorMessage());

                AdTracker.trackFailed(context, "appnext", key, error.getErrorMessage());
            }
        });
        nativeAd.loadAd(new NativeAdRequest());

        // Reported right after the request is started, independent of its outcome.
        AdTracker.trackRequest(context, "appnext", key);
    }

    /**
     * Same gates as loadNative. The BannerView is created here and cached as-is once loaded, and
     * showBanner later attaches that same view.
     */
    private void loadBanner(final Context context, final String key) {
        if( bannerLoading >= loadLimit ) {
            return;
        }

        if (!isNetworkAvailable(context)) {
            return;
        }

        requestCount++;

        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (bannerAds.size() >= 2) {
            return;
        }

        bannerLoading++;
        TextLog.logInfoTagged("AppnextAd", " requstBanner loadcount : " + bannerLoading + "---key :" + key);
        final BannerView bannerView = new BannerView(context);
        bannerView.setPlacementId(key);
        bannerView.setBannerSize(BannerSize.BANNER);
        bannerView.setBannerListener(new BannerListener() {
            @Override
            public void onError(AppnextError appnextError) {
                bannerLoading--;
                TextLog.logInfoTagged("AppnextAd", "Banner ad failed to load: " + appnextError.getErrorMessage());

                AdTracker.trackFailed(context, "appnext", key, appnextError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(String s) {
                bannerLoading--;
                bannerAds.add(bannerView);
                TextLog.logInfoTagged("AppnextAd", "Banner onAdLoaded key : " + key + "  cache size : " + bannerAds.size());

                // Unlike native and interstitial, the next banner load starts at once inside this
                // callback. The cache cap and loadLimit stop the chain.
                loadBanner(context, pickKey(bannerKeys, requestCount));

                AdTracker.trackLoad(context, "appnext", key);
            }

            @Override
            public void adImpression() {
                super.adImpression();
                AdTracker.trackShow(context, "appnext", key);
            }

            @Override
            public void onAdClicked() {
                TextLog.logInfoTagged("AppnextAd", "Banner onAdLeftApplication ");

                AdTracker.trackClick(context, "appnext", key);
            }
        });
        bannerView.loadAd(new BannerAdRequest());

        AdTracker.trackRequest(context, "appnext", key);
    }

    /**
     * Same gates as loadNative. The Interstitial is final so its loaded callback can cache that
     * same object.
     */
    private void loadInterstitial(final Context context, final String key) {
        if( interstitialLoading >= loadLimit ) {
            return;
        }

        if (!isNetworkAvailable(context)) {
            return;
        }

        requestCount++;

        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (interstitialAds.size() >= 2) {
            return;
        }

        interstitialLoading++;
        TextLog.logInfoTagged("AppnextAd", " requstInt loadcount : " + interstitialLoading + "----key :" + key);
        final Interstitial interstitial = new Interstitial(context, key);
        interstitial.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String s) {
                // Released before the delayed reload so that reload is not blocked by this
                // request.
                interstitialLoading--;
                interstitialAds.add(interstitial);
                TextLog.logInfoTagged("AppnextAd", "InterstitialAd onAdLoaded key : " + key + " cache size : " + interstitialAds.size());

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial(context, pickKey(interstitialKeys, requestCount));
                    }
                }, 3000);

                AdTracker.trackLoad(context, "appnext", key);
            }
        });
        interstitial.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                TextLog.logInfoTagged("AppnextAd", "InterstitialAd onAdOpened ");

                AdTracker.trackShow(context, "appnext", key);
            }
        });
        interstitial.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                TextLog.logInfoTagged("AppnextAd", "InterstitialAd onAdLeftApplication ");

                AdTracker.trackClick(context, "appnext", key);
            }
        });
        interstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                TextLog.logInfoTagged("AppnextAd", "InterstitialAd onAdClosed ");
                // Tells the AdManager singleton the interstitial is gone.
                AdManager.getInstance().notifyInterstitialClosed();
            }
        });
        interstitial.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
                // As with the other types, an error releases the slot and schedules no retry.
                interstitialLoading--;
                TextLog.logInfoTagged("AppnextAd", "InterstitialAd ad failed to load: " + s);

                AdTracker.trackFailed(context, "appnext", key, s);
            }
        });
        interstitial.loadAd();

        AdTracker.trackRequest(context, "appnext", key);
    }

    /**
     * Inflates the Appnext native layout, fills icon, title, media, rating and description from
     * nativeAd, wires click handling, then adds the result to viewGroup.
     */
    private void renderNativeAd(ViewGroup viewGroup, NativeAd nativeAd) {
        // Inflated without a parent because the view is attached to viewGroup only at the end.
        View adView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_appnext_native, null);
        NativeAdView nativeAdView = (NativeAdView) adView.findViewById(R.id.na_view);
        ImageView icon = (ImageView) adView.findViewById(R.id.na_icon);
        TextView title = (TextView) adView.findViewById(R.id.na_title);
        MediaView media = (MediaView) adView.findViewById(R.id.na_media);

        Button install = (Button) adView.findViewById(R.id.install);

        TextView rating = (TextView) adView.findViewById(R.id.rating);
        TextView description = (TextView) adView.findViewById(R.id.description);

        // Only the install button and the media view are registered, so taps on the title, icon or
        // description are not handed to the SDK.
        ArrayList<View> clickableViews = new ArrayList<>();


        clickableViews.add(install);
        clickableViews.add(media);

        nativeAd.downloadAndDisplayImage(icon, nativeAd.getIconURL());
        title.setText(nativeAd.getAdTitle());

        nativeAd.setMediaView(media);

        //view settings
        rating.setText(nativeAd.getStoreRating());
        description.setText(nativeAd.getAdDescription());

        nativeAd.registerClickableViews(clickableViews);

        // Hands the SDK its container view; this comes after the media view and click targets are
        // set.
        nativeAd.setNativeAdView(nativeAdView);

        viewGroup.addView(adView);
    }

    /**
     * Returns false for a null context or when no network is active; otherwise it reports whether
     * the active network is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
