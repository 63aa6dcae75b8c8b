/*
 * Main tabbed screen that swaps feed, profile, notifications, search and settings fragments into
 * one container as tabs are picked. Much of its state is static or kept in WallState (instance,
 * the fragment objects, the ads, the back-press time and share flags), so other classes can reach
 * it directly. onCreate binds the views and then selects tab 0, which runs onTabSelected, then
 * selectTab, then showFragment. It then loads the ads, opens a new-post fragment when a share is
 * pending, registers the connectivity receiver and subscribes to a per-user messaging topic.
 * onBackPressed asks for confirmation before discarding unsaved new-post or profile edits, and
 * asks for a second press before leaving the news feed.
 */
package com.evrozo.app.axbits.subactivities.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iridiumgames.animaze.R;
import com.evrozo.app.axbits.intentservices.DeleteOlderFilesService;

import java.util.ArrayList;

import unnamed.AppContext;
import unnamed.BackgroundTask;
import unnamed.DelayedActivity;
import unnamed.FeedFragment;
import unnamed.NewPostFragment;
import unnamed.NewsFeedFragment;
import unnamed.NotificationsFragment;
import unnamed.ProfileFragment;
import unnamed.SearchFragment;
import unnamed.SettingsFragment;
import unnamed.UserSession;
import unnamed.WallState;

public class HomeActivity extends DelayedActivity implements TabLayout.OnTabSelectedListener {

    @BindView(R.id.container) public FrameLayout container;
    @BindView(R.id.home_tab) public TabLayout tabLayout;

    public static PopupWindow popupWindow;

    /**
     * Created with its unit id and listener in loadInterstitialAds but not loaded there; its
     * listener shows it as soon as a load finishes.
     */
    public static InterstitialAd newPostAd;
    /**
     * Loaded right away in loadInterstitialAds, and shown by its listener the moment it loads.
     */
    public static InterstitialAd downloadAd;

    /**
     * Set in onCreate; onActivityResult and the share handling reach the screen through it.
     */
    public static HomeActivity instance;
    /**
     * Static and created once per class load, so every HomeActivity and every tab switch reuses
     * these same fragment objects.
     */
    public static NewsFeedFragment homeFragment = new NewsFeedFragment();
    public static ProfileFragment profileFragment = new ProfileFragment();
    public static SettingsFragment settingsFragment = new SettingsFragment();
    public static FeedFragment feedFragment = new FeedFragment();
    public static SearchFragment searchFragment = new SearchFragment();
    public static NotificationsFragment notificationFragment = new NotificationsFragment();

    /**
     * Time in milliseconds of the first back press on the news feed; 0 means no exit press is
     * pending.
     */
    public static long lastBackPressTime;
    /**
     * Starts at -1 so the first selectTab(0) is not skipped. Note that selectTab(-1), the feed,
     * does nothing until another tab has been chosen.
     */
    public int selectedTab = -1;
    /** Toasts connectivity changes while this screen exists. */
    public final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    /**
     * The superclass is not called, so nothing is written to outState. The lint annotation
     * silences the warning about that.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Runs once per onCreate.
     */
    public final void startCleanupService() {
        //Creating an intent for our service
        Intent i = new Intent(this, DeleteOlderFilesService.class);
        //Starting service with that intent
        startService(i);
    }

    public void hideTabs() {
        tabLayout.setVisibility(View.GONE);
    }

    public void showTabs() {
        // Resetting the time means that, after leaving a pushed screen, the feed again needs two
        // presses to exit.
        lastBackPressTime = 0;
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every tab must have an icon here. The listener is attached before tab 0 is selected so that
     * the selection reaches onTabSelected, or onTabReselected if tab 0 was already selected, and
     * shows the first fragment.
     */
    public final void selectDefaultTab() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        tabLayout.setOnTabSelectedListener(this);
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.select();
    }

