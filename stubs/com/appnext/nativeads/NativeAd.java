package com.appnext.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.appnext.core.AppnextError;

import java.util.List;

/**
 * Stand-in for the Appnext SDK's NativeAd (no ad network is reached): its load answers on the
 * main looper, setting its view reports the impression, and a click on a registered view reports
 * the click. It fetches and draws no image.
 */
public class NativeAd {
    private final String placementId;
    private NativeAdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setPrivacyPolicyColor(int color) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(NativeAdRequest request) {
        AppnextError.answer(placementId, new Runnable() {
            @Override
            public void run() {
                adListener.onAdLoaded(NativeAd.this);
            }
        }, new AppnextError.Failed() {
            @Override
            public void onError(AppnextError error) {
                adListener.onError(NativeAd.this, error);
            }
        });
    }

    public String getIconURL() {
        return "";
    }

    public void downloadAndDisplayImage(ImageView imageView, String url) {
    }

    /**
     * Returns a fixed title, where the SDK gives the loaded ad's own title.
     */
    public String getAdTitle() {
        return "Advertiser";
    }

    public String getStoreRating() {
        return "";
    }

    public String getAdDescription() {
        return "";
    }

    /**
     * Does nothing here, whereas the SDK shows the ad's media in this view.
     */
    public void setMediaView(MediaView mediaView) {
    }

    public void registerClickableViews(List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adListener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    public void setNativeAdView(NativeAdView nativeAdView) {
        adListener.adImpression(this);
    }
}
