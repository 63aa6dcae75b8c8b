/*
 * Searches the shared anime list by title, with a genre filter popup. onCreate takes
 * AppState.animeList as the working set, and onCreateOptionsMenu wires the SearchView and then
 * calls setupFilterPopup, which creates both the results adapter and the popup, so neither exists
 * until the menu has been built. Each text change runs the adapter's Filter, which lists prefix
 * matches ahead of substring matches from the activity's animeList and stores the query in
 * currentQuery. Applying the popup commits AppState.genreFilterDraft to AppState.genreFilter,
 * rebuilds animeList in the background from the full list, and reruns the filter with the stored
 * query.
 */
package com.evrozo.app.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.iridiumgames.animaze.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import unnamed.AnimeDetails;
import unnamed.AnimeList;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.CircleTransform;
import unnamed.GenreFilterAdapter;
import unnamed.PreferenceStore;

/**
 * Title search over AppState.animeList, optionally narrowed by a genre filter popup.
 */
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    /**
     * Created in setupRecyclerView, so it stays null until onCreateOptionsMenu has run.
     */
    public ResultsAdapter adapter;
    public Context context;
    /**
     * The set the text filter searches; applying genres replaces it with a new list built from
     * AppState.animeList.
     */
    public AnimeList animeList;
    public PopupWindow filterPopup;
    public GenreFilterAdapter genreAdapter;
    /**
     * Built on the first apply and reused afterwards.
     */
    public AlertDialog progressDialog;
    /**
     * Last lower-cased query, rerun after a genre filter is applied; starting empty means a rerun
     * before any typing shows the whole working set.
     */
    public String currentQuery = "";


    public final void initToolbar() {
        // Initiate Toolbar
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        // setup support Action bar
        setSupportActionBar(this.toolbar);

        // setup toolbar title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.search));

        // set toolbar back button events
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Toggles act on a fresh copy of the committed map, so they reach AppState.genreFilter only
     * when apply runs, and dismissing the popup without applying discards them. If the popup has
     * not been built yet, the resulting exception is caught and printed.
     */
    public final void showFilterPopup() {
        try {
            // The popup toggles a copy of the committed genre map; apply commits it.
            AppState.genreFilterDraft = new TreeMap<>(AppState.genreFilter);

            this.genreAdapter.notifyDataSetChanged();
            this.filterPopup.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);


        this.context = this;

        // Must follow setContentView, because the toolbar is looked up in the inflated layout.
        initToolbar();
        // The full anime list is the starting set. Applying a genre filter replaces it.
        this.animeList = AppState.animeList;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_main_menu, menu);


        MenuItem item = menu.findItem(R.id.action_filter);

        getApplicationContext();


        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);


        // Looked up here instead of in onCreate, and it must be set before setupFilterPopup, which
        // attaches the adapter to it.
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        this.setupFilterPopup();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The filter item opens the popup and is reported as handled.
            case R.id.action_filter:

                showFilterPopup();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; the results are
        // already updated on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filter runs performFiltering on a worker thread and publishResults on the main thread,
        // once for each text change.
        adapter.getFilter().filter(newText);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState.activity = this;
    }

    public final void setupFilterPopup() {
        // Initialize a new RecyclerView
        setupRecyclerView(this.recyclerView);


        // Initialize a new instance of LayoutInflater service
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.pop_up_genre_filter, null);

        ListView filterList = (ListView) customView.findViewById(R.id.genre_list);
        this.genreAdapter = new GenreFilterAdapter(this);

        filterList.setAdapter(this.genreAdapter);

        // The popup is sized to the window's visible display frame, and the true flag makes it
        // focusable, so it takes input until it is dismissed.
        Rect baseRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(baseRect);

        // Initialize a new instance of popup window
        this.filterPopup = new PopupWindow(
                customView,
                baseRect.width(),
                baseRect.height(),
                true
        );


        final View applyButton = customView.findViewById(R.id.apply_filter);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {

                if (progressDialog == null) {
                    // Non-cancelable, so the user cannot dismiss it while the background rebuild
                    // runs.
                    progressDialog = new AlertDialog.Builder(getActivityContext(SearchActivity.this), AlertDialog.THEME_HOLO_DARK)
                            .setTitle("Processing...")
                            .setMessage("Please wait...")
                            .setCancelable(false)
                            .create();
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }


                // apply filter
                getFilterPopup(SearchActivity.this).dismiss();

                @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        // After this, genreFilter and genreFilterDraft are the same map object;
                        // the next showFilterPopup replaces the draft with a fresh copy, so later
                        // toggles don't leak into the committed filter.
                        AppState.genreFilter = AppState.genreFilterDraft;

                        ArrayList<String> selectedGenre = new ArrayList<>();

                        // Selected genres are the keys mapped to true, collected before the list
                        // is rebuilt.
                        for (String key : AppState.genreFilter.keySet()) {
                            if (AppState.genreFilter.get(key)) {
                                selectedGenre.add(key);
                            }
                        } // end for

                        // Rebuilt from the full anime list every time, so successive filters
                        // don't narrow each other.
                        animeList = new AnimeList();
                        // Rebuilt from the full list each time, so a filter never narrows the
                        // previous filter's result.
                        for (int i = 0; i < AppState.animeList.size(); i++) {
                            AnimeDetails animeDetails = AppState.animeList.get(i);

                            // An anime must carry every selected genre: with Action and Comedy
                            // selected, an anime tagged only Action is left out, and an empty
                            // selection keeps every anime.
                            if (animeDetails.getGenres().containsAll(selectedGenre)) {
                                animeList.add(animeDetails.getLocation());

                            } // end if
                        } // end for
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);


                        // Reruns the text filter on the new animeList with the stored query, so
                        // the visible results reflect both the genres and the search text.
                        adapter.getFilter().filter(currentQuery);
                        getProgressDialog(SearchActivity.this).dismiss();
                    }
                };
                asyncTask.execute();
            }
        });

        customView.findViewById(R.id.reset_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // setAllFalse
                for (String key : AppState.genreFilterDraft.keySet()) {
                    // Reset clears every draft flag and then goes through the apply path, which
                    // with nothing selected restores the full list.
                    AppState.genreFilterDraft.put(key, false);
                }

                applyButton.callOnClick();
            }
        });
    }

    /**
     * The adapter starts with the activity's current animeList and takes the layout manager's
     * context from the RecyclerView.
     */
    public final void setupRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new ResultsAdapter(context, animeList);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Static accessors that anonymous and inner classes use to reach the activity's fields.
     */
    public static AlertDialog getProgressDialog(SearchActivity searchActivity) {
        return searchActivity.progressDialog;
    } // end getProgressDialog

    public static AlertDialog setProgressDialog(SearchActivity searchActivity, AlertDialog alertDialog) {
        searchActivity.progressDialog = alertDialog;
        return searchActivity.progressDialog;
    } // end setProgressDialog

    public static Context getActivityContext(SearchActivity searchActivity) {
        return searchActivity.context;
    } // end getActivityContext

    public static PopupWindow getFilterPopup(SearchActivity searchActivity) {
        return searchActivity.filterPopup;
    } // end getFilterPopup

    public static String getCurrentQuery(SearchActivity searchActivity) {
        return searchActivity.currentQuery;
    } // end getCurrentQuery

    public static String setCurrentQuery(SearchActivity searchActivity, String currentQuery) {
        searchActivity.currentQuery = currentQuery;
        return searchActivity.currentQuery;
    } // end setCurrentQuery

    public static ResultsAdapter getAdapter(SearchActivity searchActivity) {
        return searchActivity.adapter;
    } // end getAdapter

    /**
     * Keeps its own animeList reference, which publishResults replaces; the filter reads
     * SearchActivity.this.animeList instead, so each search starts again from the whole working
     * set.
     */
    public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.AnimeViewHolder> implements Filterable {
        public final TypedValue selectableBackground = new TypedValue();
        public Context context;
        public AnimeList animeList;
        public int backgroundResId;

        public ResultsAdapter(Context context, AnimeList animeList) {
            this.animeList = new AnimeList();
            // Resolves the theme's selectableItemBackground to a resource id, which
            // onCreateViewHolder applies to every row.
            context.getTheme().resolveAttribute(android.support.design.R.attr.selectableItemBackground, selectableBackground, true);
            this.context = context;
            this.backgroundResId = selectableBackground.resourceId;
            this.animeList = animeList;

            new HashMap<>();

        } // end constructor


        @Override
        public void onBindViewHolder(final AnimeViewHolder holder, int position) {

            // retrieve anime for this position
            holder.anime = this.animeList.get(position);


            // bind image
            String coverUrl = AppConfig.getInstance().getBaseImageUrl() + holder.anime.getCoverUrl();

            // Covers load only when the LOAD_ANIME_COVER_URL preference is on; otherwise the
            // launcher icon is set, which also replaces any image left in a recycled row.
            boolean loadAnimeCover = PreferenceStore.getBoolean(this.context, "LOAD_ANIME_COVER_URL");

            if (loadAnimeCover && coverUrl != null) {
                Picasso
                        .with(this.context)
                        .load(coverUrl)
                        .transform(new CircleTransform(this.context))
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.launcher)
                        .into(holder.coverImage, new com.squareup.picasso.Callback() {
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


            holder.ratingBar.setRating(holder.anime.getRating());

            // bind fields
            holder.titleText.setText(Html.fromHtml(holder.anime.getTitle()));
            holder.genreText.setText(Html.fromHtml(holder.anime.getGenres().toString()));

            // bind latest episode field
            if (AppState.debugMode) {
                // In debug mode the latest episode text is shown with the title text removed from
                // it; otherwise the view is hidden.
                holder.latestEpisodeText.setText(Html.fromHtml(holder.anime.getLatestEpisode().replace(Html.fromHtml(holder.anime.getTitle()), "")));
            } else {
                holder.latestEpisodeText.setVisibility(View.GONE);
            }

            // bind click events
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, AnimeDetailActivity.class);

                    Bundle bundle = new Bundle();
                    // The clicked anime's location is passed under "ANIME_DETAIL".
                    bundle.putString("ANIME_DETAIL", holder.anime.getLocation());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.anime_list_item, parent, false);

            view.setBackgroundResource(this.backgroundResId);

            return new AnimeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.animeList.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {

                    // Lower-cased once here, and each title is lower-cased before comparing, so
                    // matching ignores case.
                    final CharSequence query = constraint.toString().toLowerCase();
                    // Stored so the genre apply path can rerun the same search.
                    setCurrentQuery(SearchActivity.this, query.toString());

                    FilterResults filterResults = new FilterResults();

                    // A blank or whitespace-only query returns the whole working set unchanged.
                    if (query != null && query.toString().trim().length() > 0) {
                        AnimeList startsWithList = new AnimeList();
                        AnimeList containsList = new AnimeList();
                        // prepare filter result


                        for (int i = 0; i < SearchActivity.this.animeList.size(); i++) {
                            final AnimeDetails animeDetails = SearchActivity.this.animeList.get(i);
                            String title = animeDetails.getTitle().toLowerCase();

                            // The first pass puts prefix matches on the main title or an
                            // alternative title first and sends everything else to containsList.
                            // For the query "na", "Naruto" lands in the first group, "Banana" is
                            // appended by the second pass, and "Bleach" is dropped.
                            if (title.startsWith(query.toString())
                                    || animeDetails.getAlternativeTitles().startsWithText(query.toString())
                                    ) {

                                startsWithList.add(animeDetails.getLocation());

                            } else {

                                containsList.add(animeDetails.getLocation());

                            }// end if
                        }// end for

                        for (int i = 0; i < containsList.size(); i++) {

                            final AnimeDetails animeDetails = containsList.get(i);
                            String title = animeDetails.getTitle().toLowerCase();

                            // The second pass keeps only the remaining anime whose title or
                            // alternative titles contain the query, appending them after the
                            // prefix matches.
                            if ((title.contains(query.toString())) || animeDetails.getAlternativeTitles().containsText(query.toString())) {
                                startsWithList.add(animeDetails.getLocation());
                            }
                        }// end loop

                        filterResults.values = startsWithList;
                        filterResults.count = startsWithList.size();
                    } else {
                        AnimeList fullList = SearchActivity.this.animeList;
                        filterResults.values = fullList;
                        filterResults.count = fullList.size();
                    }

                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread, so swapping the list and notifying the RecyclerView
                    // happen together.
                    animeList = ((AnimeList) results.values);
                    notifyDataSetChanged();
                }
            };
        }


        /**
         * Caches the row's child views and the bound anime, which the row's click listener reads
         * when it opens the detail screen.
         */
        @SuppressWarnings("CanBeFinal")
        public class AnimeViewHolder extends RecyclerView.ViewHolder {
            public final ImageView coverImage;
            public final TextView titleText;
            public final TextView genreText;
            public final RatingBar ratingBar;
            public final View rootView;
            public final TextView latestEpisodeText;
            public final LinearLayout nativeAdContainer;
            public final View view;
            public AnimeDetails anime;

            public AnimeViewHolder(View view) {
                super(view);
                this.view = view;
                coverImage = (ImageView) view.findViewById(R.id.cover_image);
                titleText = (TextView) this.view.findViewById(R.id.anime_title);
                genreText = (TextView) this.view.findViewById(R.id.genere_text);
                ratingBar = (RatingBar) this.view.findViewById(R.id.rating_Bar);
                latestEpisodeText = (TextView) this.view.findViewById(R.id.latest_episode_text);
                nativeAdContainer = (LinearLayout) this.view.findViewById(R.id.native_ad_container);
                rootView = this.view.findViewById(R.id.root_view);
            } // end ViewHolder


            @Override
            public String toString() {
                return super.toString();
            } // end toString method
        } // end ViewHolder classes
    } // end ResultsAdapter
} // end SearchActivity class
