package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Audience Network's Ad (no ad network is reached): the placement and load
 * state that every ad here shares. A load answers on the main looper: loaded, or the error code
 * that a test put into {@link AdError#FAILURES} for its placement.
 */
public abstract class Ad {
    private final String placementId;
    AdListener adListener;
    private boolean loaded;
    private boolean invalidated;

    Ad(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Integer errorCode = AdError.FAILURES.get(placementId);
                if (errorCode != null) {
                    adListener.onError(Ad.this, new AdError(errorCode));
                } else {
                    loaded = true;
                    adListener.onAdLoaded(Ad.this);
                }
            }
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public void destroy() {
        // Only sets the flag here; the real destroy also releases the ad's resources.
        invalidated = true;
    }
}
