// Stand-in for Google Mobile Ads' InterstitialAd: a load reports a fill; show() reports the ad opened and closed; nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Which unit is asked for only matters to a real network. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread, to the listener set by then, as a network answer would. */
    public void loadAd(AdRequest request) {
        // Nothing checks for an ad unit ID here, while Google's InterstitialAd throws
        // IllegalStateException when loadAd comes before setAdUnitId.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = MobileAds.standInFill;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }

    /** An ad is shown once per load; without a loaded ad nothing happens. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
