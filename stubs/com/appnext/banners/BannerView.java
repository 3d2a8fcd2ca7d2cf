package com.appnext.banners;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.appnext.core.AppnextError;

/**
 * Stand-in for the Appnext SDK's BannerView (no ad network is reached): a plain grey View of its
 * banner size's height whose load answers through its listener on the main looper, and whose click
 * reports the click.
 */
public class BannerView extends View {
    private String placementId;
    private BannerListener bannerListener;

    public BannerView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerListener.onAdClicked();
            }
        });
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerSize(BannerSize bannerSize) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (bannerSize.height * getResources().getDisplayMetrics().density)));
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * The request is ignored here, unlike the SDK, which loads with its settings.
     */
    public void loadAd(BannerAdRequest request) {
        AppnextError.answer(placementId, new Runnable() {
            @Override
            public void run() {
                bannerListener.onAdLoaded(placementId);
            }
        }, new AppnextError.Failed() {
            @Override
            public void onError(AppnextError error) {
                bannerListener.onError(error);
            }
        });
    }
}
