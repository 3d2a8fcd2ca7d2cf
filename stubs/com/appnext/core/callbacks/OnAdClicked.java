package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's OnAdClicked callback (no ad network is reached).
 */
public interface OnAdClicked {
    void adClicked();
}
