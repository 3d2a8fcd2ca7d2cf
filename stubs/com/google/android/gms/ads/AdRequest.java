package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest (no ad network is reached). A load answers on
 * the main looper: loaded, or the error code that a test put into {@link #FAILURES} for its ad unit.
 */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /** Ad unit id -> error code its loads answer with. */
    public static final Map<String, Integer> FAILURES = new HashMap<>();

    void answer(final String adUnitId, final AdListener listener, final Runnable done) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                done.run();
                Integer errorCode = FAILURES.get(adUnitId);
                if (errorCode != null) {
                    listener.onAdFailedToLoad(errorCode);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
