/*
 * Runs the episode playback screen: a scrolling episode list plus either a local ExoPlayer or a
 * Google Cast receiver, chosen by whether HomeActivity.castSession is connected. onCreate reads
 * the anime location and episode index from the intent, binds views and ads in initAds, resolves
 * the anime in loadEpisodeInfo and calls loadCurrentEpisode, which picks the episode and calls
 * initPlayer. initPlayer fetches stream links for currentServer on a background task into
 * qualityLinks, and its onPostExecute passes a quality to selectQuality, which routes to
 * playLocally or playOnCast. Watch progress is saved in whole seconds through AnimeDatabaseHelper
 * at pause, state changes, episode switches and release, and playback resumes from that saved
 * value. The static exoPlayer, currentEpisodeIndex and handlers are shared with the nested
 * EpisodeListAdapter, whose first row carries the episode's controls.
 */
package com.evrozo.app.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.iridiumgames.animaze.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import unnamed.AdRequestFactory;
import unnamed.AnimeDatabaseHelper;
import unnamed.AnimeDetails;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.CircleTransform;
import unnamed.ConfigSource;
import unnamed.DeviceSecurityChecker;
import unnamed.EpisodeInfo;
import unnamed.EpisodeList;
import unnamed.JsonLoader;
import unnamed.JsonRequestEncoder;
import unnamed.PreferenceStore;
import unnamed.QualityAdapter;
import unnamed.QualityPickerAdapter;
import unnamed.StreamLinkParser;
import unnamed.ActiveDeviceState;
import unnamed.WatchApiRequests;

public class EpisodePlayerActivity extends AppCompatActivity implements ExoPlayer.EventListener, View.OnClickListener {
    /**
     * Counts back from the end of episodeList: the current episode is episodeList.get(size - index
     * - 1), so with 12 episodes index 0 selects element 11 and index 11 selects element 0.
     * playNextEpisode lowers it, playPreviousEpisode raises it, and the adapter shows index + 1
     * rows. Being static, it keeps its value across activity instances when the intent carries no
     * extras.
     */
    public static int currentEpisodeIndex;
    /**
     * Static and shared with the adapter's click handlers; initPlayer releases any previous
     * instance before creating the next, so at most one player built here is live at a time.
     */
    public static SimpleExoPlayer exoPlayer;
    /**
     * Created when the adapter binds its first row and pointed at that row's quality label;
     * initPlayer's loader posts the chosen quality to it, and the post is skipped while it is
     * still null.
     */
    public static Handler qualityHandler;
    /**
     * Also created during the first row's binding, so download messages go to whichever header
     * holder was bound most recently.
     */
    public static Handler downloadHandler;
    public ImageButton forwardButton;
    public ImageButton rewindButton;
    public View fullScreenButton;
    /**
     * Holds the rotation seen by the delayed check in setupRotationListener when the display was
     * in a landscape rotation.
     */
    public int screenRotation;
    public View decorView;
    public InterstitialAd interstitialAdPrimary;
    public InterstitialAd interstitialAdSecondary;
    public InterstitialAd interstitialAdTertiary;
    public RewardedVideoAd rewardedVideoAd;
    public String[] downloadAdUnits;
    public boolean adLoading;
    public com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * Created in onPostExecute to delay the Facebook interstitial load by 30 seconds;
     * releasePlayer clears everything pending on it.
     */
    public Handler playbackHandler;
    public RemoteMediaClient.ProgressListener progressListener;
    /**
     * Null means the activity is not yet registered on the current player; initPlayer resets it
     * for each new player and getPlayerListener fills it in, so playLocally adds the listener once
     * per player.
     */
    public ExoPlayer.EventListener playerListener;
    public PopupWindow qualityPopup;
    public PopupWindow downloadPopup;
    /**
     * Receives server display names from the background loader and writes them into the header
     * row; it is bound to the main looper, so posting from the worker thread is allowed.
     */
    public Handler serverNameHandler;
    public Activity activity;
    public String currentServerName;
    public RecyclerView episodeRecyclerView;
    public String animeLocation;
    public AnimeDetails animeDetails;
    public EpisodeList episodeList;
    public String animeTitle;
    public SimpleExoPlayerView playerView;
    public EpisodeInfo currentEpisode;
    public EpisodeListAdapter episodeAdapter;
    public DefaultBandwidthMeter bandwidthMeter;
    public DefaultTrackSelector trackSelector;
    public DefaultLoadControl loadControl;
    public DefaultExtractorsFactory extractorsFactory;
    public SeekBar seekBar;
    /**
     * 0 means the resume seek for the cast session is still pending; progressUpdater seeks once
     * and then sets it to 1.
     */
    public long castPosition;
    public Handler castHandler;
    public Runnable progressUpdater;
    public RelativeLayout castControls;
    public TextView currentTimeText;
    public TextView maxTimeText;
    public ImageButton prevEpisodeButton;
    public ImageButton playButton;
    public ImageButton pauseButton;
    public ImageButton nextEpisodeButton;
    /**
     * Gates the cast progress loop's writes to the seek bar, so a drag in progress is not
     * overwritten; it goes false when a drag starts and back to true on the next cast status with
     * a known duration.
     */
    public boolean seekBarReady = true;
    /**
     * Guards the one-time setup in the cast listener's onStatusUpdated; loadCurrentEpisode resets
     * it so each newly loaded episode is set up again.
     */
    public boolean castInitialized = false;
    /**
     * Zero restores the default system bars when restoreSystemUi applies it.
     */
    public int systemUiFlags = 0;
    public boolean fullScreenMode = false;
    /**
     * The quality and download popups open only while this is true; it is cleared before each link
     * fetch and set once links have been found.
     */
    public boolean episodesLoaded = false;
    /**
     * A TreeMap keyed by quality label, so keySet iterates in string order and the fallback
     * quality is the first key: from "360p", "720p" and "1080p" the first is "1080p", because '1'
     * sorts before '3' and '7'.
     */
    public Map<String, ConfigSource> qualityLinks = new TreeMap<>();
    public RemoteMediaClient.Listener castListener = null;
    /**
     * Time of the first back press in milliseconds; 0 means no pending press, so the next press
     * only shows the toast.
     */
    public long lastBackPressTime = 0L;
    /**
     * Replaced in initAds by the stored QUALITY preference and later by selectQuality with the
     * quality actually played.
     */
    public String selectedQuality = "360p";
    /**
     * Replaced in initAds by the stored SERVER preference, which is used as an index into
     * Server.values().
     */
    public Server currentServer = Server.NAMI;

    public EpisodePlayerActivity() {
    }

    /**
     * Plays one quality's URL on the local player: a null source does nothing, otherwise the
     * player view replaces the cast controls and the stream is prepared and seeked to the saved
     * position. exoPlayer must already exist, so initPlayer has to run before this.
     */
    public void playLocally(ConfigSource configSource) {

        {
            if (configSource == null) {
                return;
            }
            System.out.println("PLAYING EPISODE2 " + configSource.getUrl());
            selectedQuality = configSource.getQuality();
            playerView.setVisibility(View.VISIBLE);
            castControls.setVisibility(View.GONE);

            String episodePlayUrl = configSource.getUrl();

            // Saved progress is kept in seconds and the player seeks in milliseconds, so 95 saved
            // seconds become position 95000.
            long position = AnimeDatabaseHelper.getInstance().getWatchedSeconds(animeLocation, currentEpisode.getLocation()) * 1000;

            // initPlayer sets playerListener to null for each new player, so this registers the
            // activity exactly once on every new instance.
            if (exoPlayer != null && playerListener == null) {
                exoPlayer.addListener(getPlayerListener());
            }

            // Both the extractor and the HLS source fetch through this factory, so every request
            // carries the same fixed desktop browser user-agent string and no transfer listener.
            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new DefaultHttpDataSource(
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.186 Safari/537.36"
                            , null);
                }
            };

            Uri uri = Uri.parse(configSource.getUrl());
            MediaSource videoSource = null, mediaSource = null;
            videoSource = new ExtractorMediaSource(uri,
                    dataSourceFactory, extractorsFactory, null, null);
            // The extractor source is the default; the HLS check tests the whole URL string, so
            // "a.m3u8?t=1" does not end with ".m3u8" and stays on the extractor source.
            mediaSource = videoSource;
            // HLS playlists need their own media source
            if (uri.toString().endsWith(".m3u8")) {
                mediaSource = new HlsMediaSource(uri,
                        dataSourceFactory, null, null);
            }

