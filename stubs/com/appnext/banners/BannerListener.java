package com.appnext.banners;

import com.appnext.core.AppnextError;

/**
 * Stand-in for the Appnext SDK's BannerListener (no ad network is reached).
 */
public abstract class BannerListener {
    public void onError(AppnextError appnextError) {
    }

    public void onAdLoaded(String placementId) {
    }

    public void adImpression() {
    }

    public void onAdClicked() {
    }
}
