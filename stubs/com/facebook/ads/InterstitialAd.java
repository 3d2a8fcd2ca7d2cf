package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Audience Network's InterstitialAd (no ad network is reached): show()
 * reports displayed, then dismissed on the main looper.
 */
public class InterstitialAd extends Ad {
    private InterstitialAdListener interstitialListener;

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
        this.interstitialListener = adListener;
    }

    public boolean show() {
        interstitialListener.onInterstitialDisplayed(this);
        // Dismissal follows at once here; the real ad stays up until the user closes it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialListener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
