package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's OnAdLoaded callback (no ad network is reached).
 */
public interface OnAdLoaded {
    void adLoaded(String placementId);
}
