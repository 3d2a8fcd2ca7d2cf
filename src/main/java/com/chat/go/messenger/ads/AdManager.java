/*
 * Singleton facade that, for each ad format, tries three sources in turn (the Facebook manager,
 * AdLoader and the Appnext loader) until one shows an ad. init stores the application context that
 * every later call passes on and starts preloading; before it runs, that context is null. Every
 * show call is posted to the main-looper handler, so it returns before any ad is shown. A closed
 * interstitial is reported back through a local broadcast that AdLoader triggers via
 * notifyInterstitialClosed.
 */
package com.chat.go.messenger.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ViewGroup;

import com.appnext.base.Appnext;
import com.chat.go.messenger.log.TextLog;
import com.facebook.FacebookSdk;

public class AdManager {
	/**
	 * Created eagerly when the class loads, so startTime, and with it the 20 s window in
	 * showInterstitial, counts from class load rather than from init.
	 */
	private static AdManager instance = new AdManager();
	private Context appContext;
	private AdLoader adLoader;
	private FbAdManager fbAdManager;
	private AppnextAdLoader appnextLoader;
	private Handler mainHandler;
	private long startTime;

	private AdManager() {
		adLoader = new AdLoader();
		fbAdManager = new FbAdManager();
		appnextLoader = new AppnextAdLoader();
		mainHandler = new Handler(Looper.getMainLooper());
		startTime = System.currentTimeMillis();
	}

	public static AdManager getInstance() {
		return instance;
	}

	public Context getContext() {
		return appContext;
	}

	public void init(Context context) {
		// Only the application context is kept, so no activity is held by the singleton.
		appContext = context.getApplicationContext();
		Log.e("initialized", "initialized : " + FacebookSdk.isInitialized());
		Appnext.init(context);
		loadAll();
	}

	public void loadAll() {
		// Posting ensures the three loaders run on the main thread even when loadAll is called
		// from another thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				adLoader.preload(appContext);
				fbAdManager.preloadAds(appContext);
				appnextLoader.loadAds(appContext);
			}
		});
	}

	public void showBanner(final ViewGroup adContainer) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Type 2 asks for a banner; inside AdLoader a missing banner falls back to a
				// medium-rectangle view before Appnext is tried.
				boolean shown = fbAdManager.showAd(appContext, 2, adContainer);
				if(!shown){
					shown = adLoader.show(appContext, 2, adContainer);
				}
				if(!shown){
					shown = appnextLoader.showAd(appContext, 2, adContainer);
				}
				TextLog.logDebugTagged("AdMananger", "showBannerAD : " + shown);
				// Tracked whether or not any source showed an ad.
				AdTracker.trackRequestShow(appContext, "banner");
			}
		});
	}

	public void showNative(final ViewGroup adContainer) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean shown = fbAdManager.showAd(appContext, 1, adContainer);
				if(!shown){
					shown = adLoader.show(appContext, 1, adContainer);
				}
				if(!shown){
					shown = appnextLoader.showAd(appContext, 1, adContainer);
				}
				TextLog.logDebugTagged("AdMananger", "showNativeAD : " + shown);
				AdTracker.trackRequestShow(appContext, "native");
			}
		});
	}

	/**
	 * Example: 15 s after startTime AdLoader is tried, then Appnext; at 25 s the Facebook manager
	 * goes first. With a callback, a shown ad gets onShown plus a receiver for the close action,
	 * and no ad gets onNoAd; a null callback registers nothing.
	 */
	public void showInterstitial(final AdCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean shown;
				// For the first 20 s (20 * 1000 ms) after startTime, fbAdManager is skipped and
				// adLoader goes first.
				if (System.currentTimeMillis() - startTime > 20 * 1000) {
					shown = fbAdManager.showAd(appContext, 3, null);
					if (!shown) {
						shown = adLoader.show(appContext, 3, null);
					}
					if (!shown) {
						shown = appnextLoader.showAd(appContext, 3, null);
					}
				} else {
					shown = adLoader.show(appContext, 3, null);
					if (!shown) {
						shown = appnextLoader.showAd(appContext, 3, null);
					}
				}
				TextLog.logDebugTagged("AdMananger", "showINT : " + shown);
				if (callback != null) {
					if (shown) {
						callback.onShown();
						TextLog.logDebugTagged("AdMananger", "Interstitial ad registerReceiver!");
						final BroadcastReceiver receiver = new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								if (callback != null) {
									callback.onClosed();
								}
								// Unregistering makes each receiver fire once, so a later close
								// cannot call an older callback again.
								LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
								TextLog.logDebugTagged("AdMananger", "Interstitial ad unregisterReceiver!");
							}
						};
						IntentFilter intentFilter = new IntentFilter();
						intentFilter.addAction("AD_INTERSTITIALAD_CLODE");
						LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
					} else {
						callback.onNoAd();
					}
				}
				AdTracker.trackRequestShow(appContext, "int");
			}
		});
	}

	/**
	 * Uses the post-window order but ignores the 20 s window; the AdLoader part only checks that
	 * an interstitial is cached.
	 */
	public boolean isAdAvailable() {
		boolean ready = fbAdManager.isInterstitialReady();
		if(!ready){
			ready = adLoader.hasInterstitial();
		}
		if(!ready){
			ready = appnextLoader.hasInterstitialAd();
		}
		return ready;
	}

	public void notifyInterstitialClosed() {
		// The action string must match the filter registered in showInterstitial, or the waiting
		// callback never gets onClosed.
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("AD_INTERSTITIALAD_CLODE"));
	}

	/**
	 * Only onClosed must be implemented; onNoAd and onShown default to doing nothing.
	 */
	public abstract static class AdCallback {
		public abstract void onClosed();
		public void onNoAd(){}
		public void onShown(){}
	}
}
