package com.appnext.banners;

/**
 * Stand-in for the Appnext SDK's BannerSize (no ad network is reached).
 */
public class BannerSize {
    public static final BannerSize BANNER = new BannerSize(50);

    /** Height in dp. */
    final int height;

    private BannerSize(int height) {
        this.height = height;
    }
}