            // Preparing, moving to the default position and then seeking applies the saved
            // position to the new source; a saved value of 0 starts the episode from the
            // beginning.
            exoPlayer.prepare(mediaSource);
            exoPlayer.seekToDefaultPosition();
            exoPlayer.sendMessages();
            exoPlayer.seekTo(position);
        }


    }

    /**
     * Opens a focusable popup the size of the visible window listing the keys of qualityLinks with
     * the current one marked; qualityHandler dismisses it when a quality message arrives, and
     * tapping the popup's root view dismisses it too.
     */
    public final void showQualityPopup(final String selectedQuality) {
        {


            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            //Inflate the view from a predefined XML layout
            View popupView = inflater.inflate(R.layout.pop_up_quality_selector, null);
            ListView qualityList = (ListView) popupView.findViewById(R.id.quality_list);
            QualityPickerAdapter adapter = new QualityPickerAdapter(this, qualityLinks.keySet(), selectedQuality);
            qualityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            qualityList.setAdapter(adapter);


            // The visible display frame excludes areas covered by system bars, so the popup fills
            // only what the user can see.
            Rect sizeRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(sizeRect);


            // Focusable is true so the popup takes touch and back events away from the activity
            // while it is shown.
            qualityPopup = new PopupWindow(
                    popupView, sizeRect.width(), sizeRect.height(), true);

            // display the popup in the center
            qualityPopup.showAtLocation(episodeRecyclerView, Gravity.CENTER, 0, 0);

            // dismiss the popup window when touched
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qualityPopup.dismiss();
                }
            });

        }
    }

    /**
     * Opens the same full-window popup layout for downloading, listing every key of qualityLinks
     * with no preselected quality.
     */
    public final void showDownloadPopup() {
        {


            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            //Inflate the view from a predefined XML layout
            View popupView = inflater.inflate(R.layout.pop_up_quality_selector, null);
            ListView qualityList = (ListView) popupView.findViewById(R.id.quality_list);
            QualityAdapter downloadAdapter = new QualityAdapter(this, qualityLinks.keySet());
            qualityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            qualityList.setAdapter(downloadAdapter);

            Rect sizeRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(sizeRect);

            downloadPopup = new PopupWindow(
                    popupView, sizeRect.width(), sizeRect.height(), true);

            // display the popup in the center
            downloadPopup.showAtLocation(episodeRecyclerView, Gravity.CENTER, 0, 0);

            // dismiss the popup window when touched
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPopup.dismiss();
                }
            });

        }
    }

    /**
     * Resets the cast controls, picks the episode from currentEpisodeIndex, rebuilds the list and
     * starts the link fetch. currentEpisode must be set before initEpisodeList and initPlayer,
     * because the header row and the server request both read it.
     */
    public void loadCurrentEpisode() {
        disableControls();

        seekBarReady = false;
        seekBar.setEnabled(false);
        castInitialized = false;
        seekBar.setProgress(0);


        // With 12 episodes and index 3 this is episodeList.get(8); the adapter's rows then show
        // elements 9 to 11 after it.
        currentEpisode = episodeList.get(episodeList.size() - currentEpisodeIndex - 1);

        initEpisodeList(episodeRecyclerView);

        // The player view shows this artwork until a video frame is available.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.loading_player);
        playerView.setDefaultArtwork(bm);
        // The seek listener is attached only while a cast session exists, and it keeps the remote
        // client taken from that session at creation time.
        if (HomeActivity.castSession != null)
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                final RemoteMediaClient remoteClient = HomeActivity.castSession.getRemoteMediaClient();

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    currentTimeText.setText(AppUtils.formatDuration(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seekBarReady = false;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only when the dragged position is more than 2 seconds from the remote
                    // position: progress 65000 against 61000 seeks, progress 62000 against 61000
                    // does not. seekBarReady stays false until the next cast status sets it back.
                    if (Math.abs(AppUtils.toLong(seekBar.getProgress()) -
                            remoteClient.getApproximateStreamPosition()) > 2000L) {
                        remoteClient.seek(AppUtils.toLong(seekBar.getProgress()));
                    }
                }
            });

        initPlayer();
    }

    /**
     * A new adapter each time makes the row count and the index mapping follow the current episode
     * index.
     */
    public final void initEpisodeList(RecyclerView recyclerView) {
        this.episodeAdapter = new EpisodeListAdapter(this, episodeList, animeLocation, animeTitle);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(episodeAdapter);
    }

    /**
     * Applies the saved flags, 0 by default, which brings the system bars back.
     */
    public final void restoreSystemUi() {
        decorView.setSystemUiVisibility(systemUiFlags);
    }

    /**
     * When the system bars reappear, waits 2 seconds and hides them again only if the display is
     * then in a 90 or 270 degree rotation, so full-screen landscape stays immersive while portrait
     * keeps its bars.
     */
    public final void setupRotationListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // the system bars became visible again
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // The handler binds to the looper of the thread that delivers the visibility
                    // callback, so the delayed check runs on that same thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int rotation = getWindowManager().getDefaultDisplay().getRotation();
                            if ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
                                screenRotation = rotation;
                                hideSystemUi();
                            }
                        }
                    }, 2000L);
                }
            }
        });
    }

    /**
     * Sends one quality's URL to the cast receiver instead of playing it locally; a null source
     * restarts the whole load through loadCurrentEpisode. The progress loop built here is not
     * posted here; the cast listener posts it once the receiver reports a duration.
     */
    public final void playOnCast(final ConfigSource configSource) {
        {
            if (configSource == null) {
                loadCurrentEpisode();
                return;
            }
            selectedQuality = configSource.getQuality();
            playerView.setVisibility(View.GONE);
            castControls.setVisibility(View.VISIBLE);

            String mediaUrl = configSource.getUrl();
            String qualityString = configSource.getQuality();
            String coverUrl = currentEpisode.getCoverUrl();
            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            // The quality is placed before the episode name, so 720p of an episode named "Episode
            // 5" is titled "(720p) Episode 5".
            metadata.putString(MediaMetadata.KEY_TITLE, "(" + qualityString + ") " + Html.fromHtml(currentEpisode.getName()));
            metadata.addImage(new WebImage(Uri.parse(coverUrl)));

            // A single video track is built; its content id joins the anime and episode locations
            // with a slash.
            MediaTrack englishTrack = new MediaTrack.Builder(
                    // Unique media track id.
                    1234L,
                    MediaTrack.TYPE_VIDEO).setName(Html.fromHtml(currentEpisode.getName()).toString())
                    .setSubtype(MediaTrack.SUBTYPE_NONE)
                    .setContentId(animeLocation + "/" + currentEpisode.getLocation())
                    .setLanguage("en-US")
                    .build();
            List<MediaTrack> tracks = new ArrayList<>();
            tracks.add(englishTrack);
            // Duration -1 marks the stream length as unknown; the seek bar maximum is taken later
            // from the receiver's reported duration.
            MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/mp4")
                    .setMetadata(metadata)
                    .setMediaTracks(tracks)
                    .setStreamDuration(-1L)
                    .build();


            CastSession castSession = HomeActivity.castSession;
            if (castSession != null) {
                final RemoteMediaClient remoteClient =
                        castSession.getRemoteMediaClient();

                // Loads with autoplay from position 0; the saved position is applied by the first
                // run of progressUpdater.
                remoteClient.load(mediaInfo, true, 0L);

                // getCastListener stores the listener it creates, so the field is non-null after
                // the first registration and later calls do not add a second copy.
                if (castListener == null) {
                    remoteClient.addListener(getCastListener());
                }

                // A new handler and runnable are created on each call, and releasePlayer and the
                // cast listener remove only the runnable currently stored in progressUpdater.
                castHandler = new Handler();
                castPosition = 0L;
                // Runs every 1000 ms once posted: the first run seeks to the saved seconds times
                // 1000 and flips castPosition to 1, and each run copies the remote position into
                // the seek bar unless the user is dragging.
                progressUpdater = new Runnable() {
                    @Override
                    public void run() {

                        // resume from the last watched position once
                        if (castPosition == 0L) {
                            remoteClient.seek(AnimeDatabaseHelper.getInstance().getWatchedSeconds(animeLocation, currentEpisode.getLocation()) * 1000);
                            castPosition = 1L;
                        }
                        if (seekBarReady) {
                            seekBar.setProgress(AppUtils.toInt(remoteClient.getApproximateStreamPosition()));
                        }
                        castHandler.postDelayed(progressUpdater, 1000L);
                    }
                };
            }
        }
    }

    /**
     * Stops all playback: clears keep-screen-on, stops the cast progress loop, saves and releases
     * the local player, detaches from and stops the remote client when connected, and drops
     * pending work on playbackHandler. Called from onBackPressed and onDestroy.
     */
    public final void releasePlayer() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (castHandler != null && progressUpdater != null) {
            castHandler.removeCallbacks(progressUpdater);
        }
        if (exoPlayer != null) {
            // The listener is removed before release and the field cleared, so the next player
            // gets a fresh registration from playLocally.
            exoPlayer.removeListener(playerListener);
            playerListener = null;
            // Milliseconds are cut to whole seconds, so 125400 ms is saved as 125; currentEpisode
            // must already be set when this runs.
            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
            exoPlayer.release();
        }

        if (HomeActivity.castSession != null && HomeActivity.castSession.isConnected()) {
            RemoteMediaClient remoteMediaClient = HomeActivity.castSession.getRemoteMediaClient();
            // getCastListener returns the stored instance registered by playOnCast, and clearing
            // the field afterwards makes the next playOnCast register a new one.
            remoteMediaClient.removeListener(getCastListener());
            castListener = null;
            remoteMediaClient.removeProgressListener(getCastProgressListener());
            progressListener = null;
            remoteMediaClient.stop();
            // An empty array leaves no active media tracks on the receiver.
            remoteMediaClient.setActiveMediaTracks(new long[0]);

        }
        if (playbackHandler != null) {
            // A null token removes every pending callback and message, including the delayed ad
            // load.
            playbackHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Locks the cast controls while an episode loads; the cast listener's first status with a
     * known duration turns them back on through enableControls.
     */
    public final void disableControls() {
        seekBar.setEnabled(false);
        currentTimeText.setEnabled(false);
        maxTimeText.setEnabled(false);
        prevEpisodeButton.setEnabled(false);
        playButton.setEnabled(false);
        pauseButton.setEnabled(false);
        nextEpisodeButton.setEnabled(false);

        rewindButton.setEnabled(false);
        forwardButton.setEnabled(false);
    }

    /**
     * Landscape enters full screen without forcing an orientation and portrait leaves it while
     * forcing portrait; square or undefined values leave the mode as it was. The full-screen
     * button is then shown only outside full screen.
     */
    public void handleOrientation(int orientation) {

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.fullScreenMode = true;
            forceFullScreen();
            this.fullScreenMode = true;

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.fullScreenMode = false;
            exitFullScreenMode(true);
            this.fullScreenMode = false;

        }

        if (fullScreenMode) {
            fullScreenButton.setVisibility(View.GONE);
        } else {
            fullScreenButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called by the cast listener once the receiver reports a duration longer than 1 second.
     */
    public final void enableControls() {
        seekBar.setEnabled(true);
        currentTimeText.setEnabled(true);
        maxTimeText.setEnabled(true);
        prevEpisodeButton.setEnabled(true);
        playButton.setEnabled(true);
        pauseButton.setEnabled(true);
        nextEpisodeButton.setEnabled(true);

        rewindButton.setEnabled(true);
        forwardButton.setEnabled(true);
    }

    /**
     * Besides setting up ads, loads the AUTOPLAY, QUALITY and SERVER preferences and binds every
     * player and cast view with its listeners, so it must run before loadCurrentEpisode, which
     * uses those views. The interstitials form a chain: a Facebook error loads the primary, a
     * primary failure loads the secondary and a secondary failure loads the tertiary. Each one
     * that loads sets AppState.interstitialLoaded, and is loaded or shown only while
     * ActiveDeviceState reports not active.
     */
    public final void initAds() {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);

        downloadAdUnits = activity.getResources().getStringArray(R.array.download_episode_video_ad);

        interstitialAdTertiary = new InterstitialAd(this);
        interstitialAdTertiary.setAdUnitId(getResources().getString(R.string.am_episode_popup_ad3));
        interstitialAdTertiary.setAdListener(new AdListener() {


            @Override
            public void onAdFailedToLoad(int i) {
                // The tertiary is the end of the chain, so its failure only queries the state and
                // loads nothing further.
                ActiveDeviceState.getInstance().isActive();
            }

            @Override
            public void onAdLoaded() {
                AppState.interstitialLoaded = true;
                if (!ActiveDeviceState.getInstance().isActive()) {
                    interstitialAdTertiary.show();
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });


        // Loaded only from the primary's failure callback, and its own failure moves on to the
        // tertiary.
        interstitialAdSecondary = new InterstitialAd(this);
        interstitialAdSecondary.setAdUnitId(getResources().getString(R.string.am_episode_popup_ad2));
        interstitialAdSecondary.setAdListener(new AdListener() {


            @Override
            public void onAdFailedToLoad(int i) {
                if (!ActiveDeviceState.getInstance().isActive()) {
                    interstitialAdTertiary.loadAd(AdRequestFactory.create());
                }
            }

            @Override
            public void onAdLoaded() {
                AppState.interstitialLoaded = true;
                if (!ActiveDeviceState.getInstance().isActive()) {
                    interstitialAdSecondary.show();
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });


        // Loaded from onPostExecute 30 seconds after links arrive; its error callback starts the
        // chain at the primary AdMob interstitial.
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.an_read_manga_fullscreen));

        // Set listeners for the Interstitial Ad
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                if (!ActiveDeviceState.getInstance().isActive()) {
                    interstitialAdPrimary.loadAd(AdRequestFactory.create());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AppState.interstitialLoaded = true;
                if (!ActiveDeviceState.getInstance().isActive()) {
                    facebookInterstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });


        // Loaded only from the Facebook interstitial's error callback.
        interstitialAdPrimary = new InterstitialAd(this);
        interstitialAdPrimary.setAdUnitId(getResources().getString(R.string.am_episode_popup_ad1));
        interstitialAdPrimary.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppState.interstitialLoaded = true;
                if (!ActiveDeviceState.getInstance().isActive()) {
                    interstitialAdPrimary.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (!ActiveDeviceState.getInstance().isActive()) {
                    interstitialAdSecondary.loadAd(AdRequestFactory.create());
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // AppState.autoplay is shared with the autoplay switch and read when an episode ends.
        AppState.autoplay = PreferenceStore.getBoolean(activity, "AUTOPLAY");
        selectedQuality = PreferenceStore.getString(this, "QUALITY");
        // The stored number is an ordinal: 0 LUFFY, 1 ZORO, 2 NAMI, 3 USOPP, 4 SANJI; any value
        // outside 0 to 4 throws ArrayIndexOutOfBoundsException here.
        currentServer = Server.values()[(int) PreferenceStore.getLong(this, "SERVER")];

        // These views must be found before loadCurrentEpisode and the orientation handling, which
        // use them directly.
        this.episodeRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        this.decorView = getWindow().getDecorView();
        this.playerView = (SimpleExoPlayerView) findViewById(R.id.episode_player_exo);


        this.castControls = (RelativeLayout) findViewById(R.id.chrome_cast_controlls);
        this.seekBar = (SeekBar) findViewById(R.id.seekbar_chrome_cast);
        this.currentTimeText = (TextView) findViewById(R.id.cast_current_seek_time_text);
        this.maxTimeText = (TextView) findViewById(R.id.cast_max_seek_time_text);
        this.prevEpisodeButton = (ImageButton) findViewById(R.id.cast_action_load_prev_episode);
        this.prevEpisodeButton.setOnClickListener(this);
        this.playButton = (ImageButton) findViewById(R.id.cast_play_button);
        this.playButton.setOnClickListener(this);
        this.pauseButton = (ImageButton) findViewById(R.id.cast_pause_button);
        this.pauseButton.setOnClickListener(this);
        this.nextEpisodeButton = (ImageButton) findViewById(R.id.cast_action_load_next_episode);
        this.nextEpisodeButton.setOnClickListener(this);
        this.rewindButton = (ImageButton) findViewById(R.id.cast_action_rewind_seconds);
        this.rewindButton.setOnClickListener(this);
        this.forwardButton = (ImageButton) findViewById(R.id.cast_action_forward_seconds);
        this.forwardButton.setOnClickListener(this);

        // The full-screen button sits inside the player view's own layout, so it is looked up from
        // playerView rather than from the activity.
        this.fullScreenButton = playerView.findViewById(R.id.episode_player_full_screen_button);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterFullScreen(true);
            }
        });
        // The local player's previous and next buttons use the same episode switching as the cast
        // controls and add a toast.
        findViewById(R.id.exo_action_load_prev_episode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPreviousEpisode();
                Toast.makeText(activity, "Loading previous episode", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.exo_action_load_next_episode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNextEpisode();
                Toast.makeText(activity, "Loading next episode", Toast.LENGTH_SHORT).show();
            }
        });
        // Steps back by the SECONDS_TO_SKIP preference, clamped at zero: at 4000 ms with a 10
        // second skip, 4000 - 10000 is negative, so it seeks to 0.
        findViewById(R.id.exo_action_rewind_seconds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long seconds = PreferenceStore.getLong(activity, "SECONDS_TO_SKIP");
                if (exoPlayer != null) {
                    if (exoPlayer.getCurrentPosition() - (seconds * 1000L) >= 0L) {
                        exoPlayer.seekTo(exoPlayer.getCurrentPosition() - (seconds * 1000L));
                    } else {

                        exoPlayer.seekTo(0L);
                    }
                }
            }
        });
        // Steps forward by the same preference, clamped at the duration: at 1395000 ms of 1400000
        // with a 10 second skip the target 1405000 is past the end, so it seeks to 1400000.
        findViewById(R.id.exo_action_forward_seconds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long seconds = PreferenceStore.getLong(activity, "SECONDS_TO_SKIP");
                if (exoPlayer != null) {
                    if (exoPlayer.getCurrentPosition() + (seconds * 1000L) <= exoPlayer.getDuration()) {
                        exoPlayer.seekTo(exoPlayer.getCurrentPosition() + (seconds * 1000L));
                    } else {

                        exoPlayer.seekTo(exoPlayer.getDuration());
                    }
                }
            }
        });


    }

    /**
     * Used when the device is already in landscape, so full screen is entered without requesting
     * an orientation.
     */
    public final void forceFullScreen() {
        this.fullScreenMode = true;
        enterFullScreen(false);
    }

    /**
     * Hides the episode list and the system bars; forceVisible true, as the full-screen button
     * passes, also locks the screen to landscape.
     */
    public final void enterFullScreen(boolean forceVisible) {
        this.fullScreenMode = true;

        int currentOrientation = getWindowManager().getDefaultDisplay().getRotation();

        {
            if (forceVisible) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        episodeRecyclerView.setVisibility(View.GONE);
        this.hideSystemUi();
    }

    /**
     * Restores the system bars and the list, and with forceVisible true locks the screen to
     * portrait; it leaves fullScreenMode unchanged, which exitFullScreenMode clears.
     */
    public final void exitFullScreen(boolean forceVisible) {
        int currentOrientation = getWindowManager().getDefaultDisplay().getRotation();

        {
            if (forceVisible) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }


        this.restoreSystemUi();
        episodeRecyclerView.setVisibility(View.VISIBLE);

    }

    /**
     * The activity itself is the ExoPlayer listener; the field only records that it has been
     * registered on the current player.
     */
    public final ExoPlayer.EventListener getPlayerListener() {
        if (this.playerListener == null) {
            this.playerListener = this;
        }
        return this.playerListener;
    }

    /**
     * Back first leaves full screen. While a local player reports a nonzero duration or a
     * connected cast session is playing, a second press within 3 seconds is needed to leave: a
     * press at 10000 ms shows the toast, one at 12000 ms exits because 13000 is not below 12000,
     * and one at 14000 ms would show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (fullScreenMode) {
            exitFullScreenMode(true);
            return;
        }
        // ask for a second press only while something is playing
        if ((exoPlayer != null && exoPlayer.getDuration() != 0L) || (HomeActivity.castSession != null && HomeActivity.castSession.isConnected() && HomeActivity.castSession.getRemoteMediaClient().isPlaying())) {
            if (lastBackPressTime + 3000L < System.currentTimeMillis()) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(activity, "Press again to exit", Toast.LENGTH_SHORT).show();
                return;
            } else {
                releasePlayer();
                super.onBackPressed();
            }
        } else {
            releasePlayer();
            super.onBackPressed();
        }

    }

    /**
     * Handles the cast control buttons, which are shown only by playOnCast; the remote client is
     * read first, so a cast session must exist when any of them is tapped.
     */
    @Override
    public void onClick(View view) {
        RemoteMediaClient remoteMediaClient = HomeActivity.castSession.getRemoteMediaClient();
        switch (view.getId()) {
            case R.id.cast_play_button:
                remoteMediaClient.play();
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                break;
            case R.id.cast_pause_button:
                remoteMediaClient.pause();
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                break;

            case R.id.cast_action_load_next_episode:
                playNextEpisode();
                break;
            case R.id.cast_action_load_prev_episode:
                playPreviousEpisode();
                break;
            case R.id.cast_action_forward_seconds:
                // Cast skips use a fixed 10 seconds on the millisecond seek bar, clamped to its
                // maximum: at 1195000 of 1200000 the target 1205000 is too far, so it seeks to
                // 1200000. Each branch ends in its own break, so the forward case never falls into
                // rewind.
                if (seekBar.getProgress() + 10 * 1000 <= seekBar.getMax()) {
                    seekBar.setProgress(seekBar.getProgress() + 10 * 1000);
                    remoteMediaClient.seek(AppUtils.toLong(seekBar.getProgress()));
                    break;
                } else {
                    seekBar.setProgress(seekBar.getMax());
                    remoteMediaClient.seek(AppUtils.toLong(seekBar.getProgress()));
                    break;
                }
            case R.id.cast_action_rewind_seconds:
                // Clamped at zero the same way: at 6000 ms the target -4000 is below zero, so it
                // seeks to 0.
                if (seekBar.getProgress() - 10 * 1000 >= 0) {
                    seekBar.setProgress(seekBar.getProgress() - 10 * 1000);
                    remoteMediaClient.seek(AppUtils.toLong(seekBar.getProgress()));
                    break;
                } else {
                    seekBar.setProgress(0);
                    remoteMediaClient.seek(AppUtils.toLong(seekBar.getProgress()));
                    break;
                }
        }
    }

    /**
     * Called only for configuration changes the activity handles itself instead of being
     * recreated, so rotation switches full screen on the existing player.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleOrientation(newConfig.orientation);
    }

    /**
     * The layout must be set before initAds looks up views, and loadEpisodeInfo must resolve the
     * anime before loadCurrentEpisode reads episodeList. The orientation is applied last so full
     * screen can use the views and list already built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.episode_player_fragment);
        this.activity = this;
        // Without extras animeLocation stays null and the static episode index keeps whatever
        // value it had before.
        if (getIntent().getExtras() != null) {
            animeLocation = getIntent().getExtras().getString("EXTRA_LOCATION");
            currentEpisodeIndex = getIntent().getExtras().getInt("EXTRA_NUMBER");
        }

        // initViewState has no body, so only the order of the other calls here matters.
        initAds();
        loadEpisodeInfo();
        loadCurrentEpisode();
        this.initViewState();
        setupRotationListener();
        handleOrientation(getScreenOrientation());
    }

    /**
     * Releasing here saves the local position and stops any cast playback before the activity goes
     * away.
     */
    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Saves the position and pauses without releasing, so the player is still prepared when the
     * activity returns.
     */
    @Override
    public void onPause() {
        if (exoPlayer != null) {
            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
        }
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        super.onPause();
    }

    /**
     * Shows a dialog offering Retry, which releases the player and refetches links for the same
     * server, a support e-mail, and an alternate app link, then reports the failure with the
     * server ordinal, anime and episode locations, quality and timeline text.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle("Unable to Play video");
        builder.setMessage("Please Check your Internet connection, " +
                "This problem is automatically reported to admin team ( You can also write" +
                " us at " + AppConfig.getInstance().getSupportEmail() + ")." +
                " If this problem occurs continuously try changeing the server ");
        builder.setCancelable(true);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //close dialog
                dialogInterface.dismiss();
                // initPlayer starts a fresh link request, so a retry may play from newly fetched
                // URLs for the same currentServer.
                exoPlayer.release();
                initPlayer();
            }
        });
        builder.setNegativeButton("Mail Us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent email = new Intent(Intent.ACTION_SEND);
                /* Fill it with Data */
                email.setType("plain/text");
                // The subject carries currentServerName and the body the episode and anime
                // locations, which identify the failing stream for support.
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.getInstance().getSupportEmail()});
                email.putExtra(Intent.EXTRA_SUBJECT, "Problem with episode on " + currentServerName);
                email.putExtra(Intent.EXTRA_TEXT, "Please fix the following episode " + currentEpisode.getLocation() + " from ANIME " + animeLocation);

                /* Send it off to the Activity-Chooser */
                startActivity(Intent.createChooser(email, "Send mail..."));
            }

        });
        builder.setNeutralButton("Get Alternate app", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getAlternateAppUrl()));
                startActivity(intent);
                //close dialog
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();


        // "Unknown" is sent when reading the timeline throws.
        String timeline = "Unknown";
        try {
            timeline = String.valueOf(exoPlayer.getCurrentTimeline());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // sending crash report
        WatchApiRequests.reportEpisodeError(currentServer.ordinal(), animeDetails.getLocation(), currentEpisode.getLocation(), selectedQuality, timeline);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // AppState.autoplay is the autoplay setting, loaded from AUTOPLAY and toggled by the header
        // switch.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            if (AppState.autoplay) {
                playNextEpisode();
            }
        }
        // In READY the duration in milliseconds becomes the seek bar maximum; an int holds up to
        // about 596 hours.
        if (playbackState == ExoPlayer.STATE_READY) {
            long duration = exoPlayer.getDuration();
            this.seekBar.setMax((int) duration);
        }
        // Progress is saved on every state change, so buffering, pausing and ending all update the
        // stored seconds.
        if (exoPlayer != null) {
            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
        }
    }

    /**
     * Called after seeks and other position jumps, so the stored seconds follow the new position
     * straight away.
     */
    @Override
    public void onPositionDiscontinuity() {
        AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
    }

    /**
     * Refreshing the adapter redraws watched colours and counts that may have changed on another
     * screen, such as the review screen opened from the header row.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppState.activity = this;
        AppState.activity = this;
        // The adapter is null until loadCurrentEpisode has built it.
        if (episodeAdapter != null) {
            episodeAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Creates the cast listener once and keeps it in castListener; it takes the remote client from
     * HomeActivity.castSession at creation, so a session must exist when this is first called.
     */
    public RemoteMediaClient.Listener getCastListener() {

        if (castListener == null)
            castListener = new RemoteMediaClient.Listener() {
                private final RemoteMediaClient remoteClient = HomeActivity.castSession.getRemoteMediaClient();

                @Override
                public void onStatusUpdated() {
                    // Statuses without an item or with a duration of 1 second or less are ignored,
                    // so the seek bar is never sized from an unknown length.
                    if (remoteClient.getCurrentItem() != null && remoteClient.getStreamDuration() > 1000L) {
                        seekBarReady = true;
                        // first status with a known duration sets up the cast controls
                        if (!castInitialized) {
                            // On the first usable status the seek bar takes the stream duration in
                            // milliseconds, shows it as the maximum time, switches to the pause
                            // button and turns the controls on.
                            seekBar.setEnabled(true);
                            seekBar.setMax(AppUtils.toInt(remoteClient.getStreamDuration()));
                            maxTimeText.setText(AppUtils.formatDuration(seekBar.getMax()));
                            // Removing before posting leaves only one progress loop running even
                            // if the runnable was queued earlier.
                            castHandler.removeCallbacks(progressUpdater);
                            pauseButton.setVisibility(View.VISIBLE);
                            playButton.setVisibility(View.GONE);
                            enableControls();
                            castHandler.post(progressUpdater);
                        }
                        // Set outside the one-time block, so every later status skips the setup
                        // but still saves progress.
                        castInitialized = true;
                        // The approximate remote position is cut to whole seconds like the local
                        // saves, with the last argument false.
                        AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (remoteClient.getApproximateStreamPosition() / 1000L), false);

                    }
                }

                @Override
                public void onMetadataUpdated() {
                }

                @Override
                public void onQueueStatusUpdated() {
                    // idle reason 1: playback finished
                    if (remoteClient.getIdleReason() == 1) {
                        // Playback that finished is saved with the last argument true, unlike the
                        // periodic saves, before autoplay may move to the next episode.
                        AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (remoteClient.getApproximateStreamPosition() / 1000L), true);
                        if (AppState.autoplay) {
                            playNextEpisode();
                        }
                    }
                }

                @Override
                public void onPreloadStatusUpdated() {
                }

                @Override
                public void onSendingRemoteMediaRequest() {
                }

                @Override
                public void onAdBreakStatusUpdated() {
                }
            };
        return castListener;
    }

    /**
     * The listener does nothing; it exists so releasePlayer has a stable instance to pass when
     * removing the progress listener.
     */
    public final RemoteMediaClient.ProgressListener getCastProgressListener() {
        if (this.progressListener == null) {
            this.progressListener = new RemoteMediaClient.ProgressListener() {
                @Override
                public void onProgressUpdated(long progressMs, long durationMs) {
                }
            };
        }
        return this.progressListener;
    }

    /**
     * Compares the display's width and height: 1080 by 1920 gives portrait, 1920 by 1080 gives
     * landscape, and equal sides give square, which handleOrientation ignores.
     */
    public int getScreenOrientation() {
        Display getOrient = getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if (getOrient.getWidth() == getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (getOrient.getWidth() < getOrient.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode with a stable,
     * navigation-hiding layout, so the content does not resize when the bars come and go.
     */
    public final void hideSystemUi() {
        int visibilityFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(visibilityFlags);
    }

    /**
     * Builds a new player and fetches stream links for currentEpisode from currentServer on an
     * AsyncTask. onPreExecute runs on the main thread, doInBackground fills qualityLinks, and
     * onPostExecute on the main thread picks a quality and starts playback through selectQuality.
     */
    @SuppressLint("StaticFieldLeak")

    public final void initPlayer() {
        // The static player from an earlier episode or server is released first.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // 1. Create a default TrackSelector
        bandwidthMeter = new DefaultBandwidthMeter();
        trackSelector = new DefaultTrackSelector();
        loadControl = new DefaultLoadControl();

        // 2. Create the player
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
        // Cleared so playLocally registers the activity on this new player.
        playerListener = null;

        exoPlayer.setPlayWhenReady(true);
        playerView.setPlayer(exoPlayer);

        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "Anime"), bandwidthMeter);

        extractorsFactory = new DefaultExtractorsFactory();


        // The three steps run in the AsyncTask order: views counted and episodesLoaded cleared,
        // links fetched, then a quality chosen.
        AsyncTask<Void, Void, Void> serverLoader =
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // Cleared at the start of every fetch, so a switched server or episode
                            // never shows the previous links.
                            qualityLinks.clear();
                            // Any exception in the request, the fetch or the parsing falls to the
                            // outer catch, leaving whatever links were already collected; with
                            // none, onPostExecute shows the error toast.
                            String versionName = activity.getPackageManager().getPackageInfo(EpisodePlayerActivity.this.getPackageName(), 0).versionName;

                            JSONObject jsonRequest = new JSONObject();
                            jsonRequest.put("package", activity.getPackageName());
                            jsonRequest.put("version", versionName);
                            // The episode id is "NOT-UPLOADED" followed by the anime location, a
                            // slash and the episode location; "encode" carries the current time in
                            // milliseconds.
                            jsonRequest.put("episode_id", "NOT-UPLOADED" + animeLocation + "/" + currentEpisode.getLocation());
                            jsonRequest.put("encode", String.valueOf(System.currentTimeMillis()));
                            jsonRequest.put("email", AppState.userEmail);
                            jsonRequest.put("device_id", AppUtils.getDeviceId(activity));


                            Log.e("SERVER2", jsonRequest.toString());
                            // The encoded request is appended directly to the configured servers
                            // URL.
                            String request = JsonRequestEncoder.encodeRequest(jsonRequest);

                            String url = AppConfig.getInstance().getManyServersUrl() + request;
                            Log.e("SERVER2", url);
                            JSONObject jsonObject = JsonLoader.fetchJson(url);
                            Log.e("SERVER2", jsonObject.toString());
                            String server5 = null;
                            String server6 = null;

                            try {

                                // The "gogo" entry is parsed for SANJI, USOPP, ZORO and LUFFY (whose
                                // fallback is ZORO). A failure inside this block leaves server6 null.
                                if (jsonObject.has("gogo") && (currentServer == Server.SANJI || currentServer == Server.USOPP || currentServer == Server.ZORO || currentServer == Server.LUFFY)) {

                                    // server5 feeds SANJI and server6 feeds ZORO and the LUFFY
                                    // fallback; USOPP passes this condition but takes its links
                                    // from the hydrax entry.
                                    Map<String, String> map = StreamLinkParser.parseGogoServers(jsonObject.getString("gogo"));
                                    if (map.containsKey("server5")) {
                                        server5 = map.get("server5");
                                    }
                                    if (map.containsKey("server6")) {
                                        server6 = map.get("server6");
                                    }

                                }
                            } catch (Exception e) {
                                server6 = null;
                            }

                            // Each optional entry stays null when its key is missing from the
                            // response.
                            String novaEntry = null;
                            if (jsonObject.has("nova")) {
                                novaEntry = jsonObject.getString("nova");
                            }
                            String hydraxEntry = null;
                            if (jsonObject.has("hydrax")) {
                                hydraxEntry = jsonObject.getString("hydrax");
                            }
                            String alphaEntry = null;
                            if (jsonObject.has("alpha")) {
                                alphaEntry = jsonObject.getString("alpha");
                            }
                            // LUFFY takes its links from the nova entry when present.
                            if (currentServer == Server.LUFFY && novaEntry != null) {
                                currentServerName = "LUFFY SERVER";
                                if (serverNameHandler != null) {
                                    serverNameHandler.obtainMessage(0, currentServerName)
                                            .sendToTarget();
                                }
                                // Only keys ending in "p" become qualities, so "720p" is kept and
                                // any other key is dropped. Each ConfigSource keeps its key and
                                // the map and looks the URL up when getUrl is called.
                                final Map<String, String> links = StreamLinkParser.parseNovaLinks(novaEntry);
                                for (final String key : links.keySet()) {
                                    if (key.endsWith("p")) {
                                        ConfigSource configSource = new ConfigSource() {
                                            @Override
                                            public String getQuality() {
                                                return key;
                                            }

                                            @Override
                                            public String getUrl() {
                                                return links.get(key);
                                            }
                                        };

                                        qualityLinks.put(configSource.getQuality(), configSource);
                                    }
                                }
                            }
                            // falls back to ZORO when LUFFY gave no links
                            if ((qualityLinks.size() <= 0 && currentServer == Server.LUFFY || currentServer == Server.ZORO) && server6 != null) {
                                // The condition groups as ((no links and LUFFY) or ZORO) and
                                // server6 present: LUFFY with a nova entry giving no "p" keys
                                // falls back to server6 here, while ZORO without server6 skips
                                // this block and later reaches NAMI because nothing was found.
                                currentServerName = "ZORO SERVER";
                                if (serverNameHandler != null) {
                                    serverNameHandler.obtainMessage(0, currentServerName)
                                            .sendToTarget();
                                }
                                final Map<String, String> links = StreamLinkParser.parseNovaLinks(server6);
                                for (final String key : links.keySet()) {
                                    if (key.endsWith("p")) {
                                        ConfigSource configSource = new ConfigSource() {
                                            @Override
                                            public String getQuality() {
                                                return key;
                                            }

                                            @Override
                                            public String getUrl() {
                                                return links.get(key);
                                            }
                                        };

                                        qualityLinks.put(configSource.getQuality(), configSource);
                                    }
                                }
                            }
                            // USOPP parses the hydrax entry.
                            if (currentServer == Server.USOPP && hydraxEntry != null) {
                                currentServerName = "USOPP SERVER";
                                if (serverNameHandler != null) {
                                    serverNameHandler.obtainMessage(0, currentServerName)
                                            .sendToTarget();
                                }
                                final Map<String, String> links = StreamLinkParser.parseHydraxLinks(hydraxEntry);
                                for (final String key : links.keySet()) {
                                    if (key.endsWith("p")) {
                                        ConfigSource configSource = new ConfigSource() {
                                            @Override
                                            public String getQuality() {
                                                return key;
                                            }

                                            @Override
                                            public String getUrl() {
                                                return links.get(key);
                                            }
                                        };

                                        qualityLinks.put(configSource.getQuality(), configSource);
                                    }
                                }
                            }
                            // SANJI parses the server5 value from the gogo entry with the hydrax
                            // parser.
                            if (currentServer == Server.SANJI) {
                                if (server5 != null) {
                                    currentServerName = "SANJI SERVER";
                                    if (serverNameHandler != null) {
                                        serverNameHandler.obtainMessage(0, currentServerName)
                                                .sendToTarget();
                                    }
                                    final Map<String, String> links = StreamLinkParser.parseHydraxLinks(server5);
                                    System.out.println(links);
                                    for (final String key : links.keySet()) {
                                        if (key.endsWith("p")) {
                                            String s = links.get(key);
                                            System.out.println(s);
                                            ConfigSource configSource = new ConfigSource() {
                                                @Override
                                                public String getQuality() {
                                                    return key;
                                                }

                                                @Override
                                                public String getUrl() {
                                                    return links.get(key);
                                                }
                                            };

                                            qualityLinks.put(configSource.getQuality(), configSource);
                                        }
                                    }
                                }
                            }

                            // NAMI is the last resort when no other server gave links
                            if (qualityLinks.size() <= 0 || currentServer == Server.NAMI) {
                                // This block runs for NAMI and for any server that found no links,
                                // and then overrides the name shown; it reads the alpha entry,
                                // which is null when that key was missing.
                                currentServerName = "NAMI SERVER";
                                if (serverNameHandler != null) {
                                    serverNameHandler.obtainMessage(0, currentServerName)
                                            .sendToTarget();
                                }
                                final Map<String, String> links = StreamLinkParser.parseAlphaLinks(alphaEntry);
                                System.out.println(links);
                                for (final String key : links.keySet()) {
                                    if (key.endsWith("p")) {
                                        ConfigSource configSource = new ConfigSource() {
                                            @Override
                                            public String getQuality() {
                                                return key;
                                            }

                                            @Override
                                            public String getUrl() {
                                                return links.get(key);
                                            }
                                        };

                                        qualityLinks.put(configSource.getQuality(), configSource);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Errors are only printed; an empty qualityLinks afterwards is what
                            // onPostExecute reports.
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Starts from the stored preference and falls back to the first key
                        // lowercased when it is missing: with "1080p" and "480p" available and
                        // "360p" preferred, quality becomes "1080p".
                        String quality = selectedQuality;
                        playbackHandler = new Handler();
                        // Loads the Facebook interstitial 30 seconds later only while the device
                        // state is not active; releasePlayer cancels it if the screen is left
                        // first.
                        playbackHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ActiveDeviceState.getInstance().isActive()) {
                                    try {
                                        facebookInterstitialAd.loadAd();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 30000L);

                        if (qualityLinks.size() > 0) {
                            if (!qualityLinks.containsKey(quality) && qualityLinks.keySet().size() > 0) {
                                quality = qualityLinks.keySet().iterator().next();
                                quality = quality.toLowerCase();
                            }
                            // calling quality automatically
                            if (qualityHandler != null) {
                                // The message is handled later on the main looper, after
                                // selectQuality below has stored the same key in selectedQuality,
                                // so the handler only sets the header label and skips reloading.
                                qualityHandler.obtainMessage(0, quality)
                                        .sendToTarget();
                            }
                            // selectQuality is given the stored preference with setDefault true
                            // and applies the same first-key fallback itself, so it lands on the
                            // same quality as above.
                            selectQuality(selectedQuality, true);
                            // Unspecified hands orientation back to the sensor after
                            // exitFullScreen may have locked it to portrait.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            episodesLoaded = true;
                        } else {
                            // The toast names the enum constant, such as "SANJI".
                            Toast.makeText(activity, "Error fetching information for " + currentServer.name() + " / Please try different server", Toast.LENGTH_SHORT).show();
                        }
                    }


                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        episodesLoaded = false;
                        // On the main thread: the helper's reads close the shared database, which
                        // must not happen under the list that is binding rows from it.
                        AnimeDatabaseHelper.getInstance().incrementEpisodeViews(animeLocation, currentEpisode.getLocation());
                    }
                };
        // The serial executor runs these tasks one at a time in submission order, so a quick
        // server switch cannot have two fetches filling qualityLinks at once.
        serverLoader.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Moves to the next episode, which sits one place further toward the end of episodeList: with
     * 12 episodes and index 3 the current element is 8, and after the step index 2 selects element
     * 9. Progress is saved first, and at index 0 nothing changes.
     */
    public void playNextEpisode() {
        if (exoPlayer != null) {
            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
        }
        if (EpisodePlayerActivity.currentEpisodeIndex > 0 && EpisodePlayerActivity.currentEpisodeIndex < episodeList.size()) {
            if (exoPlayer != null) {
                exoPlayer.release();
            }
            // The same order as loadCurrentEpisode applies: refresh the anime and list, then pick
            // and load the episode.
            EpisodePlayerActivity.currentEpisodeIndex -= 1;
            loadEpisodeInfo();
            loadCurrentEpisode();
        }
    }

    /**
     * Clears the full-screen flag and shows the button before restoring the bars and the list.
     */
    public void exitFullScreenMode(boolean forceVisible) {
        this.fullScreenMode = false;

        fullScreenButton.setVisibility(View.VISIBLE);
        this.exitFullScreen(forceVisible);
    }


    /**
     * Moves one element back toward the start of episodeList: with 12 episodes, index 10 becomes
     * 11 and selects element 0, while index 11 is refused because 12 is not below the size.
     */
    public void playPreviousEpisode() {
        if (exoPlayer != null) {
            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
        }
        if (EpisodePlayerActivity.currentEpisodeIndex >= 0 && EpisodePlayerActivity.currentEpisodeIndex + 1 < episodeList.size()) {
            if (exoPlayer != null) {
                exoPlayer.release();
            }
            EpisodePlayerActivity.currentEpisodeIndex += 1;
            loadEpisodeInfo();
            loadCurrentEpisode();
        }
    }

    /**
     * The lookup order is the recent list, then the hot list, then the anime list. The title
     * read below requires one of them to know animeLocation.
     */
    public final void loadEpisodeInfo() {
        // animeDetails also feeds the header row's followers and cover and the error report, and
        // episodeList is replaced on every call, so the index mapping always uses the freshest
        // list.
        this.animeDetails = AppState.recentList.findAnime(this.animeLocation);
        if (this.animeDetails == null) {
            this.animeDetails = AppState.hotList.findAnime(this.animeLocation);
        }
        if (this.animeDetails == null) {
            this.animeDetails = AppState.animeList.findAnime(this.animeLocation);
        }
        // A location unknown to all three lists leaves animeDetails null, and this line then
        // throws.
        this.animeTitle = this.animeDetails.getTitle();
        this.episodeList = this.animeDetails.getEpisodes();
    }

    /**
     * Returns the quality actually played. With setDefault false and the same quality, ignoring
     * case, already selected, nothing reloads. Otherwise an exact key is used, or else the first
     * key lowercased: with "360p" and "720p" available, asking for "480p" plays and returns
     * "360p".
     */
    public final String selectQuality(String qualityTitle, boolean setDefault) {
        {
            System.out.println("PLAYING EPISODE " + qualityTitle);
            // The quality handler passes false, so picking the playing quality again in the popup
            // does not restart the stream.
            if (!setDefault && selectedQuality.equalsIgnoreCase(qualityTitle)) {
                return qualityTitle;
            } else {
                ConfigSource configSource = null;
                if (this.qualityLinks.containsKey(qualityTitle)) {
                    configSource = this.qualityLinks.get(qualityTitle);
                } else if (qualityLinks.keySet().size() > 0) {
                    qualityTitle = qualityLinks.keySet().iterator().next();
                    qualityTitle = qualityTitle.toLowerCase();
                    configSource = this.qualityLinks.get(qualityTitle);
                }

                System.out.println("PLAYING EPISODE " + configSource.getUrl());
                selectedQuality = qualityTitle;
                // Casting is chosen only while the session is both present and connected;
                // otherwise the stream plays locally.
                if (HomeActivity.castSession != null && HomeActivity.castSession.isConnected()) {
                    playOnCast(configSource);
                } else {
                    playLocally(configSource);
                }

                return qualityTitle;
            }
        }
    }

    /**
     * These ExoPlayer callbacks are required by the listener interface; none of the activity's
     * state depends on them.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    /**
     * Called from onCreate after the first episode load and has no body.
     */
    public final void initViewState() {
    }

    /**
     * The order is relied on in three places: the SERVER preference indexes values(), error
     * reports send ordinal(), and the server picker's item positions 0 to 4 follow the same order.
     */
    public enum Server {
        LUFFY, ZORO, NAMI, USOPP, SANJI
    }

    /**
     * Row 0 is the header with the current episode's actions; rows 1 to currentEpisodeIndex list
     * the following episodes. Row p shows episodeList.get(size - index + p - 1): with 12 episodes
     * and index 3 there are 4 rows, the header stands for element 8 and rows 1 to 3 show elements
     * 9 to 11.
     */
    public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListAdapter.EpisodeViewHolder> {

        /**
         * Holds the theme's selectable item background, resolved once in the constructor and
         * applied to every new row.
         */
        public final TypedValue backgroundValue = new TypedValue();
        public Activity activity;
        public EpisodePlayerActivity player = EpisodePlayerActivity.this;
        public int backgroundResId;
        public EpisodeList episodeList;
        public String location;
        public String animeTitle;


        /**
         * animeLocation is stored as location, so location and the activity's animeLocation name
         * the same anime here.
         */
        public EpisodeListAdapter(Activity activity, EpisodeList episodeList, String animeLocation, String animeTitle) {
            activity.getTheme().resolveAttribute(android.support.design.R.attr.selectableItemBackground, this.backgroundValue, true);
            this.activity = activity;
            this.backgroundResId = this.backgroundValue.resourceId;
            this.episodeList = episodeList;
            this.location = animeLocation;
            this.animeTitle = animeTitle;
            new HashMap<>();
        }


        @Override
        public EpisodeListAdapter.EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.episode_player_list_item, parent, false);

            // The selectable background gives each row the theme's touch feedback.
            v.setBackgroundResource(this.backgroundResId);
            return new EpisodeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final EpisodeListAdapter.EpisodeViewHolder holder, final int position) {
            // Rows after the header switch to the episode layout and hide the header part of the
            // same view.
            if (position > 0) {
                holder.itemContainer.setVisibility(View.VISIBLE);
                holder.informationContainer.setVisibility(View.GONE);
                // The holder keeps its episode so the more-options menu acts on the row it was
                // opened from.
                holder.episode = episodeList.get(EpisodePlayerActivity.this.episodeList.size() - currentEpisodeIndex + position - 1);
                String coverUrl = holder.episode.getCoverUrl();
                // Screenshots load only when the LOAD_EPISODE_SCREENSHOT preference is on and the
                // URL is longer than 5 characters; otherwise the launcher icon is shown.
                if (PreferenceStore.getBoolean(activity, "LOAD_EPISODE_SCREENSHOT") && coverUrl != null && coverUrl.length() > 5) {
                    Picasso.with(this.activity)
                            .load(coverUrl)
                            .transform(new CircleTransform(EpisodeListAdapter.this.activity)).placeholder(R.drawable.loading)
                            .error(R.drawable.launcher)
                            .into(holder.coverImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                }
                            });
                } else {
                    holder.coverImage.setImageResource(R.drawable.launcher);
                }

                // Removes the anime title from the episode name, so "Title Episode 5" with title
                // "Title" shows " Episode 5"; the Spanned title is compared by its text.
                holder.episodeName.setText(Html.fromHtml(holder.episode.getName().replace(Html.fromHtml(animeTitle), "")));
                holder.animeName.setText(Html.fromHtml(animeTitle));
                holder.viewsCount.setText(AppUtils.formatCount(holder.episode.getViews(), ""));
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping row p jumps p episodes ahead: index 3 and row 2 give index 1, so
                        // element size - 2 is loaded.
                        EpisodePlayerActivity.currentEpisodeIndex = EpisodePlayerActivity.currentEpisodeIndex - position;
                        EpisodePlayerActivity.this.loadEpisodeInfo();
                        EpisodePlayerActivity.this.loadCurrentEpisode();

                    }
                });
                // Rows are coloured as watched once more than 8 seconds are saved.
                final long watchedSeconds = AnimeDatabaseHelper.getInstance().getWatchedSeconds(location, holder.episode.getLocation());
                if (watchedSeconds > 8L) {
                    holder.backgroundView.setBackgroundColor(ContextCompat.getColor(activity, R.color.watched));
                } else {
                    holder.backgroundView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

                }


                holder.moreOptionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.more_option) {
                            PopupMenu popup = new PopupMenu(activity, view);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.episode_item_popup, popup.getMenu());
                            // The menu choice uses the seconds read at bind time, while each
                            // action reads the database again before writing.
                            if (watchedSeconds >= 10L) {
                                popup.getMenu().findItem(R.id.mark_as_unwatched).setVisible(true);
                                popup.getMenu().findItem(R.id.mark_as_watched).setVisible(false);
                            } else {
                                popup.getMenu().findItem(R.id.mark_as_unwatched).setVisible(false);
                                popup.getMenu().findItem(R.id.mark_as_watched).setVisible(true);
                            }
                            popup.show();
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.mark_as_watched:
                                            // Marking as watched saves 10 seconds, and only when
                                            // 10 or fewer are stored, so real progress is never
                                            // shortened.
                                            if (AnimeDatabaseHelper.getInstance().getWatchedSeconds(location, holder.episode.getLocation()) <= 10) {
                                                AnimeDatabaseHelper.getInstance().saveWatchProgress(location, holder.episode.getLocation(), 10, false);
                                                notifyDataSetChanged();
                                                Toast.makeText(activity, "Marked as watched  : " + holder.episode.getName(), Toast.LENGTH_LONG).show();
                                            }
                                            break;
                                        case R.id.mark_as_unwatched:
                                            // Marking as unwatched saves 0 seconds with the last
                                            // argument true, and only when at least 8 seconds are
                                            // stored.
                                            if (AnimeDatabaseHelper.getInstance().getWatchedSeconds(location, holder.episode.getLocation()) >= 8) {
                                                AnimeDatabaseHelper.getInstance().saveWatchProgress(location, holder.episode.getLocation(), 0, true);
                                                notifyDataSetChanged();
                                                Toast.makeText(activity, "Marked as unwatched  : " + holder.episode.getName(), Toast.LENGTH_LONG).show();
                                            }
                                            break;
                                    }
                                    return true;
                                }
                            });
                        }
                    }
                });
            } else {

                // The header adds local state to the server counts: a liked episode with 41 server
                // likes shows 42, and local downloads and views are added the same way.
                int isEpisodeLiked = AnimeDatabaseHelper.getInstance().isEpisodeLiked(animeLocation, currentEpisode.getLocation()) ? 1 : 0;
                int isEpisodeDisliked = AnimeDatabaseHelper.getInstance().isEpisodeDisliked(animeLocation, currentEpisode.getLocation()) ? 1 : 0;
                int localDownloads = AnimeDatabaseHelper.getInstance().getDownloadCount(animeLocation, currentEpisode.getLocation());
                int localViews = AnimeDatabaseHelper.getInstance().getViews(animeLocation, currentEpisode.getLocation());

                holder.dislikeCount.setText(AppUtils.formatCount(currentEpisode.getDislikes() + isEpisodeDisliked, ""));
                holder.likesCount.setText(AppUtils.formatCount(currentEpisode.getLikes() + isEpisodeLiked, ""));
                holder.downloadsCount.setText(AppUtils.formatCount(currentEpisode.getDownloads() + localDownloads, ""));
                holder.reviewsCount.setText(AppUtils.formatCount(currentEpisode.getReviewsCount(), ""));
                holder.viewsCountLabel.setText(AppUtils.formatCount(currentEpisode.getViews() + localViews, getResources().getString(R.string.views)));

                // Active actions are drawn at full opacity and inactive ones at half.
                if (isEpisodeLiked != 0) {
                    holder.likeContainer.setAlpha(1f);
                } else {
                    holder.likeContainer.setAlpha(0.5f);
                }

                if (isEpisodeDisliked != 0) {
                    holder.dislikeContainer.setAlpha(1f);
                } else {
                    holder.dislikeContainer.setAlpha(0.5f);
                }

                if (localDownloads <= 0) {
                    holder.downloadContainer.setAlpha(0.5f);
                } else {
                    holder.downloadContainer.setAlpha(1f);
                }

                // Review and quality start dimmed; the quality container brightens when
                // qualityHandler delivers a quality.
                holder.reviewContainer.setAlpha(0.5f);
                holder.qualityContainer.setAlpha(0.5f);

                // Saves and pauses before opening the review screen, so playback resumes from the
                // same second on return.
                holder.reviewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (exoPlayer != null) {
                            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
                        }
                        if (exoPlayer != null) {
                            exoPlayer.setPlayWhenReady(false);
                        }
                        Context context = view.getContext();
                        Intent intent = new Intent(context, ReviewDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ANIME_DETAIL", animeDetails.getLocation());
                        bundle.putString("EPISODE_LOCATION", currentEpisode.getLocation());
                        bundle.putString("EPISODE_REVIEW_URL", currentEpisode.getReview());
                        bundle.putString("EPISODE_NAME", currentEpisode.getName());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // Recreated at each header bind so the quality label it writes is this holder's.
                qualityHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {

                        if (exoPlayer != null) {
                            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
                        }
                        String quality = (String) msg.obj;
                        if (qualityPopup != null)
                            qualityPopup.dismiss();
                        holder.qualityText.setText(quality);
                        holder.qualityContainer.setAlpha(1f);
                        // A quality equal to the current one, ignoring case, only updates the
                        // label and brightness.
                        if (selectedQuality.equalsIgnoreCase(quality)) {
                            return;
                        }
                        selectQuality(quality, false);

                    }
                };

                // Recreated at each header bind for the same reason as qualityHandler.
                serverNameHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        String serverName = (String) msg.obj;
                        holder.serverName.setText(serverName);
                    }
                };
                // Shows the last name set by a fetch, which is null before the first fetch reports
                // one.
                holder.serverName.setText(currentServerName);
                // Lists the servers in Server ordinal order. Choosing the current server does
                // nothing; LUFFY also needs a box video URL and ZORO a rapid video URL longer than
                // 10 characters. A switch saves progress, releases the player and refetches
                // through initPlayer, so exoPlayer must exist when a server is picked.
                holder.selectServerContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CharSequence serverNames[] = new CharSequence[]{"LUFFY SERVER", "ZORO SERVER", "NAMI SERVER", "USOPP SERVER", "SANJI SERVER"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(EpisodePlayerActivity.this, AlertDialog.THEME_HOLO_DARK);
                        builder.setTitle("Pick a Server");
                        builder.setItems(serverNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {

                                    case 0:
                                        // Luffy
                                        if (currentServer != Server.LUFFY && currentEpisode.getBoxVideoUrl() != null && (currentEpisode.getBoxVideoUrl().length() > 10)) {
                                            // The new server is set before initPlayer, whose
                                            // background task reads currentServer to pick which
                                            // entries to parse.
                                            currentServer = Server.LUFFY;
                                            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
                                            exoPlayer.release();
                                            initPlayer();
                                        }
                                        break;
                                    case 1:

                                        if (currentServer != Server.ZORO && currentEpisode.getRapidVideoUrl() != null && (currentEpisode.getRapidVideoUrl().length() > 10)) {
                                            // Zoro
                                            currentServer = Server.ZORO;
                                            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
                                            exoPlayer.release();
                                            initPlayer();
                                        }
                                        break;
                                    case 2:
                                        // Nami
                                        if (currentServer != Server.NAMI) {
                                            currentServer = Server.NAMI;
                                            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
                                            exoPlayer.release();
                                            initPlayer();
                                        }
                                        break;
                                    case 3:
                                        // Usopp
                                        if (currentServer != Server.USOPP) {
                                            currentServer = Server.USOPP;
                                            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
                                            exoPlayer.release();
                                            initPlayer();
                                        }
                                        break;
                                    case 4:
                                        // Sanji
                                        if (currentServer != Server.SANJI) {
                                            currentServer = Server.SANJI;
                                            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
                                            exoPlayer.release();
                                            initPlayer();
                                        }
                                        break;
                                }
                            }
                        });
                        builder.show();
                    }
                });
                holder.selectServerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The image forwards taps so both views open the same picker.
                        holder.selectServerContainer.callOnClick();
                    }
                });
                // Downloads the chosen quality (DownloadHandler), then saves local progress in whole
                // seconds, which it skips while no player exists.
                downloadHandler = new DownloadHandler(this, Looper.getMainLooper(), holder) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (exoPlayer == null)
                            return;

                        AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
                    }
                };

                // Adds one follower when the anime is a favourite, matching the count the follow
                // toggle shows.
                int isFavorite = (AnimeDatabaseHelper.getInstance().isFavorite(location)) ? 1 : 0;
                holder.followersCount.setText(AppUtils.formatCount(animeDetails.getFollowers() + isFavorite, getResources().getString(R.string.followers)));
                if (AnimeDatabaseHelper.getInstance().isFavorite(animeLocation)) {
                    holder.favoritesIcon.setImageResource(R.drawable.ic_remove_black_24dp);
                    holder.favoritesText.setText(R.string.unfollow);
                } else {
                    holder.favoritesIcon.setImageResource(R.drawable.ic_add_black_24dp);
                    holder.favoritesText.setText(R.string.follow);
                }
                // Toggles following in the local database and on the server, and shows the stored
                // follower count or that count plus one without refetching it.
                holder.favoriteContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AnimeDatabaseHelper.getInstance().isFavorite(animeLocation)) {
                            holder.favoritesIcon.setImageResource(R.drawable.ic_add_black_24dp);
                            holder.favoritesText.setText(R.string.follow);
                            AnimeDatabaseHelper.getInstance().removeFavorite(animeLocation);
                            WatchApiRequests.removeFollower(location);
                            holder.followersCount.setText(AppUtils.formatCount(animeDetails.getFollowers(), getResources().getString(R.string.followers)));
                        } else {
                            holder.favoritesIcon.setImageResource(R.drawable.ic_remove_black_24dp);
                            holder.favoritesText.setText(R.string.unfollow);
                            AnimeDatabaseHelper.getInstance().addFavorite(animeLocation);
                            WatchApiRequests.addFollower(location);
                            holder.followersCount.setText(AppUtils.formatCount(animeDetails.getFollowers() + 1L, getResources().getString(R.string.followers)));
                        }
                    }
                });
                // Saves the position first; the popup opens only after links for the current
                // server have loaded.
                holder.qualityContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (exoPlayer != null) {
                            AnimeDatabaseHelper.getInstance().saveWatchProgress(animeLocation, currentEpisode.getLocation(), (int) (exoPlayer.getCurrentPosition() / 1000L), false);
                        }
                        if (episodesLoaded) {
                            showQualityPopup(selectedQuality);
                        }
                    }
                });
                // A restricted device is handled by DeviceSecurityChecker instead of opening the
                // download popup.
                holder.downloadContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceSecurityChecker.isRestricted(activity)) {
                            DeviceSecurityChecker.handleRestriction(activity);
                        } else {
                            if (episodesLoaded) {
                                showDownloadPopup();
                            }
                        }
                    }
                });
                holder.animeTitle.setText(Html.fromHtml(animeDetails.getTitle()));
                // The cover path from the anime details is appended to the configured base image
                // URL.
                String coverUrl = AppConfig.getInstance().getBaseImageUrl() + animeDetails.getCoverUrl();
                if (coverUrl != null) {
                    Picasso.with(this.activity)
                            .load(coverUrl)
                            .transform(new CircleTransform(EpisodeListAdapter.this.activity)).placeholder(R.drawable.loading)
                            .error(R.drawable.launcher)
                            .into(holder.animeCoverImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                }
                            });
                }

                // Liking while the episode is disliked also clicks dislike, whose branch for an
                // existing dislike removes it, so at most one of the two stays set; that branch
                // makes no further like call.
                holder.likeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AnimeDatabaseHelper.getInstance().isEpisodeLiked(animeLocation, currentEpisode.getLocation())) {
                            AnimeDatabaseHelper.getInstance().likeEpisode(animeLocation, currentEpisode.getLocation());
                            holder.likeContainer.setAlpha(1f);
                            if (AnimeDatabaseHelper.getInstance().isEpisodeDisliked(animeLocation, currentEpisode.getLocation())) {
                                holder.dislikeContainer.callOnClick();
                            }
                            // The count shown is the server count plus one, not a recount of
                            // stored likes.
                            holder.likesCount.setText(AppUtils.formatCount(currentEpisode.getLikes() + 1L, ""));
                        } else {
                            AnimeDatabaseHelper.getInstance().unlikeEpisode(animeLocation, currentEpisode.getLocation());
                            holder.likeContainer.setAlpha(0.5f);
                            holder.likesCount.setText(AppUtils.formatCount(currentEpisode.getLikes(), ""));
                        }
                    }
                });
                // Mirrors the like toggle: disliking a liked episode clicks like, which removes
                // the like.
                holder.dislikeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AnimeDatabaseHelper.getInstance().isEpisodeDisliked(animeLocation, currentEpisode.getLocation())) {
                            AnimeDatabaseHelper.getInstance().dislikeEpisode(animeLocation, currentEpisode.getLocation());
                            holder.dislikeContainer.setAlpha(1f);
                            if (AnimeDatabaseHelper.getInstance().isEpisodeLiked(animeLocation, currentEpisode.getLocation())) {
                                holder.likeContainer.callOnClick();
                            }
                            holder.dislikeCount.setText(AppUtils.formatCount(currentEpisode.getDislikes() + 1L, ""));
                        } else {
                            AnimeDatabaseHelper.getInstance().undislikeEpisode(animeLocation, currentEpisode.getLocation());
                            holder.dislikeContainer.setAlpha(0.5f);
                            holder.dislikeCount.setText(AppUtils.formatCount(currentEpisode.getDislikes(), ""));
                        }
                    }
                });
                holder.animeTitleText.setText(Html.fromHtml(currentEpisode.getName()));
                holder.itemContainer.setVisibility(View.GONE);

                holder.informationContainer.setVisibility(View.VISIBLE);
                // The autoplay switch is hidden when the header is the only row, which happens at
                // index 0, where there is no next episode to play.
                if (getItemCount() <= 1) {
                    holder.autoPlayContainer.setVisibility(View.GONE);
                } else {
                    holder.autoPlayContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * One header row plus one row for each episode after the current one.
         */
        @Override
        public int getItemCount() {
            return EpisodePlayerActivity.currentEpisodeIndex + 1;
        }

        /**
         * One layout holds both the header and the episode-row containers; binding makes one
         * visible and hides the other, and every view is looked up once here.
         */
        public class EpisodeViewHolder extends RecyclerView.ViewHolder {
            public EpisodeInfo episode;
            public final View rootView;
            public final View backgroundView;
            public final View informationContainer;
            public final View itemContainer;
            public final ImageView coverImage;
            public final TextView episodeName;
            public final TextView animeName;
            public final TextView viewsCount;
            public final View autoPlayContainer;
            public final View qualityContainer;
            public final TextView animeTitleText;
            public final TextView episodeViewsCount;
            public final View likeContainer;
            public final TextView likesCount;
            public final View dislikeContainer;
            public final TextView dislikeCount;
            public final ImageView animeCoverImage;
            public final TextView animeTitle;
            public final TextView followersCount;
            public final TextView reviewsCount;
            public final TextView downloadsCount;
            public final TextView qualityText;
            public final TextView viewsCountLabel;
            public final View selectServerContainer;
            public final ImageView selectServerImage;
            public final TextView serverName;
            public final View reviewContainer;
            public final View favoriteContainer;
            public final ImageView favoritesIcon;
            public final TextView favoritesText;
            public final View downloadContainer;
            public final ImageButton moreOptionButton;

            /**
             * A missing id would leave its field null, so each id must exist in the list item
             * layout.
             */
            public EpisodeViewHolder(View view) {
                super(view);
                this.rootView = view;
                this.backgroundView = view.findViewById(R.id.episode_backbround);
                this.informationContainer = this.rootView.findViewById(R.id.episode_information_container);
                this.itemContainer = this.rootView.findViewById(R.id.episode_item_container);
                this.coverImage = (ImageView) this.rootView.findViewById(R.id.episode_cover_image);
                this.episodeName = (TextView) this.rootView.findViewById(R.id.episode_name);
                this.animeName = (TextView) this.rootView.findViewById(R.id.anime_name);
                this.viewsCount = (TextView) this.rootView.findViewById(R.id.views_count);
                this.autoPlayContainer = this.rootView.findViewById(R.id.auto_play_container);
                this.qualityContainer = this.rootView.findViewById(R.id.action_quality_selector);
                this.animeTitleText = (TextView) this.rootView.findViewById(R.id.episode_player_anime_title);
                this.episodeViewsCount = (TextView) this.rootView.findViewById(R.id.episode_views_count);
                this.likeContainer = this.rootView.findViewById(R.id.like_episode);
                this.likesCount = (TextView) this.rootView.findViewById(R.id.likes_count);
                this.dislikeContainer = this.rootView.findViewById(R.id.dislike_episode);
                this.dislikeCount = (TextView) this.rootView.findViewById(R.id.dislike_count);
                this.animeCoverImage = (ImageView) this.rootView.findViewById(R.id.anime_cover_url);
                this.animeTitle = (TextView) this.rootView.findViewById(R.id.anime_title);
                this.followersCount = (TextView) this.rootView.findViewById(R.id.followers_count);
                this.reviewsCount = (TextView) this.rootView.findViewById(R.id.reviews_count);
                this.downloadsCount = (TextView) this.rootView.findViewById(R.id.downloads_count);
                this.qualityText = (TextView) this.rootView.findViewById(R.id.quality_text);
                this.viewsCountLabel = (TextView) this.rootView.findViewById(R.id.episode_views_count);
                this.selectServerContainer = this.rootView.findViewById(R.id.select_server);
                this.selectServerImage = (ImageView) this.rootView.findViewById(R.id.select_server_image);
                this.serverName = (TextView) this.rootView.findViewById(R.id.server_name);
                this.reviewContainer = this.rootView.findViewById(R.id.review_episode);
                this.favoriteContainer = this.rootView.findViewById(R.id.action_add_to_favs);
                this.favoritesIcon = (ImageView) this.rootView.findViewById(R.id.add_to_favorites_icon);
                this.favoritesText = (TextView) this.rootView.findViewById(R.id.add_to_favorites_string);
                this.downloadContainer = this.rootView.findViewById(R.id.download_episode_action);
                this.moreOptionButton = (ImageButton) this.rootView.findViewById(R.id.more_option);
                // The switch writes AppState.autoplay, which the local and cast end-of-episode
                // handlers read to decide whether to play the next episode.
                final Switch autoPlaySwitch = (Switch) this.rootView.findViewById(R.id.auto_play_switch);
                autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                        AppState.autoplay = enabled;
                        autoPlaySwitch.setChecked(AppState.autoplay);
                    }
                });
                // The listener is attached before this call, so checking the switch here fires it
                // with the same value and leaves the setting unchanged.
                if (AppState.autoplay) {
                    autoPlaySwitch.setChecked(AppState.autoplay);
                }

            }

            @Override
            public String toString() {
                return super.toString();
            }

        }
    }
}
