/*
 * Shows an AnimeList as a vertical RecyclerView list. The fragment inflates the list view, then
 * setupRecyclerView builds an AnimeAdapter that shares the fragment's animeList. Each bound row
 * shows a cover, the HTML-rendered title, a rating and a progress line. In episode mode the
 * progress line counts watched episodes, and with mangaMode set it counts manga instead; both
 * counts come from AnimeDatabaseHelper. Tapping a row starts AnimeDetailActivity with the row
 * item's location.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.iridiumgames.animaze.R;
import com.evrozo.app.home.AnimeDetailActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class AnimeListFragment extends Fragment {

    public boolean mangaMode = false;
    public AnimeList animeList;
    public AnimeAdapter adapter;

    public AnimeListFragment(AnimeList animeList, boolean mangaMode) {
        this.animeList = animeList;
        this.mangaMode = mangaMode;
    }

    /**
     * Builds a fresh adapter each time; mangaMode picks manga counts (true) or episode counts
     * (false).
     */
    public final void setupRecyclerView(RecyclerView recyclerView, boolean mangaMode) {
        // getActivity() supplies the Context for the theme lookup, preferences, Picasso and
        // database calls, so this must run while the fragment is attached. Each call replaces the
        // adapter held in the field.
        adapter = new AnimeAdapter(getActivity(), animeList, mangaMode);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView, since it is cast directly and returned as the
        // fragment's whole view.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(
                R.layout.fragment_cheese_list, container, false);

        // Set the adapter
            setupRecyclerView(recyclerView, mangaMode);

        return recyclerView;
    }

    public static class AnimeAdapter extends RecyclerView.Adapter< AnimeListFragment.AnimeAdapter.AnimeViewHolder > {

        public AnimeList animeList;
        public final boolean mangaMode;
        public Context context;
        public int backgroundResId;

        public final TypedValue typedValue = new TypedValue();

        public AnimeAdapter(Context context, AnimeList animeList, boolean mangaMode) {
            // Resolves the theme's selectableItemBackground so that onCreateViewHolder can give
            // every row the same touch-feedback background through backgroundResId.
            context.getTheme().resolveAttribute(
                    android.support.design.R.attr.selectableItemBackground
                    , typedValue
                    , true);
            this.context = context;
            backgroundResId = typedValue.resourceId;
            this.animeList = animeList;
            this.mangaMode = mangaMode;
            new HashMap<>();
        }

        @Override
        public void onBindViewHolder(final AnimeListFragment.AnimeAdapter.AnimeViewHolder holder, int position) {

            // Storing the item on the holder lets the click listener read whatever item is bound
            // when the tap happens, even after the holder is recycled.
            holder.item = animeList.get(position);
            int watchedCount = 0;
            int totalCount;
            String imagePath = AppConfig.getInstance().getBaseImageUrl() + holder.item.getCoverUrl();

            // The cover is loaded only when the "LOAD_ANIME_COVER_URL" preference is true;
            // otherwise the launcher drawable is shown. Picasso shows the loading drawable until
            // the circle-cropped image arrives, or the launcher drawable if loading fails.
            if ( PreferenceStore.getBoolean(context, "LOAD_ANIME_COVER_URL") && imagePath != null) {
                Picasso.with(context)
                        .load(imagePath)
                        .transform(new CircleTransform(context))
                        .placeholder(R.drawable.loading)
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

            // Worked example: 3 watched of 12 episodes gives 25.0, the text "3 / 12   ( 25.0 % )"
            // and progress 25. A count of zero or less skips the division, sets 100 percent and
            // shows "Unknown" as the total.
            if (!mangaMode) {
                watchedCount = AnimeDatabaseHelper.getInstance().getWatchedEpisodeCount(holder.item.getLocation());
                // The episode count is cast to int so the percentage uses the same total that was
                // checked above.
                totalCount = (int) holder.item.getEpisodeCount();
                double percent;
                if (holder.item.getEpisodeCount() > 0) {
                    percent = (watchedCount * 1.0 / (totalCount * 1.0)) * 100;
                } else {
                    percent = 100;
                }
                // The watched count is read from the database a second time here to build the
                // text.
                String textToSet = AnimeDatabaseHelper.getInstance().getWatchedEpisodeCount(holder.item.getLocation()) + " / ";
                if (holder.item.getEpisodeCount() <= 0) {
                    textToSet += "Unknown";
                } else {
                    textToSet += holder.item.getEpisodeCount();
                }
                // Fixed symbols so the formatted value can be parsed back
                DecimalFormat form = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                // Rounds to at most two decimals: 1 of 3 gives 33.333…, which formats to "33.33"
                // and shows "( 33.33 % )". The progress bar then takes the truncated value, 33.
                percent = Double.valueOf(form.format(percent));
                textToSet += "   ( " + percent + " % )";
                holder.genreText.setText(textToSet);
                holder.progressBar.setProgress((int) percent);

            } else {
                // Manga mode mirrors the episode branch, comparing the database's manga count for
                // this location with the item's own manga count.
                watchedCount = AnimeDatabaseHelper.getInstance().getMangaCount(holder.item.getLocation());
                totalCount = holder.item.getMangaCount();
                double percent;
                if (holder.item.getMangaCount() > 0) {
                    percent = (watchedCount * 1.0 / (totalCount * 1.0)) * 100;
                } else {
                    percent = 100;
                }
                String textToSet = AnimeDatabaseHelper.getInstance().getMangaCount(holder.item.getLocation()) + " / ";
                if (holder.item.getMangaCount() <= 0) {
                    textToSet += "Unknown";
                } else {
                    textToSet += holder.item.getMangaCount();
                }
                DecimalFormat form = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                percent = Double.valueOf(form.format(percent));
                textToSet += "   ( " + percent + " % )";
                holder.genreText.setText(textToSet);
                holder.progressBar.setProgress((int) percent);
            }

            AnimeViewHolder.getRatingBar(holder).setRating(holder.item.getRating());

            // Titles may carry HTML markup or entities, which Html.fromHtml renders before
            // display.
            holder.titleText.setText(Html.fromHtml(holder.item.getTitle()));

            // A new listener is set on every bind, so the row's click always passes the item's
            // location under "ANIME_DETAIL".
            AnimeViewHolder.getRootView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, AnimeDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("ANIME_DETAIL", holder.item.getLocation());
                    intent.putExtras(b);

                    context.startActivity(intent);
                }
            });

        }

        @Override
        public AnimeListFragment.AnimeAdapter.AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the layout params are resolved.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            view.setBackgroundResource(backgroundResId);
            return new AnimeListFragment.AnimeAdapter.AnimeViewHolder(view);
        }

        /**
         * Only swaps the reference. The caller must notify the adapter of the change before rows
         * are redrawn.
         */
        public void setAnimeList(AnimeList animeList) {
            this.animeList = animeList;
        }

        @Override
        public int getItemCount() {
            // animeList must be non-null here, because RecyclerView asks for the item count before
            // binding any row.
            return animeList.size();
        }

        /**
         * Looks up each row's child views once by id, so binding can reuse them without searching
         * again.
         */
        public static class AnimeViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;

            public static RatingBar getRatingBar(AnimeViewHolder vh)
            {
                return vh.ratingBar;
            }

            public static View getRootView(AnimeViewHolder vh)
            {
                return vh.rootView;
            }

            public final ImageView coverImage;
            public final TextView titleText;
            public final TextView genreText;
            public final RatingBar ratingBar;
            public final ProgressBar progressBar;
            public AnimeDetails item;

            // Native ad container
            public final LinearLayout adContainer;

            public final View rootView;

            public AnimeViewHolder(View view) {
                super(view);
                itemView = view;

                rootView = itemView.findViewById(R.id.root_view);
                ratingBar = (RatingBar) itemView.findViewById(R.id.rating_Bar);
                coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
                titleText = (TextView) itemView.findViewById(R.id.anime_title);
                genreText = (TextView) itemView.findViewById(R.id.genere_text);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

                adContainer = (LinearLayout) itemView.findViewById(R.id.native_ad_container);

            }


            @Override
            public String toString() {
                return super.toString();
            }
        }

    }
}
