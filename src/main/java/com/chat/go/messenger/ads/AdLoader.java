/*
 * Keeps small per-format caches of ready ads (medium-rectangle views, banner views and
 * interstitials) and hands them out on request. preload starts one load per format. Each show call
 * takes the oldest cached ad, then posts a refill load to the main-looper handler whether or not
 * anything was shown. Every load is gated by a per-format in-flight counter against loadLimit, by
 * connectivity and by a cap of two cached ads. Ad unit keys rotate by requestCount, and a key that
 * fails with an invalid-request error is dropped from its list.
 */
package com.chat.go.messenger.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.chat.go.messenger.log.TextLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class AdLoader {
	/**
	 * Static, so every AdLoader instance shares it; it starts at 2, show lowers it to 1 once
	 * requestCount passes 15, and nothing shown raises it again.
	 */
	private static int loadLimit = 2;
	/**
	 * In-flight load counters, one per format: raised just before loadAd and lowered in onAdLoaded
	 * or onAdFailedToLoad, then compared against loadLimit.
	 */
	private int interstitialLoading = 0;
	private int nativeLoading = 0;
	private int bannerLoading = 0;
	/**
	 * Refill and delayed follow-up loads are posted here, so they run on the main thread after the
	 * current call returns.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Raised by every load attempt that passes the limit and network checks, even when the key is
	 * empty or the cache is full; it drives key rotation and the loadLimit drop.
	 */
	private int requestCount = 0;
	private List<AdView> nativeCache;
	private List<InterstitialAd> interstitialCache;
	private List<AdView> bannerCache;
	private List<String> nativeKeys;
	private List<String> interstitialKeys;
	private List<String> bannerKeys;

	/**
	 * Each key list starts with two entries, and the native list holds the same entries as the
	 * banner list, so both view formats request from the same units.
	 */
	public AdLoader() {
		nativeCache = new ArrayList<>();
		interstitialCache = new ArrayList<>();
		bannerCache = new ArrayList<>();

		interstitialKeys = new ArrayList<>();
		interstitialKeys.add("INTERSTITIAL_AD_UNIT_ID_1");
		interstitialKeys.add("INTERSTITIAL_AD_UNIT_ID_2");

		nativeKeys = new ArrayList<>();
		nativeKeys.add("BANNER_AD_UNIT_ID_1");
		nativeKeys.add("BANNER_AD_UNIT_ID_2");

		bannerKeys = new ArrayList<>();
		bannerKeys.add("BANNER_AD_UNIT_ID_1");
		bannerKeys.add("BANNER_AD_UNIT_ID_2");
	}

	/**
	 * Counts cached entries only; an entry that is no longer loaded still makes this true, while
	 * showInterstitial would then return false.
	 */
	public boolean hasInterstitial() {
		return interstitialCache.size() > 0;
	}

	/**
	 * Type 1 tries the medium-rectangle cache then the banner cache, type 2 the reverse, type 3
	 * the interstitial cache; any other type shows nothing and returns false. For example, with
	 * the native cache empty and one banner cached, show(ctx, 1, c) attaches the banner and
	 * returns true. The container is read only by types 1 and 2, the context only by type 3.
	 */
	public boolean show(Context context, int adType, ViewGroup adContainer) {
		boolean isShow = false;
		switch (adType) {
			case 1:
				isShow = showNative(adContainer);
				if (!isShow) {
					isShow = showBanner(adContainer);
				}
				break;
			case 2:
				isShow = showBanner(adContainer);
				if (!isShow) {
					isShow = showNative(adContainer);
				}
				break;
			case 3:
				isShow = showInterstitial(context);
				break;
		}
		// after many requests allow only one concurrent load per ad type
		if (requestCount > 15 && loadLimit == 2) {
			// Because loadLimit is static, this drop stays for every instance for the rest of the
			// process.
			loadLimit = 1;
		}
		return isShow;
	}

	/**
	 * requestCount is re-read for each call and a passing load raises it, so the formats get
	 * different keys: from 0, the banner uses index 0, the interstitial index 1 and the native 2 %
	 * 2 = 0.
	 */
	public void preload(Context context) {
		loadBanner(context, pickKey(bannerKeys, requestCount));
		loadInterstitial(context, pickKey(interstitialKeys, requestCount));
		loadNative(context, pickKey(nativeKeys, requestCount));
	}

	/**
	 * Modulo rotation: with two keys and requestCount 5 this picks index 1. Once invalid-request
	 * failures have emptied the list it returns an empty string, which each load method treats as
	 * no load.
	 */
	private String pickKey(List<String> keys, int requestCount) {
		if (keys.size() > 0) {
			return keys.get(requestCount % keys.size());
		}
		return "";
	}

	private boolean showInterstitial(final Context context) {
		boolean isShow = false;
		if (interstitialCache.size() > 0) {
			InterstitialAd interstitialAd = interstitialCache.get(0);
			// The entry leaves the cache before it is checked, so an unloaded or null entry is
			// dropped instead of blocking the queue.
			interstitialCache.remove(interstitialAd);
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
				isShow = true;
			}
		}
		// The refill runs whether or not an ad was shown, so the cache keeps being topped up after
		// a miss too.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadInterstitial(context, pickKey(interstitialKeys, requestCount));
			}
		});
		return isShow;
	}

	private boolean showBanner(final ViewGroup adContainer) {
		boolean isShow = false;
		if (bannerCache.size() > 0) {
			AdView adView = bannerCache.get(0);
			bannerCache.remove(adView);
			// Cached views are added in onAdLoaded, so this mainly guards against a view that
			// started loading again; such a view is dropped rather than shown.
			if (adView != null && !adView.isLoading()) {
				attachView(adContainer, adView);
				isShow = true;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Uses the container's application context, so the cached refill holds no screen.
				loadBanner(adContainer.getContext().getApplicationContext(), pickKey(bannerKeys, requestCount));
			}
		});
		return isShow;
	}

	/**
	 * Same flow as showBanner but over the medium-rectangle cache; both attach the view through
	 * attachView.
	 */
	private boolean showNative(final ViewGroup adContainer) {
		boolean isShow = false;
		if (nativeCache.size() > 0) {
			AdView adView = nativeCache.get(0);
			nativeCache.remove(adView);
			if (adView != null && !adView.isLoading()) {
				attachView(adContainer, adView);
				isShow = true;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadNative(adContainer.getContext().getApplicationContext(), pickKey(nativeKeys, requestCount));
			}
		});
		return isShow;
	}

	/**
	 * Checks run in a fixed order: in-flight limit, network, requestCount increment, then key and
	 * cache cap. A full cache therefore still advances the key rotation. A successful load
	 * schedules another attempt 3000 ms later, which stops once two ads are cached. A failure is
	 * not retried.
	 */
	private void loadNative(final Context context, final String key) {
		if (nativeLoading >= loadLimit) {
			return;
		}
		if (!isNetworkAvailable(context)) {
			return;
		}
		requestCount++;
		// The cap counts finished ads only, not loads still in flight.
		if (TextUtils.isEmpty(key) || nativeCache.size() >= 2) {
			return;
		}
		nativeLoading++;
		TextLog.logInfoTagged("ADXAd", " requstNative loadcount : " + nativeLoading + "---key :" + key);
		final AdView adView = new AdView(context);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adView.setAdUnitId(key);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Lowered before the follow-up is scheduled, so the next attempt is not blocked by
				// this load's slot.
				nativeLoading--;
				nativeCache.add(adView);
				TextLog.logInfoTagged("ADXAd", "native onAdLoaded key : " + key + " cache size : " + nativeCache.size());
				// preload next ad
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadNative(context, pickKey(nativeKeys, requestCount));
					}
				}, 3000);
				AdTracker.trackLoad(context, "adx", key);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				nativeLoading--;
				TextLog.logInfoTagged("ADXAd", "native ad failed to load: " + errorCode);
				AdTracker.trackFailed(context, "adx", key, "" + errorCode);
				// Only an invalid-request error changes state; a network error is just logged and
				// tracked.
				if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST || errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
					if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
						// Removing the key shrinks the list, so later modulo picks shift over the
						// remaining keys.
						nativeKeys.remove(key);
					}
				}
			}

			@Override
			public void onAdOpened() {
				TextLog.logInfoTagged("ADXAd", "native onAdOpened ");
			}

			@Override
			public void onAdLeftApplication() {
				TextLog.logInfoTagged("ADXAd", "native onAdLeftApplication ");
				AdTracker.trackClick(context, "adx", key);
			}

			@Override
			public void onAdClosed() {
				TextLog.logInfoTagged("ADXAd", "native onAdClosed ");
			}
		});
		adView.loadAd(adRequest);
		AdTracker.trackRequest(context, "adx", key);
	}

	/**
	 * Same gating and failure handling as loadNative, with BANNER size; on success it chains the
	 * next load immediately instead of after a delay.
	 */
	private void loadBanner(final Context context, final String key) {
		if (bannerLoading >= loadLimit) {
			return;
		}
		if (!isNetworkAvailable(context)) {
			return;
		}
		requestCount++;
		if (TextUtils.isEmpty(key) || bannerCache.size() >= 2) {
			return;
		}
		bannerLoading++;
		TextLog.logInfoTagged("ADXAd", " requstBanner loadcount : " + bannerLoading + "---key :" + key);
		final AdView adView = new AdView(context);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(key);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				bannerLoading--;
				bannerCache.add(adView);
				TextLog.logInfoTagged("ADXAd", "Banner onAdLoaded key : " + key + "  cache size : " + bannerCache.size());
				// This chain stops once the cache holds two banners, the in-flight limit is
				// reached, the network drops or the keys run out.
				loadBanner(context, pickKey(bannerKeys, requestCount));
				AdTracker.trackLoad(context, "adx", key);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				bannerLoading--;
				TextLog.logInfoTagged("ADXAd", "Banner ad failed to load: " + errorCode);
				AdTracker.trackFailed(context, "adx", key, "" + errorCode);
				if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST || errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
					if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
						bannerKeys.remove(key);
					}
				}
			}

			@Override
			public void onAdOpened() {
				TextLog.logInfoTagged("ADXAd", "Banner onAdOpened ");
			}

			@Override
			public void onAdLeftApplication() {
				TextLog.logInfoTagged("ADXAd", "Banner onAdLeftApplication ");
				AdTracker.trackClick(context, "adx", key);
			}

			@Override
			public void onAdClosed() {
				TextLog.logInfoTagged("ADXAd", "Banner onAdClosed ");
			}
		});
		adView.loadAd(adRequest);
		AdTracker.trackRequest(context, "adx", key);
	}

	/**
	 * Same gating as the view loaders. Shows are reported from onAdOpened rather than from
	 * attachView, and onAdClosed is what lets AdManager tell a waiting caller the interstitial
	 * closed.
	 */
	private void loadInterstitial(final Context context, final String key) {
		if (interstitialLoading >= loadLimit) {
			return;
		}
		if (!isNetworkAvailable(context)) {
			return;
		}
		requestCount++;
		if (TextUtils.isEmpty(key) || interstitialCache.size() >= 2) {
			return;
		}
		interstitialLoading++;
		TextLog.logInfoTagged("ADXAd", " requstInt loadcount : " + interstitialLoading + "----key :" + key);
		final InterstitialAd interstitialAd = new InterstitialAd(context);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		interstitialAd.setAdUnitId(key);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialLoading--;
				interstitialCache.add(interstitialAd);
				TextLog.logInfoTagged("ADXAd", "InterstitialAd onAdLoaded key : " + key + " cache size : " + interstitialCache.size());
				// preload next ad
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadInterstitial(context, pickKey(interstitialKeys, requestCount));
					}
				}, 3000);
				AdTracker.trackLoad(context, "adx", key);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				interstitialLoading--;
				TextLog.logInfoTagged("ADXAd", "InterstitialAd ad failed to load: " + errorCode);
				AdTracker.trackFailed(context, "adx", key, "" + errorCode);
				if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST || errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
					if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
						interstitialKeys.remove(key);
					}
				}
			}

			@Override
			public void onAdOpened() {
				TextLog.logInfoTagged("ADXAd", "InterstitialAd onAdOpened ");
				AdTracker.trackShow(context, "adx", key);
			}

			@Override
			public void onAdLeftApplication() {
				TextLog.logInfoTagged("ADXAd", "InterstitialAd onAdLeftApplication ");
				AdTracker.trackClick(context, "adx", key);
			}

			@Override
			public void onAdClosed() {
				TextLog.logInfoTagged("ADXAd", "InterstitialAd onAdClosed ");
				// Sends the local close broadcast that the receiver registered in
				// AdManager.showInterstitial turns into onClosed.
				AdManager.getInstance().notifyInterstitialClosed();
			}
		});
		interstitialAd.loadAd(adRequest);
		AdTracker.trackRequest(context, "adx", key);
	}

	private void attachView(ViewGroup adContainer, AdView adView) {
		// Existing children are left in place; the view is added on top of whatever the container
		// already holds.
		adContainer.addView(adView);
		AdTracker.trackShow(adContainer.getContext(), "adx", adView.getAdUnitId());
	}

	/**
	 * Returns false for a null context or when there is no active network, otherwise the active
	 * network's isAvailable result.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}
}
