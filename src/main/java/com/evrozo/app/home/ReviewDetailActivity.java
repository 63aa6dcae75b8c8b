/*
 * Shows one episode's anime header above a single-tab pager of its reviews. onCreate reads the
 * anime location, episode location, episode name and review URL from the intent extras and
 * resolves the anime through an AnimeList. It then calls initViews, and when an anime was found,
 * bindAnimeDetails fills the header and starts loadReviews. That task fetches the review JSON off
 * the main thread, then on the main thread swaps the loading container for the tabs and a pager
 * holding one ReviewEpisodeFragment. A static ProgressResultReceiver created in initViews feeds
 * values into the progress bar, which only ever moves forward.
 */
package com.evrozo.app.home;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iridiumgames.animaze.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AnimeDetails;
import unnamed.AnimeList;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.CircleTransform;
import unnamed.JsonLoader;
import unnamed.ReviewCollection;
import unnamed.ReviewEntry;
import unnamed.ReviewEpisodeFragment;

@SuppressWarnings({"StringConcatenationMissingWhitespace", "AccessStaticViaInstance", "ConstantConditions"})
public class ReviewDetailActivity extends AppCompatActivity {

    // Pager adapter backed by two parallel lists: addFragment appends to both, so the fragment at
    // index i always pairs with the title at index i, and getCount is the size of the fragment
    // list.
    public static class ReviewPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public ReviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }

    public ImageView coverImage;
    public AppBarLayout appBar;
    public TabLayout tabLayout;
    public TextView ratingText;
    public TextView genreText;
    public TextView animeTitleText;
    public ReviewDetailActivity activity;
    public String animeDetailUrl;
    public ViewPager viewPager;
    public String episodeName;
    public String reviewUrl;
    public ProgressBar progressBar;
    public String episodeLocation;
    public View loadingContainer;
    public ReviewCollection reviewList;
    public ReviewEpisodeFragment reviewsFragment;
    public AnimeDetails anime;
    public Toolbar toolbar;
    // Static, so it outlives any single activity instance; each initViews call replaces it with a
    // receiver bound to the newest activity.
    public static ResultReceiver progressReceiver;


    // Starts the review fetch and builds the pager when it finishes; bindAnimeDetails calls it
    // after the header is filled.
    @SuppressLint("StaticFieldLeak")
    public final void loadReviews() {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            public ReviewCollection loadedReview = null;

            @Override
            public Void doInBackground(Void... params) {


                // Copied into a local so that prefixing the base URL below leaves the activity
                // field unchanged.
                String reviewUrl = ReviewDetailActivity.this.reviewUrl;
                // Both a null extra and the literal text "null" skip the fetch and lead to the
                // fallback entry in onPostExecute.
                if (reviewUrl != null
                        && !reviewUrl.equalsIgnoreCase("null")
                        ) {

                    // A relative path such as "/reviews/12" becomes the configured base URL
                    // followed by "/reviews/12"; anything beginning with "http", including
                    // "https", is used as is.
                    if (!reviewUrl.startsWith("http")) {

                        reviewUrl = AppConfig.getInstance().getBaseUrl() + reviewUrl;

                    }

                    // Any fetch or parse failure is only printed, which leaves loadedReview null
                    // and triggers the fallback entry.
                    try {
                        // retrieve data from URL
                        JSONObject json = JsonLoader.fetchJson(reviewUrl);

                        // process json root object into review collection object
                        loadedReview = new ReviewCollection(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Reached when the URL was missing or "null" or loading failed: the pager is still
                // built, holding one entry with id "-1" whose vote count and score are both
                // 10000000 and whose timestamp is the current time.
                if (this.loadedReview == null) {
                    // placeholder entry shown when no reviews could be loaded
                    this.loadedReview = new ReviewCollection();
                    ReviewEntry reviewEntry = new ReviewEntry();
                    reviewEntry.setId("-1");
                    reviewEntry.setVoteCount(10000000);
                    reviewEntry.setScore(10000000);
                    reviewEntry.setAuthorName("Example Studio");
                    reviewEntry.setMessage("Be the first one to review this episode!!<br/>" +
                            " for queries write us at support@studio.example");
                    reviewEntry.setEmail("support@studio.example");
                    reviewEntry.setTimestamp(System.currentTimeMillis());
                    this.loadedReview.addReview(reviewEntry);
                }

                if (this.loadedReview != null) {

                    // attach loaded reviews to activity
                    reviewList = this.loadedReview;


                    // remove loading indicator and show tabs and pager
                    ReviewDetailActivity.this.loadingContainer.setVisibility(View.GONE);
                    // The tabs and pager are shown only after reviewList has been set, so the
                    // fragment built next receives the loaded data.
                    ReviewDetailActivity.this.tabLayout.setVisibility(View.VISIBLE);
                    ReviewDetailActivity.this.viewPager.setVisibility(View.VISIBLE);


                    // utilize view pager adapter
                    if (viewPager != null) {
                        // attachReviewsAdapter reads reviewList, which is why the assignment above
                        // must come first.
                        attachReviewsAdapter(viewPager);
                    } // end if


                    // Give the TabLayout the ViewPager
                    tabLayout.setupWithViewPager(viewPager);


                } // end if

            }
        };
        // SERIAL_EXECUTOR runs queued tasks one at a time in the order they were submitted.
        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    } // end loadReviews


    // Must run after setContentView, because every lookup here searches the inflated layout; it
    // also creates the static progress receiver.
    public final void initViews() {
        // initialize toolbar

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's up arrow behaves like the back button instead of navigating to a
                // parent activity.
                onBackPressed();
            }
        });

        appBar = (AppBarLayout) findViewById(R.id.appBar);
        // setup view pager
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // setup tabs
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // initialize individual views
        animeTitleText = (TextView) findViewById(R.id.anime_title_full_text);
        coverImage = (ImageView) findViewById(R.id.anime_cover_url);
        genreText = (TextView) findViewById(R.id.genre_text);
        ratingText = (TextView) findViewById(R.id.rating);
        loadingContainer = findViewById(R.id.loading_container);
        // initialize UI elements
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // initialize handler for UI updates
        Handler handler = new Handler();
        // attach handler to result receiver
        progressReceiver = new ProgressResultReceiver(handler);
    } // end initViews

    // Requires anime to be non-null and initViews to have run; onCreate calls this only when the
    // anime lookup succeeded.
    public void bindAnimeDetails() {
        // bind values to view
        // anime title


        getSupportActionBar().setTitle(Html.fromHtml(anime.getTitle()));

        // Html.fromHtml renders markup and entities in the episode name as styled text rather than
        // showing the raw tags.
        animeTitleText.setText(Html.fromHtml(episodeName));

        // genres
        genreText.setText(anime.getGenres().toString());

        // rating
        if (anime.getRating() > 0) {
            // A rating of zero or below leaves the rating text as the layout defined it.
            ratingText.setText(String.valueOf(anime.getRating()));
        }

        // bind image
        String coverUrl = AppConfig.getInstance().getBaseImageUrl() + anime.getCoverUrl();

        if (coverUrl != null) {
            // Picasso shows the loading drawable while fetching, crops the cover with
            // CircleTransform and falls back to the launcher icon on failure; both callbacks do
            // nothing.
            Picasso
                    .with(activity)
                    .load(coverUrl)
                    .transform(new CircleTransform(activity))
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.launcher)
                    .into(coverImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });

        }

        // Reviews are requested last, so the header is already filled while the fetch runs.
        this.loadReviews();

    } // end bindAnimeDetails

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tabs are built again from the anime, so no saved fragment (their constructors take
        // the data) is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_anime_details);

        // Kept so that anonymous inner classes, such as the Picasso call, can reach the activity
        // as a context.
        activity = this;

        // Without extras every string field stays null and anime stays null, so only the views are
        // initialized and no reviews are loaded.
        if (getIntent().getExtras() != null) {
            animeDetailUrl = getIntent().getExtras().getString("ANIME_DETAIL");
            episodeLocation = getIntent().getExtras().getString("EPISODE_LOCATION");
            episodeName = getIntent().getExtras().getString("EPISODE_NAME");
            reviewUrl = getIntent().getExtras().getString("EPISODE_REVIEW_URL");
            // A fresh list is given only this location and then searched for it; the lookup result
            // may still be null, which the check below handles.
            AnimeList animeList = new AnimeList();
            animeList.add(animeDetailUrl);
            anime = animeList.findByLocation(animeDetailUrl);

        }

        initViews();

        if (anime != null) {
            bindAnimeDetails();
        }
    } // end onCreate method


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reviews_menu, menu);

        // The key joins the two locations, so "/anime/x" and "/ep/3" give "/anime/x/ep/3"; a null
        // part concatenates as the text "null".
        String key = animeDetailUrl + episodeLocation;


        // Add-review is offered only while the key is absent from AppState.reviewedEpisodes.
        if (!AppState.reviewedEpisodes.containsKey(key)) {

            menu.findItem(R.id.action_add_review).setVisible(true);

        } else {
            menu.findItem(R.id.action_add_review).setVisible(false);
        }

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Once the reviews fragment exists, any menu selection collapses the app bar before the
        // default handling runs.
        if (this.reviewsFragment != null) {
            this.appBar.setExpanded(false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes this screen as the current activity in the shared AppState.
        AppState.activity = this;
    }

    // Progress only increases: with the bar at 40, a value of 30 is ignored and 55 is applied.
    public void updateProgress(int progress) {
        if (progressBar.getProgress() < progress) {
            progressBar.setProgress(progress);
        }

    }

    // Builds a new adapter on every call and reads reviewList, so the reviews must be assigned
    // before this runs.
    public final void attachReviewsAdapter(ViewPager viewPager) {
        ReviewPagerAdapter adapter = new ReviewPagerAdapter(getSupportFragmentManager());
        reviewsFragment = new ReviewEpisodeFragment(this.animeDetailUrl, this.episodeLocation, this.reviewList);
        adapter.addFragment(reviewsFragment, "REVIEWS");
        viewPager.setAdapter(adapter);
    } // end attachReviewsAdapter

    // Inner class holding a reference to its activity; callbacks run on the handler's thread,
    // which is the main thread because initViews creates the Handler during onCreate.
    public class ProgressResultReceiver extends ResultReceiver {


        /**
         * Create a new ResultReceive to receive results.  Your
         * {@link #onReceiveResult} method will be called from the thread running
         * <var>handler</var> if given, or from an arbitrary thread if null.
         *
         * @param handler handler for scheduling the results callback
         */
        public ProgressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // check result code
            if (resultCode != 678) {
                return;
            }


            // Only result code 678 gets this far; a bundle without "progress" yields 0, and
            // negative values are dropped by the check below.
            int progress = resultData.getInt("progress");
            if (progress >= 0) {
                updateProgress(progress);
            }

        }
    }// end ProgressResultReceiver
}
