// Stand-in for Google Mobile Ads' MobileAds: hands out rewarded video ads and holds the stand-in's fill switch.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    /**
     * Stand-in only: true (the default) answers every load with a fill; a test sets false to have
     * every load fail with error code 3 (no fill).
     */
    public static volatile boolean standInFill = true;

    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Makes a new ad on each call, while Google's returns one shared instance.
        return new RewardedVideoAd();
    }
}
