/*
 * Shows the detail screen for one anime. onCreate resolves the anime from the ANIME_DETAIL extra,
 * initViews binds the widgets, and populateViews fills the header and then calls loadDetails.
 * loadDetails may request an interstitial, then fetches the full record in a background task and
 * looks up the last watched episode; its onPostExecute stores the record in the shared AppState
 * maps and builds the tabs. The options menu follows favourite and rating state kept in
 * AnimeDatabaseHelper and AppState.ratedAnime, and the static progressReceiver passes progress
 * results to the progress bar.
 */
package com.evrozo.app.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.iridiumgames.animaze.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimeDetails;
import unnamed.AnimeList;
import unnamed.AppState;
import unnamed.AnimeDatabaseHelper;
import unnamed.AppConfig;
import unnamed.AboutAnimeFragment;
import unnamed.FavoritesAdapter;
import unnamed.CharactersFragment;
import unnamed.EpisodesFragment;
import unnamed.CircleTransform;
import unnamed.MangaFragment;
import unnamed.WatchApiRequests;
import unnamed.SummaryFragment;
import unnamed.ActiveDeviceState;
import unnamed.PreferenceStore;
import unnamed.JsonLoader;
import unnamed.AdRequestFactory;

public class AnimeDetailActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String animeLocation;
    /**
     * Starts as the entry resolved in onCreate and is replaced by the fully loaded record once
     * loadDetails finishes; null means nothing was resolved.
     */
    private AnimeDetails anime;
    /**
     * Location of the last episode watched, read from the local database in loadDetails and passed
     * to the Episodes tab.
     */
    private String lastWatched = null;
    private String lastEpisodeTitle;
    private AnimeDetailActivity activity;
    private TextView titleView;
    private ImageView coverView;
    private TextView genreView;
    private TextView ratingView;
    private View loadingContainer;
    private ProgressBar progressBar;
    /**
     * Static, so the receiver built by the most recent initViews call is the one any sender
     * reaches.
     */
    public static ResultReceiver progressReceiver;
    private InterstitialAd popupAd;
    private com.facebook.ads.InterstitialAd fullscreenAd;
    public static long lastAdShown = 0L;
    /**
     * Static and shared by every detail screen; while it is true, loadDetails requests no further
     * ads.
     */
    public static boolean adLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built again from the anime, so no saved fragment (their constructors take
        // the data) is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_anime_details);
        this.activity = this;
        // The fullscreen ad is tried first. Its listener falls back to popupAd, which is assigned
        // further down but before populateViews can call loadDetails.
        this.fullscreenAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.an_anime_detail_fullscreen));
        AdSettings.addTestDevice("TEST_DEVICE_HASH");
        this.fullscreenAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            // If the fullscreen ad fails, a popup ad is requested instead, unless the device is
            // active. Setting interstitialLoaded stops loadDetails from trying the fullscreen ad
            // again.
            @Override
            public void onError(Ad ad, AdError adError) {
                AppState.interstitialLoaded = true;
                if (!ActiveDeviceState.getInstance().isActive()) {
                    popupAd.loadAd(AdRequestFactory.createRequest());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adLoaded = true;
                AppState.interstitialLoaded = true;
                if (!ActiveDeviceState.getInstance().isActive()) {
                    // Shows the ad as soon as it loads, unless the device is active.
                    getFullscreenAd(AnimeDetailActivity.this).show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // The popup ad is the fallback, loaded from the fullscreen ad's onError or when
        // fullscreenAd.loadAd throws in loadDetails.
        popupAd = new InterstitialAd(this);
        popupAd.setAdUnitId(getResources().getString(R.string.am_anime_detail_popup));
        popupAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppState.interstitialLoaded = true;
                adLoaded = true;
                if (!ActiveDeviceState.getInstance().isActive()) {
                    // Same rule as the fullscreen ad: shown on load only while the device is not
                    // active.
                    getPopupAd(AnimeDetailActivity.this).show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        // Without extras, animeLocation and anime stay null, so populateViews and therefore
        // loadDetails never run and the header stays empty.
        if (getIntent().getExtras() != null) {
            animeLocation = getIntent().getExtras().getString("ANIME_DETAIL");
            AnimeList animeList = new AnimeList();
            animeList.add(animeLocation);
            anime = animeList.getAnime(animeLocation);
        }

        initViews();
        if (anime != null) {
            populateViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anime_detail_menu, menu);
        // Exactly one of the add and remove favourite items is visible, chosen by the local
        // favourite state for this location.
        if (AnimeDatabaseHelper.getInstance().isFavorite(animeLocation)) {
            menu.findItem(R.id.action_add_to_favs).setVisible(false);
            menu.findItem(R.id.action_remove_from_favs).setVisible(true);
        } else {
            menu.findItem(R.id.action_add_to_favs).setVisible(true);
            menu.findItem(R.id.action_remove_from_favs).setVisible(false);
        }
        // ratedAnime serves as the "already rated" marker: a location that is present hides the
        // rate item. So does a location the catalogue doesn't hold (anime stays null).
        if (anime != null && !AppState.ratedAnime.containsKey(animeLocation)) {
            menu.findItem(R.id.action_rate_anime).setVisible(true);
        } else {
            menu.findItem(R.id.action_rate_anime).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_add_to_favs: {
                // The server is told first, then the local record is written.
                // invalidateOptionsMenu reruns onCreateOptionsMenu, which reads isFavorite, so the
                // local write must come before it.
                WatchApiRequests.addFollower(animeLocation);
                AnimeDatabaseHelper.getInstance().addFavorite(animeLocation);
                invalidateOptionsMenu();
                return true;
            }
            case R.id.action_remove_from_favs: {
                // The local record is removed before the menu is rebuilt, so the rebuilt menu
                // shows the add item again.
                AnimeDatabaseHelper.getInstance().removeFavorite(animeLocation);
                invalidateOptionsMenu();
                WatchApiRequests.removeFollower(animeLocation);
                return true;
            }
            case R.id.action_rate_anime: {
                // Checked again here, so a location that is already in ratedAnime only gets the
                // Already Rated toast.
                if (!AppState.ratedAnime.containsKey(animeLocation)) {
                    final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
                    dialog.setContentView(R.layout.rank_dialog);
                    dialog.setCancelable(true);
                    final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.rating_dialog);
                    // anime is non-null here because onCreateOptionsMenu shows this item only when
                    // anime is set.
                    ratingBar.setRating(anime.getRating());
                    // With a step of 1 only whole stars can be chosen, so the int cast below loses
                    // nothing; for example, 4.0 is sent as 4.
                    ratingBar.setStepSize(1);
                    TextView text1 = (TextView) dialog.findViewById(R.id.rank_dialog_text1);
                    text1.setText(anime.getTitle());
                    Button dialogButton = (Button) dialog.findViewById(R.id.rank_dialog_button);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The marker is set before invalidateOptionsMenu, so the rebuilt menu
                            // hides the rate item.
                            AppState.ratedAnime.put(AnimeDetailActivity.this.getAnimeLocation(), true);
                            WatchApiRequests.addRating(AnimeDetailActivity.this.getAnimeLocation(), (int) ratingBar.getRating());
                            Toast.makeText(AnimeDetailActivity.this, "Thanks for your rating", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            AnimeDetailActivity.this.invalidateOptionsMenu();
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(this, "Already Rated", Toast.LENGTH_SHORT).show();
                }

                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes the resumed screen through AppState.activity for code that needs the current
        // activity.
        AppState.activity = this;
    }


    private String getAnimeLocation() {
        return animeLocation;
    }

    private void setLastEpisodeTitle(String lastEpisodeTitle) {
        this.lastEpisodeTitle = lastEpisodeTitle;
    }

    private String getLastEpisodeTitle() {
        return this.lastEpisodeTitle;
    }

    private void setLastWatched(String lastWatched) {
        this.lastWatched = lastWatched;
    }

    private String getLastWatched() {
        return this.lastWatched;
    }

    private void setAnime(AnimeDetails anime) {
        this.anime = anime;
    }

    private AnimeDetails getAnime() {
        return this.anime;
    }

    /**
     * The background task runs on the serial executor, so it waits behind any other AsyncTask
     * queued there and never runs in parallel with them.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadDetails() {
        // An ad is requested only while none has loaded, the device is inactive and
        // interstitialLoaded is still false. If loadAd throws, the popup ad is used as a fallback.
        if (!adLoaded && !ActiveDeviceState.getInstance().isActive()) {
            if (!AppState.interstitialLoaded) {
                try{
                    fullscreenAd.loadAd();
                } catch(Exception e){
                    popupAd.loadAd(AdRequestFactory.createRequest());
                    e.printStackTrace();
                }
            }

        }
        new AsyncTask<Void, Void, Void>() {
            // Shadows the activity's anime. getAnime() reads the activity field, and the loaded
            // result is copied back with setAnime only in onPostExecute on the UI thread.
            private AnimeDetails anime = null;
            private AlertDialog dialog = null;
            // Stays -1 unless the last watched episode is found, and -1 blocks the resume dialog
            // in onPostExecute.
            private int episodeNumber = -1;
            private AlertDialog.Builder builder;

            @Override
            protected Void doInBackground(Void... params) {
                // Reported on every load, whether or not the record is already detailed.
                WatchApiRequests.markAnimeViewed(getAnime().getLocation());
                // A record that is already detailed is reused without a network request.
                if (getAnime().getDetailed()) {
                    anime = getAnime();
                } else {
                    String urlStr;
                    // A file that does not start with "http" (which also covers https) is treated
                    // as relative to the base URL; for example, file "x.json" becomes the base URL
                    // followed by "x.json".
                    if (!getAnime().getFile().startsWith("http")) {
                        urlStr = AppConfig.getInstance().getBaseUrl() + getAnime().getFile();
                    } else {
                        urlStr = getAnime().getFile();
                    }
                    try {
                        // If the fetch or the parse fails, the exception is printed and anime
                        // stays null.
                        JSONObject json = JsonLoader.fetchJson(urlStr);
                        anime = new AnimeDetails(json);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                try {
                    // The last watched location comes from the local database; null skips the
                    // episode search.
                    setLastWatched(AnimeDatabaseHelper.getInstance().getLastEpisodeLocation(getAnimeLocation()));
                    if (getLastWatched() != null) {
                        // Find the last watched episode and prepare an offer to resume it
                        for (int i = 0; i < anime.getEpisodes().size(); i++) {
                            if (anime.getEpisodes().get(i).getLocation().equalsIgnoreCase(getLastWatched())) {
                                // Counts from the end of the list: with 10 episodes and a match at
                                // index 2, episodeNumber is 10 - 2 - 1 = 7, which is sent as
                                // EXTRA_NUMBER.
                                episodeNumber = (anime.getEpisodes().size() - i) - 1;
                                setLastEpisodeTitle(anime.getEpisodes().get(i).getName());
                                // Only the dialog builder is prepared on this background thread;
                                // the dialog itself is created and shown in onPostExecute on the
                                // UI thread.
                                if (AppState.episodesEnabled) {
                                    builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                                    builder.setMessage("Continue Watching " + Html.fromHtml(getLastEpisodeTitle()) + "?");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Context context = getActivity();
                                                    Intent detailIntent = new Intent(context, EpisodePlayerActivity.class);
                                                    Bundle extras = new Bundle();
                                                    extras.putString("EXTRA_LOCATION",
                                                            getAnimeLocation());
                                                    extras.putInt("EXTRA_NUMBER",
                                                            episodeNumber);
                                                    detailIntent.putExtras(extras);
                                                    context.startActivity(detailIntent);
                                                    dialog.cancel();
                                                }
                                            });

                                    builder.setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    // Stops at the first match. When episodes are disabled the
                                    // loop keeps going, so a later match overwrites episodeNumber
                                    // and the title.
                                    return null;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including one from a null anime after a failed fetch, is
                    // printed and the task still ends normally.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A null result leaves the loading view showing and builds no tabs.
                if (anime != null) {
                    // The loaded record is stored under its location in all three shared maps.
                    AppState.animeList.put(anime.getLocation(), anime);
                    AppState.recentList.put(anime.getLocation(), anime);
                    AppState.hotList.put(anime.getLocation(), anime);
                    setAnime(anime);
                    getLoadingContainer().setVisibility(View.GONE);
                    getTabLayout().setVisibility(View.VISIBLE);
                    getViewPager().setVisibility(View.VISIBLE);
                    if (getViewPager() != null) {
                        buildPagerAdapter(getViewPager());
                    }
                    getTabLayout().setupWithViewPager(getViewPager());
                    // builder is set whenever episodesEnabled is true and episodeNumber >= 0,
                    // since both come from the same branch. isFinishing keeps the dialog from
                    // being shown on a screen that is closing.
                    if (AppState.episodesEnabled && PreferenceStore.getBoolean(getActivity(), "CONTINUE_POP_UP_ENABLED") && episodeNumber >= 0 && !getActivity().isFinishing()) {
                        dialog = builder.create();
                        if (dialog != null) {
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    private View getLoadingContainer() {
        return loadingContainer;
    }

    private void initViews() {
        // Opens the configured alternate app URL with ACTION_VIEW, so the system picks the
        // handler.
        Button altApp = (Button) findViewById(R.id.alternative_app);
        altApp.setVisibility(View.VISIBLE);
        altApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getAlternateAppUrl())));
            }
        });
        // Set a Toolbar to replace the ActionBar.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager = findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        titleView = findViewById(R.id.anime_title_full_text);
        coverView = findViewById(R.id.anime_cover_url);
        genreView = findViewById(R.id.genre_text);
        ratingView = findViewById(R.id.rating);
        loadingContainer = findViewById(R.id.loading_container);
        progressBar = findViewById(R.id.progress_bar);
        // new Handler() is created on the main thread, so onReceiveResult runs on the UI thread
        // and can update the progress bar directly.
        progressReceiver = new AnimeProgressReceiver(new Handler());

    }

    /**
     * Builds an AnimeList from the related locations in their listed order; an empty list means no
     * Related tab is added.
     */
    private AnimeList buildRelatedAnime() {
        AnimeList animeList = new AnimeList();
        for (int i = 0; i < anime.getRelatedLocation().size(); i++) {
            animeList.add(anime.getRelatedLocation().get(i));
        }
        return animeList;
    }

    /**
     * Requires anime to be non-null; onCreate calls it only in that case. It fills the header
     * first and then starts loadDetails.
     */
    public void populateViews() {
        getSupportActionBar().setTitle(Html.fromHtml(anime.getTitle()));
        titleView.setText(Html.fromHtml(anime.getTitle()));
        genreView.setText(anime.getGenres().toString());
        // A rating of 0 or less leaves the rating view with whatever text the layout gives it.
        if (anime.getRating() > 0) {
            ratingView.setText(String.valueOf(anime.getRating()));
        }
        // The cover path is joined to the base image URL, then cropped to a circle, with
        // placeholder and error drawables while loading or on failure.
        String urlStr = AppConfig.getInstance().getBaseImageUrl() + anime.getCoverUrl();
        if (urlStr != null) {
            Picasso.with(this.activity).
                    load(urlStr).
                    transform(new CircleTransform(this.activity)).
                    placeholder(R.drawable.loading).
                    error(R.drawable.launcher).
                    into(coverView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }
        this.loadDetails();
    }

    private AnimeDetailActivity getActivity() {
        return activity;
    }

    private TabLayout getTabLayout() {
        return this.tabLayout;
    }

    private ViewPager getViewPager() {
        return this.viewPager;
    }

    /**
     * Progress only moves forward: at 40, an update of 30 is ignored and an update of 55 is
     * applied.
     */
    public void updateProgress(int progress) {
        if (progressBar.getProgress() < progress) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Tab order is Episodes and then Manga (both only when episodes are enabled, and Manga only if
     * non-empty), Characters if non-empty, then Summary and About, which are always added, and
     * Related if there are related entries.
     */
    private void buildPagerAdapter(ViewPager viewPager) {
        HomeActivity.TabPagerAdapter adapter = new HomeActivity.TabPagerAdapter(getSupportFragmentManager());
        if (AppState.episodesEnabled) {
            adapter.addFragment(new EpisodesFragment(this, animeLocation, anime.getTitle(), anime.getEpisodes(), lastWatched), "Episodes");
            if (anime.getManga() != null && anime.getManga().size() > 0) {
                adapter.addFragment(new MangaFragment(this, anime.getManga()), "Manga");
            }
        }
        if (anime.getCharacters() != null && anime.getCharacters().size() > 0) {
            adapter.addFragment(new CharactersFragment(anime.getCharacters()), "Characters");
        }
        adapter.addFragment(new SummaryFragment(anime.getSummary()), "Summary");
        adapter.addFragment(new AboutAnimeFragment(anime.getAlternativeTitles().toString(), anime.getGenres().toString(), anime.getAired(), anime.getStatus(), anime.getViews()), "About");
        AnimeList animeList = buildRelatedAnime();
        if (animeList.size() > 0) {
            // The related list is shown through FavoritesAdapter, added as the Related page.
            adapter.addFragment(new FavoritesAdapter(animeList), "Related");
        }
        viewPager.setAdapter(adapter);
    }

    public class AnimeProgressReceiver extends ResultReceiver {

        public AnimeProgressReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // 678 marks a progress update
            if (resultCode == 678) {
                // getInt returns 0 when the key is missing, and negative values are dropped before
                // updateProgress.
                int progress = resultData.getInt("progress");
                if (progress >= 0) {
                    updateProgress(progress);
                }
            }
        }

    }

    private InterstitialAd getPopupAd(AnimeDetailActivity aThis) {
        return this.popupAd;
    }

    private com.facebook.ads.InterstitialAd getFullscreenAd(AnimeDetailActivity aThis) {
        return this.fullscreenAd;
    }
}
