/*
 * Hosts the main tabbed screen: four list tabs in a ViewPager, a toolbar with notification,
 * search, settings and cast actions, and interstitial ads from two networks. onCreate hands off to
 * MainActivity and closes unless AppState.debugMode is set. It does the same when the configured
 * update type is anything other than 0 or 1. Static fields expose the live instance, the current
 * activity, the cast session and a login handler to other screens. onResume refreshes the Recent
 * Activity tab from the database. A background task offers to resume the last watched anime, and
 * the login handler shows a blocking dialog that ends the app.
 */
package com.evrozo.app.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iridiumgames.animaze.R;
import com.evrozo.app.axbits.MainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActiveDeviceState;
import unnamed.AdRequestFactory;
import unnamed.AnimeDatabaseHelper;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.FavoritesAdapter;
import unnamed.PreferenceStore;

public class HomeActivity extends AppCompatActivity {
    /**
     * Loaded in onCreate only for devices that are not active, and shown as soon as it reports
     * loaded.
     */
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Both lists are built in setupViewPager; recentActivityList is refreshed on every resume.
     */
    public static FavoritesAdapter favoritesList;
    public static FavoritesAdapter recentActivityList;
    /**
     * Loaded only as the fallback when the Facebook interstitial fails with error code 1001, and
     * shown on load for devices that are not active.
     */
    public com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * The continue-watching builder is filled on a background thread, and the dialog is created
     * from it in onPostExecute.
     */
    public AlertDialog continueDialog;
    public AlertDialog.Builder continueDialogBuilder;
    /**
     * Built once by the login handler and reused for every later message.
     */
    public AlertDialog multiLoginDialog;
    @SuppressLint("StaticFieldLeak")
    public static AppCompatActivity currentActivity;
    // The live home screen: the database helper's context, the toast context and the progress
    // replies' target. favoritesListener is the Favorites tab.
    public static HomeActivity activity, context, instance;
    public static FavoritesAdapter favoritesListener;
    /**
     * Shared cast session, kept current by CastSessionListener and read from the shared
     * CastContext on resume while still null.
     */
    public static CastSession castSession;
    public IntroductoryOverlay introOverlay;
    public MenuItem mediaRouteMenuItem;
    /**
     * Registered in onResume and removed in onDestroy.
     */
    public final SessionManagerListener<CastSession> sessionListener = new CastSessionListener();
    @SuppressLint("HandlerLeak")
    public static Handler loginHandler;
    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    public long backPressedTime = 0;
    public Toolbar toolbar;
    public ActionBar actionBar;
    public TabLayout tabLayout;
    public CastStateListener castStateListener;
    public CastContext castContext;

    /**
     * These static accessors let the inner and anonymous classes reach instance fields; each
     * setter returns the value it stored.
     */
    public static AlertDialog.Builder getContinueDialogBuilder(HomeActivity activity) {
        return activity.continueDialogBuilder;
    }

    public static AlertDialog.Builder setContinueDialogBuilder(HomeActivity activity, AlertDialog.Builder continueDialogBuilder) {
        activity.continueDialogBuilder = continueDialogBuilder;
        return continueDialogBuilder;
    }

    public static AlertDialog getContinueDialog(HomeActivity activity) {
        return activity.continueDialog;
    }

    public static AlertDialog setContinueDialog(HomeActivity activity, AlertDialog continueDialog) {
        activity.continueDialog = continueDialog;
        return continueDialog;
    }

    public static AlertDialog getMultiLoginDialog(HomeActivity activity) {
        return activity.multiLoginDialog;
    }

    public static AlertDialog setMultiLoginDialog(HomeActivity activity, AlertDialog multiLoginDialog) {
        activity.multiLoginDialog = multiLoginDialog;
        return multiLoginDialog;
    }

    public static void triggerCastIntro(HomeActivity activity) {
        activity.showCastIntroOverlay();
    }

    public static IntroductoryOverlay getIntroOverlay(HomeActivity activity) {
        return activity.introOverlay;
    }

    public static IntroductoryOverlay setIntroOverlay(HomeActivity activity, IntroductoryOverlay introOverlay) {
        activity.introOverlay = introOverlay;
        return introOverlay;
    }

    public static MenuItem getCastMenuItem(HomeActivity activity) {
        return activity.mediaRouteMenuItem;
    }

