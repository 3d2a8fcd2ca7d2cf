package com.appnext.banners;

/**
 * Stand-in for the Appnext SDK's BannerAdRequest (no ad network is reached).
 */
public class BannerAdRequest {
}
