package com.appnext.nativeads;

/**
 * Stand-in for the Appnext SDK's NativeAdRequest (no ad network is reached).
 */
public class NativeAdRequest {
}
