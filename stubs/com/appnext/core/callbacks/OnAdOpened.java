package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's OnAdOpened callback (no ad network is reached).
 */
public interface OnAdOpened {
    void adOpened();
}
