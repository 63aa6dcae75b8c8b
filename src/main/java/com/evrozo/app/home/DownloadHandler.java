/*
 * Serves episode download requests on the main thread. A message carrying a quality key either
 * starts the download at once or first loads a rewarded video ad, whose listener starts the
 * download later. The download turns the current episode name into a file name and queues it with
 * the system DownloadManager under the public Downloads folder. It then bumps the stored download
 * count and updates the row's counter. The player's adLoading flag is shared with RewardAdListener
 * and stops a second ad load while one is pending.
 */
package com.evrozo.app.home;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.iridiumgames.animaze.R;

import java.io.File;

import unnamed.ActiveDeviceState;
import unnamed.AdRequestFactory;
import unnamed.AnimeDatabaseHelper;
import unnamed.AppUtils;

public class DownloadHandler extends Handler {
    /**
     * The adapter supplies the player and the toast context; the holder is the list row whose
     * download counter is refreshed.
     */
    public final EpisodePlayerActivity.EpisodeListAdapter adapter;
    public final EpisodePlayerActivity.EpisodeListAdapter.EpisodeViewHolder holder;

    public DownloadHandler(EpisodePlayerActivity.EpisodeListAdapter episodeListAdapter, Looper mainLooper, EpisodePlayerActivity.EpisodeListAdapter.EpisodeViewHolder holder) {
        super(mainLooper);
        this.adapter = episodeListAdapter;
        this.holder = holder;
    }

    /**
     * Static bridges that RewardAdListener calls back into.
     */
    public static void reportAdLoadFailure(DownloadHandler handler) {
        handler.showLoadError();
    }

    public static void downloadAfterReward(DownloadHandler handler, String url) {
        handler.downloadEpisode(url);
    }

    /**
     * key selects an entry in the player's qualityLinks map, and that entry's URL is the download
     * source.
     */
    public final void downloadEpisode(String key) {
        // Every character other than a letter, digit, dot or hyphen becomes an underscore; for
        // example "Ep 1: Start" becomes "Ep_1__Start", then ".mp4" is appended.
        String epTitle = adapter.player.currentEpisode.getName().replaceAll("[^a-zA-Z0-9\\.-]", "_");
        epTitle = epTitle + ".mp4";
        Toast.makeText(adapter.activity, "Downloading " + epTitle, Toast.LENGTH_SHORT).show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(adapter.player.qualityLinks.get(key).getUrl()));
        String path = Environment.DIRECTORY_DOWNLOADS;
        // The file lands at Downloads/<app name>/<title>.mp4 on shared external storage.
        request.setDestinationInExternalPublicDir(path, adapter.activity.getResources().getString(R.string.app_name) + File.separator + epTitle);
        request.setTitle(epTitle);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) adapter.player.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        AnimeDatabaseHelper.getInstance().incrementDownloadCount(adapter.player.animeLocation, adapter.player.currentEpisode.getLocation());
        // Adds one locally to the episode's loaded count to match the increment just stored.
        holder.downloadsCount.setText(AppUtils.formatCount(adapter.player.currentEpisode.getDownloads() + 1L, ""));
        // Cleared so a later request may load another ad.
        adapter.player.adLoading = false;
        Toast.makeText(adapter.activity, "Downloading Video.. Please check you notification..", Toast.LENGTH_SHORT).show();

    }

    public final void showLoadError() {
        Toast.makeText(adapter.activity, "Unable to load video, ad Please try again after sometime", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleMessage(Message inputMessage) {
        // obj carries the quality key that downloadEpisode looks up.
        String episodeURL = (String) inputMessage.obj;
        // Active devices skip the ad and return early, after dismissing the download popup.
        if (ActiveDeviceState.getInstance().isActive()) {
            downloadEpisode(episodeURL);
            adapter.player.downloadPopup.dismiss();
            return;
        } else if (!adapter.player.adLoading) {
            // Pick an ad unit based on the current time
            adapter.player.rewardedVideoAd.loadAd(adapter.player.downloadAdUnits[(int) (System.currentTimeMillis() % adapter.player.downloadAdUnits.length)], AdRequestFactory.createAdRequest());
            adapter.player.adLoading = true;
            Toast.makeText(adapter.activity, "Loading Video ad, Please wait...", Toast.LENGTH_SHORT).show();
            // The listener keeps this handler and key, so the reward callback downloads the same
            // quality.
            adapter.player.rewardedVideoAd.setRewardedVideoAdListener(new RewardAdListener(this, episodeURL));
        } else {
            Toast.makeText(adapter.activity, "Already trying to load Video Ad. Please wait", Toast.LENGTH_SHORT).show();
        }
        // Reached from both non-active branches, so the premium hint shows and the popup closes
        // whether an ad load just started or was already pending.
        Toast.makeText(adapter.activity, "Please get premium membership for unlimited downloads", Toast.LENGTH_SHORT).show();
        adapter.player.downloadPopup.dismiss();

    }
}