    /**
     * Sets selectedTab, resets every icon to white, then tints only the icon at index tab with
     * colorAccent. tab must be a valid index, because getTabAt gives null outside the range.
     */
    public void highlightTab(int tab) {
        selectedTab = tab;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab t = tabLayout.getTabAt(i);
            t.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        }
        tabLayout.setOnTabSelectedListener(this);
        TabLayout.Tab t = tabLayout.getTabAt(tab);
        t.getIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    public final void loadInterstitialAds() {
         downloadAd = new InterstitialAd(this );
        downloadAd.setAdUnitId(getResources().getString(R.string.download_post_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        downloadAd.loadAd(adRequest);

        newPostAd = new InterstitialAd(this);
        newPostAd.setAdUnitId(getResources().getString(R.string.new_post_screen_interstitial));

        // A load failure shows a toast on whichever activity AppContext holds. A successful load
        // sets WallState.adLoaded and displays the ad immediately.
        downloadAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Toast.makeText(AppContext.getCurrentActivity(), "DO NOT BLOCK ADS TO CONTINUE OUR SERVICE", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Code to be executed when an ad finishes loading.
                WallState.adLoaded = true;
                    downloadAd.show();
            }
            });

        newPostAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Toast.makeText(AppContext.getCurrentActivity(), "DO NOT BLOCK ADS TO CONTINUE OUR SERVICE", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Code to be executed when an ad finishes loading.
                WallState.adLoaded = true;
                newPostAd.show();
                }
            });
    }

    /**
     * Only the presence of the "ACTION" extra matters; its value is not read. Selecting tab 2 goes
     * through the tab listener to selectTab(2).
     */
    public final void handleIntent(Intent intent) {
        if (intent.hasExtra("ACTION")) {
            if (WallState.notificationsAllowed) {
                tabLayout.getTabAt(2).select();
            } else {
                Toast.makeText(AppContext.getCurrentActivity(), "Please visit notification page manually, It is not allowed at the moment", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A dying screen is left alone, since selecting a tab would start fragment work on it.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        handleIntent(intent);
    }

    /**
     * A null fragment does nothing. Every other fragment is pushed on the back stack under its
     * tag, while NewsFeedFragment first pops the entire stack so it becomes the root. For example,
     * after profile and then search, the stack holds both; showing the feed pops both before
     * replacing.
     */
    public void showFragment(Fragment fragment, String tag) {

        FragmentManager fm = getSupportFragmentManager();
        if (fragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (!(fragment instanceof NewsFeedFragment )) {
                transaction.addToBackStack(tag);
            } else {
                while (fm.popBackStackImmediate()) {
                }
            }
            transaction.replace(R.id.container, fragment, tag);
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // Allows committing after state was saved. executePendingTransactions then runs the
            // change at once, so findFragmentByTag and currentFragment see the new fragment
            // immediately.
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
            currentFragment = fragment;

        }
    }
    /**
     * The last fragment passed to showFragment. It receives results for request code 1 and is null
     * until the first showFragment.
     */
    public Fragment currentFragment;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs RESULT_OK. Request codes 123 and 999 read WallState.cameraImageUri,
        // so it must be set before those requests are made.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            WallState.sharedPath = WallState.cameraImageUri.toString();
            HomeActivity.instance.hideTabs();
            HomeActivity.instance.showFragment(new NewPostFragment(), NewPostFragment.class.getName());

        } else if (requestCode == 999 && resultCode == RESULT_OK) {
            ProfileFragment.instance.onActivityResult(requestCode, resultCode, WallState.cameraImageUri.toString());

        } else if (requestCode == 998 && resultCode == RESULT_OK) {
            ArrayList<String> array = data.getStringArrayListExtra("result");
            // An empty "result" list is ignored; only the first path is used.
            if (array.size() > 0) {
                String imagePath = array.get(0);
                ProfileFragment.instance.setImageFromUri(imagePath);
            }
        }
        else if (requestCode == 1 && resultCode == RESULT_OK) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        AppContext.setCurrentActivity(this);
        // Forces portrait on every back press, before any of the checks below run.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A playing video is stopped on any back press, even if a dialog then keeps
        // the user here.
        BackgroundTask player = BackgroundTask.current;
        if (player != null) {
            player.cancel();
        }

        Fragment postfragment =
                getSupportFragmentManager().findFragmentByTag(NewPostFragment.class.getName());
        // Unsaved means any of three things: a nonzero changeCount, non-empty text, or an
        // attachment.
        if (postfragment != null && postfragment.isVisible()
                && (WallState.changeCount != 0 || NewPostFragment.instance.editText.getText().toString().length() > 0 || NewPostFragment.instance.attachmentId != null)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getCurrentActivity(), AlertDialog.THEME_HOLO_DARK);
            builder.setTitle("Discard changes");
            builder.setMessage("Are you sure to discard changes?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    NewPostFragment.instance.onDestroy();
                    // Re-entering onBackPressed repeats every check with the post state that
                    // onDestroy left behind.
                    onBackPressed();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
            // Returning keeps this press from reaching the profile check or the back stack while
            // the dialog is open.
            return;
        }

        // Reached only when no new-post dialog was shown.
        WallState.workInProgress = false;
        Fragment profilefragment =
                getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        if (profilefragment != null && profilefragment.isVisible() && ProfileFragment.instance != null
                && (WallState.changeCount != 0 || ProfileFragment.instance.attachmentId != null)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getCurrentActivity(), AlertDialog.THEME_HOLO_DARK);
            builder.setTitle("Discard changes");
            builder.setMessage("Are you sure to discard changes?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ProfileFragment.instance.cancelButton.callOnClick();
                    onBackPressed();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NewsFeedFragment.class.getName());
        if (fragment != null && fragment.isVisible()) {
            // Worked example: a press at 10000 stores 10000 and shows the toast. A press at 11500
            // is inside the window (12000 > 11500) and exits. A press at 12500 instead restarts
            // the wait.
            if (lastBackPressTime + 2000L > System.currentTimeMillis()) {
                lastBackPressTime = 0;
                showTabs();
                super.onBackPressed();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Restores the tab bar, which may have been hidden for a new post, then pops the back
            // stack or finishes.
            showTabs();

            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppContext.setCurrentActivity(this);

        // Must be set before the share check below, because that check goes through instance.
        instance = this;
        setContentView(R.layout.axbits_activity_home);
        ButterKnife.bind(this);
        // Views must already be bound here, since this selects a tab and shows the first fragment.
        selectDefaultTab();
        //ads
        loadInterstitialAds();

        // A pending shared path, text or uri opens a new post with tabs hidden, unless
        // WallState.workInProgress blocks it.
        if (WallState.sharedPath != null || WallState.sharedText != null || WallState.sharedUri != null) {
            if (!WallState.workInProgress) {
                HomeActivity.instance.hideTabs();
                HomeActivity.instance.showFragment(new NewPostFragment(), NewPostFragment.class.getName());
            }else{
                Toast.makeText(AppContext.getCurrentActivity(), "Sharing not allowed during this option. please reopen the app or finish the existing work before proceeding", Toast.LENGTH_LONG).show();
            }
        }

        handleIntent(getIntent());
        startCleanupService();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Every character other than a letter or digit becomes an underscore; for example,
        // "ann.b@x" gives "CURRENT_USER_ann_b_x".
        final String usernameTopic = "CURRENT_USER_" + UserSession.getInstance().getUsername().replaceAll("[^a-zA-Z0-9]", "_");
        FirebaseMessaging.getInstance().subscribeToTopic(usernameTopic);
    }

    /**
     * Positions: 0 home, 1 profile, 2 notifications, 3 search, -1 feed, any other settings. The tab
     * bar is disabled while the fragment is swapped.
     */
    public final void selectTab(int tab) {
        // Returning here means reselecting the current tab does not replace its fragment again.
        if (selectedTab == tab)
            return;
        selectedTab = tab;
        // Disabled only while showFragment runs, which executes synchronously.
        tabLayout.setEnabled(false);
        switch (tab) {
            // Positions 4 and up, and negatives other than -1, all land on settings.
            default:
                showFragment(settingsFragment, SettingsFragment.class.getName());
                break;
            case 0:
                showFragment(homeFragment, NewsFeedFragment.class.getName());
                break;
            case 1:
                showFragment(profileFragment, ProfileFragment.class.getName());
                break;
            case 2:
                showFragment(notificationFragment, NotificationsFragment.class.getName());
                break;
            case 3:
                showFragment(searchFragment, SearchFragment.class.getName());
                break;
            case -1:
                showFragment(feedFragment, FeedFragment.class.getName());
                break;
        }
        tabLayout.setEnabled(true);
    }

    @Override
    public void onResume() {

        super.onResume();
        AppContext.setCurrentActivity(this);

        // Repeats the pending-share check from onCreate every time the screen returns to the
        // foreground.
        if (WallState.sharedPath != null || WallState.sharedText != null || WallState.sharedUri != null) {
            if (!WallState.workInProgress) {
                HomeActivity.instance.hideTabs();
                HomeActivity.instance.showFragment(new NewPostFragment(), NewPostFragment.class.getName());
            }else{
                Toast.makeText(AppContext.getCurrentActivity(), "Sharing not allowed during this option. please reopen the app or finish the existing work before proceeding", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectTab(tab.getPosition());
        // highlightTab sets selectedTab to the same position that selectTab just stored.
        highlightTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        // When selectedTab already equals this position, selectTab returns at once and only the
        // highlight is redone.
        selectTab(tab.getPosition());
        highlightTab(tab.getPosition());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registerReceiver call in onCreate.
        unregisterReceiver(networkChangeReceiver);
                /* Cancels the notification shown with id 0. */
        NotificationManager nMgr = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        nMgr.cancel(0);
    }
}
