/*
 * Handles rewarded video callbacks for one download request. The ad shows as soon as it loads, the
 * reward starts the download for the stored quality key, and a load failure shows the error toast.
 */
package com.evrozo.app.home;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardAdListener implements RewardedVideoAdListener {

    public final String episodeKey;
    public final DownloadHandler handler;

    public RewardAdListener(DownloadHandler downloadHandler, String episodeKey) {
        this.handler = downloadHandler;
        this.episodeKey = episodeKey;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        DownloadHandler.downloadAfterReward(handler, episodeKey);
        // Every callback except the load callback clears adLoading, so another request can load an
        // ad afterwards.
        handler.adapter.player.adLoading = false;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shows the ad on the same player object that loaded it.
        handler.adapter.player.rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoStarted() {
        handler.adapter.player.adLoading = false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        handler.adapter.player.adLoading = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        handler.adapter.player.adLoading = false;

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        handler.adapter.player.adLoading = false;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        DownloadHandler.reportAdLoadFailure(handler);
        handler.adapter.player.adLoading = false;
    }
}
