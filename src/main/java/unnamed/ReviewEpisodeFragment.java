/*
 * Shows the reviews for one media episode in a RecyclerView and, above them, a form for adding a
 * review that appears only while the media-plus-episode key is absent from
 * AppState.reviewedEpisodes. onCreateView inflates the layout, builds the list through
 * setupRecyclerView, fills the static letter map that the adapter uses for avatars, and wires the
 * submit button to WatchApiRequests.addEpisodeReview. The nested adapter reads like and dislike
 * state from the ReviewVoteStore singleton on every bind and adds the local vote to each review's
 * own counts. Its vote listeners change the store and then rebind every row, so the store is the
 * single source of the shown vote state.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iridiumgames.animaze.R;
import com.evrozo.app.home.HomeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The lint suppression is needed because the fragment receives its data through a constructor with
 * arguments rather than through an arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class ReviewEpisodeFragment extends Fragment {

    public EditText commentsInput;
    public String mediaId;
    public View reviewContainer;
    public String episodeId;
    public ReviewAdapter reviewAdapter;
    public Button submitButton;
    /**
     * Static, so every instance and the static adapter share one map. It is filled in
     * onCreateView, and until then every lookup misses and avatars fall back to
     * R.drawable.unknown. Repeated puts overwrite the same 26 keys, so the map never holds more
     * than those.
     */
    public static Map<String, Integer> letterDrawables = new HashMap<>();

    /**
     * The same ReviewList reference is handed to the adapter, so both read one list.
     */
    public ReviewList reviews;

    /**
     * The two ids are concatenated later into the key that decides whether the review form is
     * shown.
     */
    public ReviewEpisodeFragment(String id, String episodeId, ReviewList reviews) {
        mediaId = id;
        this.episodeId = episodeId;
        this.reviews = reviews;
    }

    /**
     * Uses getActivity() as the adapter's context, so this must run while the fragment is
     * attached; onCreateView is its only caller here.
     */
    public final void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        this.reviewAdapter = new ReviewAdapter(this.getActivity(), reviews);
        recyclerView.setAdapter(this.reviewAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_review_episode, container, false);
        // The adapter is created before the letter map is filled below; that order works because
        // rows are bound only later, during layout.
        setupRecyclerView((RecyclerView) v.findViewById(R.id.reviews_list));

        // add review stuff
        reviewContainer = v.findViewById(R.id.review_container);
        submitButton = v.findViewById(R.id.review_submit_button);
        commentsInput = v.findViewById(R.id.review_comments);

        // letter drawables
        letterDrawables.put("A", R.drawable.a);
        letterDrawables.put("B", R.drawable.b);
        letterDrawables.put("C", R.drawable.c);
        letterDrawables.put("D", R.drawable.d);
        letterDrawables.put("E", R.drawable.e);
        letterDrawables.put("F", R.drawable.f);
        letterDrawables.put("G", R.drawable.g);
        letterDrawables.put("H", R.drawable.h);
        letterDrawables.put("I", R.drawable.i);
        letterDrawables.put("J", R.drawable.j);
        letterDrawables.put("K", R.drawable.k);
        letterDrawables.put("L", R.drawable.l);
        letterDrawables.put("M", R.drawable.m);
        letterDrawables.put("N", R.drawable.n);
        letterDrawables.put("O", R.drawable.o);
        letterDrawables.put("P", R.drawable.p);
        letterDrawables.put("Q", R.drawable.q);
        letterDrawables.put("R", R.drawable.r);
        letterDrawables.put("S", R.drawable.s);
        letterDrawables.put("T", R.drawable.t);
        letterDrawables.put("U", R.drawable.u);
        letterDrawables.put("V", R.drawable.v);
        letterDrawables.put("W", R.drawable.w);
        letterDrawables.put("X", R.drawable.x);
        letterDrawables.put("Y", R.drawable.y);
        letterDrawables.put("Z", R.drawable.z);

        // if not reviewed already
        String key = mediaId + episodeId;

        // The review form appears only when this media-plus-episode key is not yet in
        // AppState.reviewedEpisodes. A successful submit adds the key, so the form stays hidden on
        // later visits.
        if(!AppState.reviewedEpisodes.containsKey(key)) {
            reviewContainer.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming first means padding does not count: "   ok   " becomes "ok", which
                    // has 2 characters and is rejected.
                    String commentText = commentsInput.getText().toString().trim();

                    // The bound is inclusive, so "Great show", exactly 10 characters, is accepted
                    // and a 9-character text is not.
                    if (commentText.length() >= 10) {
                        // The form is hidden and the key recorded right after this call, without
                        // checking any outcome of the request.
                        WatchApiRequests.addEpisodeReview(mediaId, episodeId, commentText);
                        // toast
                        Toast.makeText(HomeActivity.context, "Your review comments submitted for review. It will be posted once it is reviewd by our team", Toast.LENGTH_LONG).show();
                        reviewContainer.setVisibility(View.GONE);
                        // Recording the key makes the check above take the else branch on any
                        // later onCreateView for this episode, so the form stays hidden.
                        AppState.reviewedEpisodes.put(key, true);
                        // Asks the activity to rebuild its options menu, so menu items can reflect
                        // the new reviewed state.
                        getActivity().invalidateOptionsMenu();
                    } else {
                        // The form stays visible and the typed text is kept, so the user can
                        // extend it and submit again.
                        Toast.makeText(HomeActivity.context, "Need atleast 10 characters", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            reviewContainer.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null if no view was created yet. Rebinding every row rereads
        // ReviewVoteStore and recomputes the time-ago text.
        if (reviewAdapter != null) {
            reviewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds one Review per row and handles like and dislike taps. Rows are shown in reverse of
     * ReviewList order.
     */
    public static class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
        public int backgroundResId;
        public ReviewList reviews;
        public Context context;
        /**
         * Filled from the theme's selectableItemBackground in the constructor, so each row gets
         * the standard press feedback.
         */
        public final TypedValue selectableBackground = new TypedValue();


        public ReviewAdapter(Context c, ReviewList rl) {
            c.getTheme().resolveAttribute(android.support.design.R.attr.selectableItemBackground,
                    selectableBackground, true);
            this.context = c;
            // If the attribute does not resolve, resourceId is 0, and setBackgroundResource(0) in
            // onCreateViewHolder leaves the row without a background.
            this.backgroundResId = selectableBackground.resourceId;
            reviews = rl;
        }

        @Override
        public ReviewAdapter.ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View v = inflater.inflate(R.layout.review_item, parent, false);
            v.setBackgroundResource(backgroundResId);
            return new ReviewViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ReviewAdapter.ReviewViewHolder holder, int position) {
            // Reverses the order: with 5 reviews, position 0 shows index 4 and position 4 shows
            // index 0.
            int ind = reviews.getCount() - position - 1;
            // The review is stored on the holder so the click listeners read the row's current
            // review at tap time, even after the view has been recycled for another position.
            holder.review = reviews.getReview(ind);
            // Name, time and body are all parsed as HTML, so markup in them is rendered rather
            // than shown literally.
            ReviewViewHolder.getCommenterName(holder).setText(Html.fromHtml(holder.review.getName()));
            ReviewViewHolder.getCommentTime(holder).setText(Html.fromHtml(TextFormatter.timeAgo(holder.review.getTime(), this.context)));
            ReviewViewHolder.getCommentHtml(holder).setText(Html.fromHtml(holder.review.getHtml()));
            // initial state
            int likes = 0;
            if (ReviewVoteStore.getInstance().isCommentLiked(holder.review.getId())) {
                likes = 1;
            }
            // The local vote is added on top of the review's own count: 7 likes plus a local like
            // shows 8.
            long includingLikes = holder.review.getLikes() + likes;

            int dislikes = 0;
            if (ReviewVoteStore.getInstance().isCommentDisliked(holder.review.getId())) {
                dislikes = 1;
            }
            long includingDislikes = holder.review.getDislikes() + dislikes;

            // A total of zero hides the count instead of showing "0".
            if (includingLikes > 0) {
                ReviewViewHolder.getLikeCount(holder).setVisibility(View.VISIBLE);
                ReviewViewHolder.getLikeCount(holder).setText(CountFormatter.formatCount(includingLikes, ""));
            } else {
                ReviewViewHolder.getLikeCount(holder).setVisibility(View.GONE);
            }

            if (includingDislikes > 0) {
                ReviewViewHolder.getDislikeCount(holder).setVisibility(View.VISIBLE);
                ReviewViewHolder.getDislikeCount(holder).setText(CountFormatter.formatCount(includingDislikes, ""));
            } else {
                ReviewViewHolder.getDislikeCount(holder).setVisibility(View.GONE);
            }

            // Full opacity marks the user's current vote; half opacity marks an action not taken.
            if (ReviewVoteStore.getInstance().isCommentLiked(holder.review.getId())) {
                ReviewViewHolder.getLikeAction(holder).setAlpha(1.0f);
            } else {
                ReviewViewHolder.getLikeAction(holder).setAlpha(0.5f);
            }

            if (ReviewVoteStore.getInstance().isCommentDisliked(holder.review.getId())) {
                ReviewViewHolder.getDislikeAction(holder).setAlpha(1.0f);
            } else {
                ReviewViewHolder.getDislikeAction(holder).setAlpha(0.5f);
            }

            // Like and dislike exclude each other by clicking the opposite action. Tapping like
            // while disliked records the like and then clicks dislike, which takes its undislike
            // branch. That branch does not click like back, so the chain stops after one level.
            ReviewViewHolder.getLikeAction(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ReviewVoteStore.getInstance().isCommentLiked(holder.review.getId())) {
                        ReviewVoteStore.getInstance().likeComment(holder.review.getId());
                        ReviewViewHolder.getLikeAction(holder).setAlpha(1.0f);
                        if (ReviewVoteStore.getInstance().isCommentDisliked(holder.review.getId())) {
                            ReviewViewHolder.getDislikeAction(holder).callOnClick();
                        }

                        // Shows the new count at once; the notifyDataSetChanged below rebinds the
                        // row and recomputes it from the store.
                        ReviewViewHolder.getLikeCount(holder).setText(CountFormatter.formatCount(holder.review.getLikes() + 1, ""));
                    } else {
                        ReviewVoteStore.getInstance().unlikeComment(holder.review.getId());
                        ReviewViewHolder.getLikeAction(holder).setAlpha(0.5f);

                        ReviewViewHolder.getLikeCount(holder).setText(CountFormatter.formatCount(holder.review.getLikes(), ""));
                    }

                    // Rebinds every row, so the visibility and text set directly above are
                    // replaced by the values computed in onBindViewHolder.
                    notifyDataSetChanged();
                }
            });
            ReviewViewHolder.getDislikeAction(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the like listener. Disliking while liked clicks like, whose unlike
                    // branch ends the chain.
                    if (!ReviewVoteStore.getInstance().isCommentDisliked(holder.review.getId())) {
                        ReviewVoteStore.getInstance().dislikeComment(holder.review.getId());
                        ReviewViewHolder.getDislikeAction(holder).setAlpha(1.0f);
                        if (ReviewVoteStore.getInstance().isCommentLiked(holder.review.getId())) {
                            ReviewViewHolder.getLikeAction(holder).callOnClick();
                        }

                        ReviewViewHolder.getDislikeCount(holder).setText(CountFormatter.formatCount(holder.review.getDislikes() + 1, ""));
                    } else {
                        ReviewVoteStore.getInstance().undislikeComment(holder.review.getId());
                        ReviewViewHolder.getDislikeAction(holder).setAlpha(0.5f);

                        ReviewViewHolder.getDislikeCount(holder).setText(CountFormatter.formatCount(holder.review.getDislikes(), ""));

                    }
                    // As in the like listener, the rebind recomputes the counts from the store.
                    notifyDataSetChanged();
                }
            });

            // profile image
            String trimmedName = holder.review.getName().trim();
            // An empty or blank name yields "", which is not a key and falls back to the unknown
            // drawable. Only A to Z match: "bob" maps to "B", while "émile" gives "É" and also
            // falls back.
            String firstChar = trimmedName.isEmpty() ? "" : trimmedName.substring(0,1).toUpperCase();

            if(letterDrawables.containsKey(firstChar)) {
                ReviewViewHolder.getProfileImage(holder).setImageResource(letterDrawables.get(firstChar));
            } else {
                ReviewViewHolder.getProfileImage(holder).setImageResource(R.drawable.unknown);
            }
        }

        @Override
        public int getItemCount() {
            // Item count matches the list size, which keeps the reversed index in onBindViewHolder
            // between 0 and count minus 1.
            return reviews.getCount();
        }

        /**
         * Caches the row's views, found once per inflated row.
         */
        public static class ReviewViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;
            public final TextView commenterName;
            public final TextView commentTime;
            public final TextView commentHtml;
            public final TextView likeCount;
            public final ImageView likeIcon;
            public final View likeAction;
            public final ImageView dislikeIcon;
            public final TextView dislikeCount;
            public final View dislikeAction;
            public final ImageView profileImage;

            /**
             * Set in every onBindViewHolder and read by the vote listeners when a row is tapped.
             */
            public Review review;

            public ReviewViewHolder(View view) {
                super(view);
                rootView = view;
                commenterName = view.findViewById(R.id.commenter_name);
                commentTime = view.findViewById(R.id.comment_time);
                commentHtml = view.findViewById(R.id.html);
                likeAction = view.findViewById(R.id.like_action);
                likeIcon = view.findViewById(R.id.likes_image);
                likeCount = view.findViewById(R.id.likes_count);
                dislikeAction = view.findViewById(R.id.dislikes_action);
                dislikeIcon = view.findViewById(R.id.dislikes_image);
                dislikeCount = view.findViewById(R.id.dislike_count);
                profileImage = view.findViewById(R.id.profile__image);
            }

            @Override
            public String toString() {
                return super.toString();
            }

            /**
             * The static getters just return the holder's fields; the adapter reaches every view
             * through them.
             */
            public static TextView getCommenterName(ReviewViewHolder holder) {
                return holder.commenterName;
            }

            public static TextView getCommentTime(ReviewViewHolder holder) {
                return holder.commentTime;
            }

            public static TextView getCommentHtml(ReviewViewHolder holder) {
                return holder.commentHtml;
            }

            public static TextView getLikeCount(ReviewViewHolder holder) {
                return holder.likeCount;
            }

            public static View getLikeAction(ReviewViewHolder holder) {
                return holder.likeAction;
            }

            public static TextView getDislikeCount(ReviewViewHolder holder) {
                return holder.dislikeCount;
            }

            public static View getDislikeAction(ReviewViewHolder holder) {
                return holder.dislikeAction;
            }

            public static ImageView getProfileImage(ReviewViewHolder holder) {
                return holder.profileImage;
            }
        }
    }

    /**
     * Returns the live static map rather than a copy, as a raw Map, so callers see the entries
     * added in onCreateView.
     */
    public static Map getLetterDrawables() {
        return letterDrawables;
    }

    /**
     * Like the other static getters below, this returns the fragment's field as it stands. Views
     * are null until onCreateView has run.
     */
    public static EditText getCommentsInput(ReviewEpisodeFragment fragment) {
        return fragment.commentsInput;
    }

    public static String getMediaId(ReviewEpisodeFragment fragment) {
        return fragment.mediaId;
    }

    public static String getEpisodeId(ReviewEpisodeFragment fragment) {
        return fragment.episodeId;
    }

    public static View getReviewContainer(ReviewEpisodeFragment fragment) {
        return fragment.reviewContainer;
    }
}
