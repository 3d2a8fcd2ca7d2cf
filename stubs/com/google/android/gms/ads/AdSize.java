package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize (no ad network is reached).
 */
public class AdSize {
    /**
     * Height only; the real sizes also carry widths of 320 and 300 dp.
     */
    public static final AdSize BANNER = new AdSize(50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);

    /** Height in dp. */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
