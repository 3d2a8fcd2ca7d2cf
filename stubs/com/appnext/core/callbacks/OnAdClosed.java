package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's OnAdClosed callback (no ad network is reached).
 */
public interface OnAdClosed {
    void onAdClosed();
}
