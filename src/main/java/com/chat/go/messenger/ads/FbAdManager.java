/*
 * Keeps a small cache of loaded Facebook Audience Network ads in three formats (native banner,
 * interstitial and native) and hands one out when the app asks to show an ad. Each load method
 * picks a placement id by rotating through its format's list with the shared requestCount, and it
 * skips ids that are in a back-off window. On success it caches the ad and chains another load. On
 * failure it records a back-off or drops the id. The show methods use the first usable cached ad,
 * discard invalidated ones and post a refill load on the main thread, while preloadAds starts one
 * load per format so ads can be cached before the first showAd call.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.go.messenger.R;
import com.chat.go.messenger.log.TextLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FbAdManager {

    /**
     * Maximum number of simultaneous in-flight loads per format. It is static, so every instance
     * shares it, and showAd lowers it once to 1 after more than 10 requests; no code here raises
     * it back.
     */
    private static int loadLimit = 2;

    /**
     * Handler on the main looper. Refill loads are posted through it so they run after the current
     * show or callback returns, and the 3000 ms delayed reloads are scheduled on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * In-flight load counters per format. Each is raised just before loadAd and lowered in onError
     * or onAdLoaded, and a load is refused while its counter is at or above loadLimit.
     */
    private int interstitialLoading = 0, nativeLoading = 0, bannerLoading = 0;

    // placement id -> time of the error that caused the back-off
    private HashMap<String, Long> longBackoffSince;
    /**
     * Placement id -> time of the error. Ids here are skipped for 30 seconds and are checked
     * before longBackoffSince.
     */
    private HashMap<String, Long> shortBackoffSince;
    /**
     * Incremented by every load attempt that passes the in-flight and network checks, even when
     * the attempt then stops on an empty id or a full cache. nextPlacementId takes it modulo the
     * list size to rotate placements.
     */
    private int requestCount;

    // cache for ads
    private List<NativeBannerAd> loadedBanners;
    /**
     * The caches are only compared against a size of 2 when a load starts. The show methods remove
     * the ads they use or find invalidated.
     */
    private List<InterstitialAd> loadedInterstitials;
    private List<NativeAd> loadedNativeAds;

    /**
     * These lists are public and mutable. onError removes an id on code 1203, and the rotation
     * still works because nextPlacementId takes the modulus of the current size.
     */
    public List<String> interstitialPlacementIds;
    public List<String> nativePlacementIds;
    public List<String> bannerPlacementIds;

    /**
     * Seeds two placement ids per format; the back-off maps and the caches start empty.
     */
    public FbAdManager() {
        longBackoffSince = new HashMap<>();
        shortBackoffSince = new HashMap<>();
        requestCount = 0;
        loadedBanners = new ArrayList<>();
        loadedInterstitials = new ArrayList<>();
        loadedNativeAds = new ArrayList<>();
        interstitialPlacementIds = new ArrayList<>();
        interstitialPlacementIds.add("FB_INTERSTITIAL_PLACEMENT_ID_1");
        interstitialPlacementIds.add("FB_INTERSTITIAL_PLACEMENT_ID_2");
        nativePlacementIds = new ArrayList<>();
        nativePlacementIds.add("FB_NATIVE_PLACEMENT_ID_1");
        nativePlacementIds.add("FB_NATIVE_PLACEMENT_ID_2");
        bannerPlacementIds = new ArrayList<>();
        bannerPlacementIds.add("FB_BANNER_PLACEMENT_ID_1");
        bannerPlacementIds.add("FB_BANNER_PLACEMENT_ID_2");
        longBackoffSince.clear();
        shortBackoffSince.clear();
    }

    /* Param: 1=native (banner fallback), 2=banner (native fallback), 3=interstitial*/
    public boolean showAd(Context context, int showForm, ViewGroup viewGroup) {
        boolean ret = false;
        // Form 1 tries native then banner, form 2 tries banner then native, and form 3 tries only
        // an interstitial. The fallback runs only when the first attempt returned false, and any
        // other value shows nothing and returns false.
        switch (showForm) {
            case 1:
                ret = showNativeAd(viewGroup);
                if (!ret) {
                    ret = showBannerAd(viewGroup);
                }
                break;
            case 2:
                ret = showBannerAd(viewGroup);
                if(!ret) {
                    ret = showNativeAd(viewGroup);
                }
                break;
            case 3:
                ret = showInterstitial(context);
                break;
            default:
                break;
        }

        // Once more than 10 requests have been counted, the per-format in-flight limit drops from
        // 2 to 1. This check runs only after a show attempt, never inside the load methods.
        if (requestCount > 10 && loadLimit == 2) {
            loadLimit = 1;
        }
        return ret;
    }

    /**
     * Returns the id at loadCount modulo the list size, or an empty string when the list is empty
     * or that id is still backing off, which makes the load methods stop. Example: with two ids
     * and loadCount 5, index 5 % 2 = 1 is chosen; if that id got a short back-off 10 seconds ago,
     * "" is returned and no other id is tried.
     */
    private String nextPlacementId(List<String> placementIds, int loadCount) {
        String ret = "";
        if (placementIds.size() > 0) {
            ret = placementIds.get(loadCount%placementIds.size());
            // The short map is checked first. If the id is there and its window has passed, the
            // entry is removed and the id is returned without consulting the long map.
            if (shortBackoffSince.containsKey(ret)) {
                Long ts = shortBackoffSince.get(ret);
                // The window is 1000*30 = 30,000 ms, and because the test is strictly greater,
                // exactly 30,000 ms elapsed still counts as backing off.
                if (System.currentTimeMillis() - ts > 1000*30) {
                    shortBackoffSince.remove(ret);
                } else {
                    ret = "";
                }
            } else if (longBackoffSince.containsKey(ret)) {
                Long ts = longBackoffSince.get(ret);
                // The long window is 1000*60*30 = 1,800,000 ms (30 minutes). An expired entry is
                // removed so the id is usable again.
                if (System.currentTimeMillis() - ts > 1000*60*30) {
                    longBackoffSince.remove(ret);
                } else {
                    ret = "";
                }
            }
        }
        return ret;
    }

    /**
     * True whenever any interstitial is cached, even one that is invalidated or not loaded;
     * showInterstitial makes those checks.
     */
    public boolean isInterstitialReady() {
        return loadedInterstitials.size() > 0;
    }

    /**
     * Arguments are evaluated at each call. If loadBannerAd passes its gates and bumps
     * requestCount from 0 to 1, the interstitial id is taken at index 1 and the native id at index
     * 2 % 2 = 0.
     */
    public void preloadAds(Context ctx) {
        loadBannerAd(ctx, nextPlacementId(bannerPlacementIds, requestCount));
        loadInterstitialAd(ctx, nextPlacementId(interstitialPlacementIds, requestCount));
        loadNativeAd(ctx, nextPlacementId(nativePlacementIds, requestCount));
    }

    /**
     * Shows at most one cached interstitial and returns the SDK's show() result. Because !ret is
     * rechecked for each ad, a show() that returns false lets the next loaded ad be tried. The
     * attempted ad and any invalidated ones are dropped from the cache.
     */
    private boolean showInterstitial(final Context context) {
        boolean ret = false;
        if (loadedInterstitials.size() > 0) {
            List<InterstitialAd> ads = new ArrayList<>();
            for (InterstitialAd interstitialAd : loadedInterstitials) {
                if (interstitialAd == null) {
                    continue;
                } else if(interstitialAd.isAdInvalidated()) {
                    // An invalidated ad is discarded, and a fresh load is requested for the same
                    // placement id, subject to the usual gates in loadInterstitialAd.
                    ads.add(interstitialAd);
                    // reload this placement
                    loadInterstitialAd(context, interstitialAd.getPlacementId());
                } else if (!ret && interstitialAd.isAdLoaded()) {
                    ret = interstitialAd.show();
                    ads.add(interstitialAd);
                }
            }
            // Removal waits until after the loop because removing from the list inside a for-each
            // would throw ConcurrentModificationException. Loaded ads skipped after the first
            // success, and ads not yet loaded, stay cached.
            loadedInterstitials.removeAll(ads);
        }

        // A refill load is posted on every call, whether or not an ad was shown, so the cache is
        // topped up after this method returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadInterstitialAd(context, nextPlacementId(interstitialPlacementIds, requestCount));
            }
        });
        return ret;
    }

    /**
     * Follows the showInterstitial pattern, but it renders the first loaded native ad into
     * viewGroup and reports true once rendered. viewGroup must have a context, since both the
     * reloads and the posted refill call getContext on it.
     */
    private boolean showNativeAd(final ViewGroup viewGroup) {
        boolean ret = false;
        if (loadedNativeAds.size() > 0) {
            List<NativeAd> ads = new ArrayList<>();
            for (NativeAd ad : loadedNativeAds) {
                if (ad == null) {
                    continue;
                } else if(ad.isAdInvalidated()) {
                    ads.add(ad);
                    loadNativeAd(viewGroup.getContext().getApplicationContext(), ad.getPlacementId());
                } else if (!ret && ad.isAdLoaded()) {
                    // ret is set before rendering, so any later loaded ad in the list stays cached
                    // for the next call.
                    ret = true;
                    renderNativeAd(viewGroup, ad);
                    ads.add(ad);
                }
            }
            loadedNativeAds.removeAll(ads);
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadNativeAd(viewGroup.getContext().getApplicationContext(), nextPlacementId(nativePlacementIds, requestCount));
            }
        });
        return ret;
    }

    /**
     * Banner counterpart of showNativeAd. showAd calls it first for form 2 and as the fallback for
     * form 1.
     */
    private boolean showBannerAd(final ViewGroup viewGroup) {
        boolean ret = false;
        if (loadedBanners.size() > 0) {
            List<NativeBannerAd> ads = new ArrayList<>();
            for (NativeBannerAd bannerAd : loadedBanners) {
                if (bannerAd == null) {
                    continue;
                } else if(bannerAd.isAdInvalidated()) {
                    ads.add(bannerAd);
                    loadBannerAd(viewGroup.getContext().getApplicationContext(), bannerAd.getPlacementId());
                } else if (!ret && bannerAd.isAdLoaded()) {
                    ret = true;
                    renderBannerAd(viewGroup, bannerAd);
                    ads.add(bannerAd);
                }
            }
            loadedBanners.removeAll(ads);
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd(viewGroup.getContext().getApplicationContext(), nextPlacementId(bannerPlacementIds, requestCount));
            }
        });
        return ret;
    }

    /**
     * The gates run in order: the in-flight limit, the network, the requestCount bump, and then an
     * empty id or a cache already holding 2 banners ends the attempt. Because requestCount moves
     * even on those last exits, the next attempt rotates to the other id; e.g. with count 4 and
     * index 0 backing off, the next call uses count 5 and index 1.
     */
    private void loadBannerAd(final Context context, final String placementId) {
        if (bannerLoading >= loadLimit) {
            return;
        }

        if (!isNetworkAvailable(context)) {
            return;
        }

        requestCount++;
        if (TextUtils.isEmpty(placementId) || loadedBanners.size() >= 2) {
            return;
        }

        // The counter rises only when a request is really sent, and onError or onAdLoaded lowers
        // it once. The cache-size check happens only at request time, so loads already in flight
        // can still add to the cache after it reaches 2.
        bannerLoading++;
        TextLog.logInfoTagged("FBAd", " requstBanner loadcount : " + bannerLoading + "---key :" + placementId);
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, placementId);
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                TextLog.logInfoTagged("FBAd", "NativeBannerAd ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                bannerLoading--;
                AdTracker.trackFailed(context, "fb", placementId, adError.getErrorCode() + "");
                TextLog.logInfoTagged("FBAd", "NativeBannerAd ad failed to load: " + adError.getErrorCode() + "  key ： " + placementId);
                // Code 1203 removes the placement from its list for the rest of this manager's
                // life. Codes 1001, 2001 and 2002 put it in the 30-second map, and 1002 puts it in
                // the 30-minute map. Any other code records nothing, so the id stays eligible.
                if(adError.getErrorCode() == 1203) {
                    bannerPlacementIds.remove(placementId);
                } else if (adError.getErrorCode() == 1001
                        || adError.getErrorCode() == 2001
                        || adError.getErrorCode() == 2002) {
                    // back off for 30 seconds
                    shortBackoffSince.put(placementId, System.currentTimeMillis());
                } else if (adError.getErrorCode() == 1002) {
                    longBackoffSince.put(placementId, System.currentTimeMillis());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                bannerLoading--;
                TextLog.logInfoTagged("FBAd", "NativeBannerAd onAdLoaded key : " + placementId + "  cache size : " + loadedBanners.size());
                // The loaded ad is cached and another banner load starts at once. Loading keeps
                // chaining until the cache is full, the rotation lands on an empty or backing-off
                // id, or a gate fails.
                loadedBanners.add(nativeBannerAd);
                // cache the next ad right away
                loadBannerAd(context, nextPlacementId(bannerPlacementIds, requestCount));
                AdTracker.trackLoad(context, "fb", placementId);
            }

            @Override
            public void onAdClicked(Ad ad) {
                TextLog.logDebugTagged("FBAd", "NativeBannerAd ad clicked!");
                AdTracker.trackClick(context, "fb", placementId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                TextLog.logDebugTagged("FBAd", "NativeBannerAd ad impression logged!");
            }
        };

        nativeBannerAd.setAdListener(adListener);
        nativeBannerAd.loadAd();
        AdTracker.trackRequest(context, "fb", placementId);
    }

    /**
     * Uses the same gating as loadBannerAd, with the interstitial counter and cache. The listener
     * also handles display and dismissal.
     */
    private void loadInterstitialAd(final Context context, final String placementId) {
        if (interstitialLoading >= loadLimit) {
            return;
        }

        if (!isNetworkAvailable(context)) {
            return;
        }

        requestCount++;
        if (TextUtils.isEmpty(placementId) || loadedInterstitials.size() >= 2) {
            return;
        }

        interstitialLoading++;
        TextLog.logInfoTagged("FBAd", " requstInt loadcount : " + interstitialLoading + "----key :" + placementId);
        final InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                TextLog.logInfoTagged("FBAd", "Interstitial ad displayed.");
                AdTracker.trackShow(context, "fb", placementId);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                TextLog.logInfoTagged("FBAd", "Interstitial ad dismissed.");
                // A dismissed interstitial is destroyed and AdManager is told it closed; the ad
                // already left the cache when it was shown.
                interstitialAd.destroy();
                AdManager.getInstance().notifyInterstitialClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                interstitialLoading--;
                TextLog.logInfoTagged("FBAd", "Interstitial ad failed to load: " + adError.getErrorCode() + "  key ： " + placementId);
                AdTracker.trackFailed(context, "fb", placementId, adError.getErrorCode() + "");
                if(adError.getErrorCode() == 1203) {
                    interstitialPlacementIds.remove(placementId);
                } else if (adError.getErrorCode() == 1001
                        || adError.getErrorCode() == 2001
                        || adError.getErrorCode() == 2002) {
                    // backoff 30seconds
                    shortBackoffSince.put(placementId, System.currentTimeMillis());
                } else if (adError.getErrorCode() == 1002) {
                    longBackoffSince.put(placementId, System.currentTimeMillis());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                interstitialLoading--;
                TextLog.logInfoTagged("FBAd", "InterstitialAd onAdLoaded key : " + placementId + " cache size : " + loadedInterstitials.size());
                loadedInterstitials.add(interstitialAd);
                // Unlike banners, the follow-up interstitial load waits 3000 ms on mainHandler.
                // The id is chosen when the runnable runs, using requestCount at that time.
                mainHandler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       loadInterstitialAd(context, nextPlacementId(interstitialPlacementIds, requestCount));
                   }
                }, 3000);
                AdTracker.trackLoad(context, "fb", placementId);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                TextLog.logDebugTagged("FBAd", "Interstitial ad clicked!");
                AdTracker.trackClick(context, "fb", placementId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                TextLog.logDebugTagged("FBAd", "Interstitial ad impression logged!");
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
        AdTracker.trackRequest(context, "fb", placementId);
    }

    /**
     * Uses the same gating and error handling as the other loads, applied to native ads and their
     * own counter, cache and placement list.
     */
    private void loadNativeAd(final Context context, final String placementId) {
        if(nativeLoading >= loadLimit) {
            return;
        }

        if (!isNetworkAvailable(context)) {
            return;
        }

        requestCount++;
        if (TextUtils.isEmpty(placementId) || loadedNativeAds.size() >= 2) {
            return;
        }

        nativeLoading++;
        TextLog.logInfoTagged("FBAd", " requstNativeAd loadcount : " + nativeLoading + "---key :" + placementId);
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                nativeLoading--;
                TextLog.logInfoTagged("FBAd", "Native ad failed to load: " + error.getErrorCode() + "  key ： " + placementId);
                AdTracker.trackFailed(context, "fb", placementId, error.getErrorCode() + "");
                if(error.getErrorCode() == 1203) {
                    nativePlacementIds.remove(placementId);
                } else if (error.getErrorCode() == 1001
                        || error.getErrorCode() == 2001
                        || error.getErrorCode() == 2002) {
                        // backoff 30seconds
                    shortBackoffSince.put(placementId, System.currentTimeMillis());
                } else if (error.getErrorCode() == 1002) {
                    longBackoffSince.put(placementId, System.currentTimeMillis());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                nativeLoading--;
                TextLog.logInfoTagged("FBAd", "native onAdLoaded key : " + placementId + " cache size : " + loadedNativeAds.size());
                loadedNativeAds.add(nativeAd);
                // The follow-up native load runs after 3000 ms, with the placement id picked when
                // the runnable runs.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNativeAd(context, nextPlacementId(nativePlacementIds, requestCount));
                    }
                }, 3000);
                AdTracker.trackLoad(context, "fb", placementId);
            }

            @Override
            public void onAdClicked(Ad ad) {
                TextLog.logInfoTagged("FBAd", "Native ad clicked!");
                AdTracker.trackClick(context, "fb", placementId);
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                TextLog.logInfoTagged("FBAd", "Native ad finished downloading all assets.");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                TextLog.logDebugTagged("FBAd", "Native ad impression logged!");
            }
        });
        nativeAd.loadAd();
        AdTracker.trackRequest(context, "fb", placementId);
    }

    /**
     * unregisterView clears any earlier binding before the banner is bound to a fresh layout. The
     * layout is inflated with attachToRoot false and then appended, so existing children of
     * adContainer are kept. It must provide the ids looked up below with these exact view types
     * (ad_choices_container as a RelativeLayout), or the casts throw ClassCastException.
     */
    private void renderBannerAd(ViewGroup adContainer, NativeBannerAd bannerAd) {
        // Create native UI using the ad metadata.
        bannerAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(adContainer.getContext());
        LinearLayout nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, adContainer, false);
        adContainer.addView(nativeAdLayout);

        RelativeLayout adChoicesContainer = (RelativeLayout)nativeAdLayout.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(adContainer.getContext(), bannerAd, true);
        // The AdChoicesView is inserted at index 0, so it comes before any other children of its
        // container.
        adChoicesContainer.addView(adChoicesView, 0);
        TextView nativeAdTitle = (TextView) nativeAdLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = (AdIconView) nativeAdLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(bannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(bannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(bannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(bannerAd.getAdSocialContext());
        sponsoredLabel.setText(bannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        // Random.nextInt() draws from the full int range, so the test holds for every negative
        // value and for 0 through 6, about half the time. Only then is the title clickable, while
        // the call-to-action button always is.
        if (new Random().nextInt() < 7) {
            clickableViews.add(nativeAdTitle);
        }
        clickableViews.add(nativeAdCallToAction);
        // The whole layout is registered as the ad's container, and the icon view is passed as its
        // icon.
        bannerAd.registerViewForInteraction(nativeAdLayout, nativeAdIconView, clickableViews);

        AdTracker.trackShow(adContainer.getContext(), "fb", bannerAd.getPlacementId());
    }

    /**
     * Native counterpart of renderBannerAd, with the same append-and-cast rules. This layout also
     * carries a MediaView, body text and a title layout, and its ad_choices_container must be a
     * LinearLayout.
     */
    private void renderNativeAd(ViewGroup adContainer, NativeAd nativeAd) {
        // Unregister last ad
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(adContainer.getContext());
        LinearLayout nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
        adContainer.addView(nativeAdLayout);

        LinearLayout adChoicesContainer = (LinearLayout)nativeAdLayout.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(adContainer.getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
        AdIconView nativeAdIcon = (AdIconView) nativeAdLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) nativeAdLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) nativeAdLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
        final View linearLayoutTitle = nativeAdLayout.findViewById(R.id.layout_title);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        // This is the same full-range draw as in renderBannerAd: it is true for any negative value
        // and for 0 through 3, roughly half of calls, and then the whole title layout becomes
        // clickable.
        if (new Random().nextInt() < 4) {
            clickableViews.add(linearLayoutTitle);
        }
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                nativeAdLayout, nativeAdMedia, nativeAdIcon, clickableViews);
        // Shows of native and banner ads are tracked here, while interstitial shows are tracked
        // from onInterstitialDisplayed.
        AdTracker.trackShow(adContainer.getContext(), "fb", nativeAd.getPlacementId());
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * NetworkInfo.isAvailable. Every load method calls it before counting a request.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager mgrConn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = mgrConn.getActiveNetworkInfo();
        if (ni != null){
            return ni.isAvailable();
        } else {
            return false;
        }
    }
}