    /**
     * Does not call super, so the tab fragments, which take their lists only through their
     * constructors, are built anew rather than re-created without them.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Tab order is Recent Update and Most Popular from AppState's lists, then Favorites from the
     * database and Recent Activity from getRecentEpisodeLocations called with 20. The last two are
     * kept in statics so onResume and other code can update them later.
     */
    public final void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        favoritesList = new FavoritesAdapter(AnimeDatabaseHelper.getInstance().getFavorites());
        recentActivityList = new FavoritesAdapter(AnimeDatabaseHelper.getInstance().getRecentEpisodeLocations(20));
        adapter.addFragment(new FavoritesAdapter(AppState.recentList), "Recent Update");
        adapter.addFragment(new FavoritesAdapter(AppState.hotList), "Most Popular");
        adapter.addFragment(favoritesList, getResources().getString(R.string.favorites));
        adapter.addFragment(recentActivityList, "Recent Activity");
        viewPager.setAdapter(adapter);
    }

    /**
     * Removes any overlay still on screen. Only when the cast menu item exists and is visible, it
     * posts the build so it runs after the current call returns.
     */
    public final void showCastIntroOverlay() {
        if (introOverlay != null) {
            introOverlay.remove();
        }
        if ((mediaRouteMenuItem != null) && mediaRouteMenuItem.isVisible()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // setSingleTime asks the cast library to show this overlay only once. The
                    // dismiss listener clears the field so a later call won't remove an overlay
                    // that is already gone.
                    introOverlay = new IntroductoryOverlay.Builder(
                            HomeActivity.this, mediaRouteMenuItem)
                            .setTitleText(getString(R.string.introducing_cast))

                            .setOverlayColor(R.color.colorPrimary)
                            .setSingleTime()
                            .setOnOverlayDismissedListener(
                                    new IntroductoryOverlay.OnOverlayDismissedListener() {
                                        @Override
                                        public void onOverlayDismissed() {
                                            introOverlay = null;
                                        }
                                    })
                            .build();
                    getIntroOverlay(HomeActivity.this).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The first press, or any press more than 3000 ms after the last hinted one, only records
        // the time and shows the hint. For example, presses at 10000 and 12000 ms exit on the
        // second, because 10000 + 3000 is not below 12000.
        if (this.backPressedTime + 3000 < System.currentTimeMillis()) {
            this.backPressedTime = System.currentTimeMillis();
            Toast.makeText(currentActivity, "Press again to exit", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // finish() only marks the activity to close, so the rest of onCreate still runs after it.
        if (AppState.recentList.getAvailableCount() <= 0) {
            finish();
        }
        super.onCreate(savedInstanceState);
        // Set before the debugMode check, so these statics point here even when the activity hands
        // off to MainActivity.
        activity = context = instance = this;
        // Outside debug mode the intent extras go to MainActivity and this screen closes; the
        // return skips all further setup, including the toolbar and cast wiring.
        if (!AppState.debugMode) {
            Toast.makeText(this, "Contact app admin team if you have queries", Toast.LENGTH_SHORT).show();
            openMain();
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        currentActivity = this;
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.an_industrial_ad_id));
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                //NO OP
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                //NO OP
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Both a load and an error set interstitialLoaded.
                AppState.interstitialLoaded = true;
                // Only error code 1001 falls back to the Google interstitial; any other error
                // loads nothing more.
                if (adError.getErrorCode() == 1001) {
                    mInterstitialAd.loadAd(AdRequestFactory.createAdRequest());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AppState.interstitialLoaded = true;
                // Ads are shown only while ActiveDeviceState reports the device as not active.
                if (!ActiveDeviceState.getInstance().isActive()) {
                    facebookInterstitial.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                //NO OP
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                //NO OP

            }
        });
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.am_home_full_screen_ad));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // NO OP
            }

            @Override
            public void onAdLeftApplication() {
                // NO OP
            }

            @Override
            public void onAdOpened() {
                // NO OP
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // NO Op

            }

            @Override
            public void onAdLoaded() {
                AppState.interstitialLoaded = true;

                if (!ActiveDeviceState.getInstance().isActive()) {
                    mInterstitialAd.show();
                }
            }
        });


        // The load time is stored on AnimeDetailActivity, and the load is skipped for active
        // devices.
        if (!ActiveDeviceState.getInstance().isActive()) {
            AnimeDetailActivity.lastAdShown = System.currentTimeMillis();
            facebookInterstitial.loadAd();
        }
        // Must run on the main thread: the no-argument Handler binds to the looper of the calling
        // thread.
        createLoginHandler();

        this.setupToolbar();
        // Reads the list that setupViewPager just built through setupToolbar; it stays null if no
        // pager was found.
        favoritesListener = favoritesList;
        if (getIntent().getExtras() != null) {
            String url = getIntent().getExtras().getString("OPEN");
            if (url != null) {
                // The OPEN extra is compared without case; READ_NOTIFICATIONS opens the
                // notification screen and passes the DATA extra to AppUtils.initCount.
                if (url.equalsIgnoreCase("READ_NOTIFICATIONS")) {
                    openNotifications();
                    AppUtils.initCount(getIntent().getExtras().getString("DATA"));
                }
            }
        }
        if (AppState.debugMode) {
            checkContinueWatching();
        }
        // Subscribes to three topics, each the lowercased AppUtils.md5 of a string: the whole
        // userEmail, the part after '@', and "ALL". With no '@', indexOf gives -1,
        // substring(0) is the whole string, and the domain topic equals emailTopic.
        String emailTopic = AppUtils.md5(AppState.userEmail.toLowerCase()).toLowerCase();
        String domain = AppState.userEmail.substring(AppState.userEmail.indexOf('@') + 1).toLowerCase().toLowerCase();
        domain = AppUtils.md5(domain).toLowerCase();
        String common = AppUtils.md5("ALL").toLowerCase().toLowerCase();
        FirebaseMessaging.getInstance().subscribeToTopic(common);
        FirebaseMessaging.getInstance().subscribeToTopic(emailTopic);
        FirebaseMessaging.getInstance().subscribeToTopic(domain);

        // Types 0 and 1 keep the home screen. Any other value, case 2 included, forwards the
        // extras to MainActivity and finishes, because both branches do the same thing.
        int updateType = AppConfig.getInstance().getUpdateType();

        if (updateType != 0 && updateType != 1) {
            switch (updateType) {
                case 2:
                    openMain();
                    finish();
                    return;
                default:
                    openMain();
                    finish();
                    break;
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_main_menu, menu);
        // Debug mode gives the bell a badge with the unread count and sets up the cast button. The
        // second setUpMediaRouteButton call, made with the application context, supplies the item
        // the intro overlay anchors to. Otherwise the settings and cast items are hidden.
        if (AppState.debugMode) {
            MenuItem hotlistItem = menu.findItem(R.id.menu_hotlist);
            hotlistItem.setIcon(createNotificationIcon(AnimeDatabaseHelper.getInstance().getUnreadNotificationCount(), R.drawable.ic_bell));
            CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
            mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
            showCastIntroOverlay();
        } else {
            menu.findItem(R.id.menu_settings).setVisible(false);
            menu.findItem(R.id.media_route_menu_item).setVisible(false);
        }
        return true;

    }

    @Override
    public void onDestroy() {
        // castContext stays null when onCreate returned before setupToolbar, so there is nothing
        // to unregister.
        if (castContext != null) {
            castContext.removeCastStateListener(castStateListener);
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_hotlist:
                openNotifications();
                return true;
            case R.id.action_search:
                openSearch();
                return true;
            case R.id.menu_settings:
                openSettings();
                return true;
            case R.id.action_go_to_wall:
                openMain();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login handler's dialog uses AppState.activity as its context and closes its task.
        AppState.activity = this;
        if (castContext != null) {
            this.castContext.addCastStateListener(this.castStateListener);
            this.castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
            // Fills the session from the shared CastContext only when no listener callback has set
            // one yet.
            if (castSession == null) {
                castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();

            }
        }
        if (recentActivityList != null) {
            // The list is replaced only when the fresh query result is not null.
            if (AnimeDatabaseHelper.getInstance().getRecentEpisodeLocations(20) != null) {
                recentActivityList.updateItems(AnimeDatabaseHelper.getInstance().getRecentEpisodeLocations(20));
            }
        }
    }

    /**
     * Renders the badge layout off-screen into a bitmap. Measuring with UNSPECIFIED lets the view
     * take its natural size, and layout fixes that size before the drawing cache is copied; the
     * cache is disabled again afterwards. A count of 0 hides the badge text, and a count of 5
     * shows "5" over the given background.
     */
    public final Drawable createNotificationIcon(long notificationCount, int backgroundDrawableId) {
        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_notifitcation_icon, null);
        view.setBackgroundResource(backgroundDrawableId);
        if (notificationCount == 0) {
            view.findViewById(R.id.hotlist_hot).setVisibility(View.GONE);
        } else {
            TextView v = (TextView) view.findViewById(R.id.hotlist_hot);
            v.setText(notificationCount + "");
        }
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        view.layout(0, 0, width, height);
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return new BitmapDrawable(getResources(), bitmap);
    }

    public final void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The navigation icon opens AccountsActivity instead of going up.
                startActivity(new Intent(HomeActivity.this, AccountsActivity.class));
            }
        });
        this.actionBar = getSupportActionBar();
        this.actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs mirror the pager's titles from TabPagerAdapter.getPageTitle.
        this.tabLayout.setupWithViewPager(viewPager);
        this.castStateListener = new CastStateListener() {

            @Override
            public void onCastStateChanged(int state) {
                // Any state other than NO_DEVICES_AVAILABLE tries to show the intro overlay;
                // showCastIntroOverlay checks that the menu item exists and is visible.
                if (state != CastState.NO_DEVICES_AVAILABLE) {
                    triggerCastIntro(HomeActivity.this);
                }
            }
        };
        // The listener is only registered with this context in onResume.
        this.castContext = CastContext.getSharedInstance(this);
    }

    public final void openNotifications() {
        Intent intent = new Intent(this, NotificationActivity.class);
        startActivity(intent);
    }

    public final void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    public final void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public final void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Forwards this intent's extras, so MainActivity sees the same OPEN and DATA values.
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        startActivity(intent);
    }

    @SuppressLint("StaticFieldLeak")
    public final void checkContinueWatching() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    // lastWatchedUrl is final so the Yes listener can capture it.
                    final String lastWatchedUrl = AnimeDatabaseHelper.getInstance().getLastWatchedLocation();
                    if (lastWatchedUrl != null) {
                        String title = AppState.animeList.findEpisode(lastWatchedUrl).getTitle();
                        setContinueDialogBuilder(HomeActivity.this, new AlertDialog.Builder(currentActivity, AlertDialog.THEME_HOLO_DARK));

                        // The title may hold HTML, so Html.fromHtml renders it before it joins the
                        // message.
                        getContinueDialogBuilder(HomeActivity.this).setMessage("Continue Watching " + Html.fromHtml(title) + "?");

                        getContinueDialogBuilder(HomeActivity.this).setCancelable(true);


                        getContinueDialogBuilder(HomeActivity.this).setPositiveButton(
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Yes opens AnimeDetailActivity with the stored location
                                        // under the ANIME_DETAIL key.
                                        Intent intent = new Intent(currentActivity, AnimeDetailActivity.class);
                                        Bundle b = new Bundle();
                                        b.putString("ANIME_DETAIL", lastWatchedUrl);
                                        intent.putExtras(b);
                                        currentActivity.startActivity(intent);
                                        dialog.cancel();
                                    }
                                });

                        getContinueDialogBuilder(HomeActivity.this).setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute (Void v){
                    super.onPostExecute(v);
                    // The isShowing check keeps a second call from stacking the same dialog.
                    if (PreferenceStore.isEnabled(currentActivity, "CONTINUE_POP_UP_ENABLED")) {
                        if (getContinueDialogBuilder(HomeActivity.this) != null) {
                            continueDialog = getContinueDialogBuilder(HomeActivity.this).create();
                            if (getContinueDialog(HomeActivity.this) != null) {
                                if (!getContinueDialog(HomeActivity.this).isShowing()) {
                                    getContinueDialog(HomeActivity.this).show();
                                }
                            }
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        @SuppressLint ("HandlerLeak")
        public void createLoginHandler () {
            loginHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (getMultiLoginDialog(HomeActivity.this) == null) {
                        // Built with AppState.activity, the screen that most recently resumed, not
                        // necessarily this one.
                        AlertDialog.Builder multiLoginDialogBuilder = new AlertDialog.Builder(AppState.activity, AlertDialog.THEME_HOLO_DARK);
                        multiLoginDialogBuilder.setCancelable(false);
                        multiLoginDialogBuilder.setTitle("Multiple login detected!!");
                        multiLoginDialogBuilder.setMessage("Do not use multiple login. Your account must be associated with only one device at a time!");
                        multiLoginDialogBuilder.setPositiveButton("EXIT", (dialog, which) -> {
                            dialog.dismiss();
                            AppState.activity.finishAffinity();
                            System.exit(0);
                        });
                        setMultiLoginDialog(HomeActivity.this, multiLoginDialogBuilder.create());
                    }

                    if (!getMultiLoginDialog(HomeActivity.this).isShowing()) {
                        if (EpisodePlayerActivity.exoPlayer != null) {
                            EpisodePlayerActivity.exoPlayer.release();
                        }
                        getMultiLoginDialog(HomeActivity.this).show();
                    }
                }
            };
        }

    public static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists that addFragment keeps in step, so position i gives the i-th fragment and
         * its title.
         */
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String tabTitle) {
            this.fragments.add(fragment);
            this.titles.add(tabTitle);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }

    /**
     * Keeps the static castSession in step with the session manager and redraws the options menu
     * when a session starts, resumes or ends.
     */
    public class CastSessionListener implements SessionManagerListener<CastSession> {
        public CastSessionListener() {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Clears the field only when the session that ended is the one held.
            if (session == castSession) {
                castSession = null;
            }
            HomeActivity.this.invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            castSession = session;
            HomeActivity.this.invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            castSession = session;
            HomeActivity.this.invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarting(CastSession session) {
            /* NO OP */
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            /* NO OP */
        }

        @Override
        public void onSessionEnding(CastSession session) {
            /* NO OP */
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            /* NO OP */
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            /* NO OP */
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            /* NO OP */
        }
    }

}
