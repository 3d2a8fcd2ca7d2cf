package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's OnAdError callback (no ad network is reached).
 */
public interface OnAdError {
    void adError(String error);
}
