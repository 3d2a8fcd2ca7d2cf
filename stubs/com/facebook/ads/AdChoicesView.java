package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Facebook Audience Network's AdChoicesView (no ad network is reached): a plain grey
 * View of an icon's size.
 */
public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
        // A plain grey 16 dp square, unlike the real view, which shows the AdChoices icon.
        setBackgroundColor(Color.GRAY);
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
    }
}
