// Stand-in for Google Mobile Ads' RewardedVideoAd: a load reports a fill; show() reports opened, started, rewarded and closed; nothing is shown.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * An interstitial stand-in that grants a reward: it loads and shows as InterstitialAd does (on the
 * main thread, once per load), and the video "plays" to its end at once, so the reward comes
 * before the close.
 */
public class RewardedVideoAd {

    /** What one watched video grants here: the stand-in's ad units are each set to 1. */
    private static final int REWARD_AMOUNT = 1;

    private final InterstitialAd ad = new InterstitialAd(null);
    private RewardedVideoAdListener listener;

    public RewardedVideoAd() {
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                    listener.onRewarded(new RewardItem(REWARD_AMOUNT));
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    /** The listener is read when the answer comes (the callers set it after loadAd). */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        // The unit ID and request are ignored, while Google's SDK loads the ad for the unit named.
        ad.loadAd(request);
    }

    public void show() {
        ad.show();
    }
}
