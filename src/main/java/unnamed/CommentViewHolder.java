/*
 * Binds one comment's data into a row's views and wires its like, dislike and delete actions.
 * initViews must run first to look up the child views. bind then fills them from a Comment and
 * tints the like and dislike icons by which vote keys WallLocalStore already holds. It attaches
 * click handlers only for votes not yet stored. A click stores the vote locally, updates the count
 * text and icon tint at once, then sends the vote to the comments service on a background thread
 * without reading the reply. The liked and disliked flags are reset on each bind and keep a bound
 * row from taking both votes.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iridiumgames.animaze.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

/**
 * Binds one comment row and records likes and dislikes. Local votes live in the
 * WallLocalStore: a like under the comment id, a dislike under the id plus "XXX", so
 * each can be looked up on its own.
 */
public class CommentViewHolder {

    /**
     * itemView is the root view given to initViews, and comment is the Comment last passed to
     * bind. buildLikeText and buildDislikeText read comment, so they need bind to have run first.
     */
    public View itemView;
    public Comment comment;

    public CircleImageView profileImage;
    public TextView commenterName;
    public TextView commentTime;
    public TextView commentBody;
    public ImageView likeButton;
    public ImageView dislikeButton;
    public TextView likesCount;
    public View dislikeAction;
    public View likeAction;
    public View deleteAction;
    public TextView dislikeCount;
    /**
     * Per-bind vote state: each flag is set when this row records a vote or finds one already
     * stored, and both are cleared at the start of bind. The opposite button's click handler
     * checks them, so a bound row cannot take both a like and a dislike.
     */
    public boolean liked = false;
    public boolean disliked = false;


    public void initViews(View view) {
        itemView = view;
        profileImage = (CircleImageView) view.findViewById(R.id.profile__image);
        commenterName = (TextView) view.findViewById(R.id.commenter_name);
        commentTime = (TextView) view.findViewById(R.id.comment_time);
        commentBody = (TextView) view.findViewById(R.id.html);
        likeAction = view.findViewById(R.id.like_action);
        dislikeAction = view.findViewById(R.id.dislikes_action);
        likeButton = (ImageView) view.findViewById(R.id.like_button);
        dislikeButton = (ImageView) view.findViewById(R.id.dislikes_image);
        likesCount = (TextView) view.findViewById(R.id.likes_count);
        dislikeCount = (TextView) view.findViewById(R.id.dislike_count);
        // Both icons start in the default text color; bind sets the tint again for every comment,
        // choosing the default or accent color from the stored votes.
        likeButton.getDrawable().setColorFilter(
                AppContext.get().getResources().getColor(R.color.defaultColorText)
                , PorterDuff.Mode.SRC_IN);
        dislikeButton.getDrawable().setColorFilter(
                AppContext.get().getResources().getColor(R.color.defaultColorText)
                , PorterDuff.Mode.SRC_IN);

        deleteAction = view.findViewById(R.id.delete_action);
    }

    // Dislike count including the local dislike, if one was stored.
    public final String buildDislikeText(String commentId) {
        // Example: 4 dislikes from the server plus a stored "<id>XXX" key gives 5, which is then
        // passed to NumberFormatter.
        long rawCount = comment.getDislikes();
        if (WallLocalStore.getInstance().contains(commentId + "XXX")) {
            rawCount++;
        }
        return NumberFormatter.format(rawCount);
    }

    // Like count including the local like, if one was stored.
    public final String buildLikeText(String commentId) {
        long rawCount = comment.getLikes();
        if (WallLocalStore.getInstance().contains(commentId)) {
            rawCount++;
        }
        return NumberFormatter.format(rawCount);
    }

    /**
     * The flags are reset before anything else, so vote state left from a previously bound comment
     * cannot block clicks on this one.
     */
    public void bind(final Comment comment) {
        liked = false;
        disliked = false;
        this.comment = comment;
        commenterName.setText(comment.getUser().getFullName());

        // Any username containing the substring "admin" anywhere gets the accent color.
        if (comment.getUser().getUsername().contains("admin")) {
            commenterName.setTextColor(AppContext.get().getResources().getColor(R.color.colorAccent));
        }

        commentTime.setText(TimeAgo.timeAgoFromString(comment.getTimeStamp(), AppContext.get()));
        commentBody.setText(Html.fromHtml(comment.getCommentText()));
        // These are the server's raw counts. The local vote is added only by the click handlers
        // through buildLikeText and buildDislikeText.
        likesCount.setText(NumberFormatter.format(comment.getLikes()));
        dislikeCount.setText(NumberFormatter.format(comment.getDislikes()));


        // Picasso loads the avatar asynchronously, showing the loading drawable while it is
        // pending and the launcher drawable on failure; both callback methods are empty.
        Picasso.with(AppContext.get()).load(comment.getUser().getProfileUrl()).placeholder(R.drawable.loading).error(R.drawable.launcher).into(profileImage, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {

            }
        });

        final String commentId = comment.getCommentId();


        Log.e("RESULT", "COMMENTS_ID " + commentId);

        // Delete is offered only when the session's user id equals the commenter's username,
        // ignoring case; otherwise the action is hidden.
        if (UserSession.getInstance().getUserId().equalsIgnoreCase(comment.getUser().getUsername())) {
            deleteAction.setVisibility(View.VISIBLE);
            deleteAction.setOnClickListener(new DeleteClickListener(this, comment, commentId));
        } else {
            deleteAction.setVisibility(View.GONE);
        }

        // The click listener is attached only while no like is stored for this comment; otherwise
        // the one an earlier bind attached is removed.
        if (!WallLocalStore.getInstance().contains(commentId)) {
            Log.e("RESULT", "NOT LIKED " + commentId);
            likeButton.getDrawable().setColorFilter(AppContext.get().getResources().getColor(R.color.defaultColorText), PorterDuff.Mode.SRC_IN);
            // The stored-key check is repeated inside the click because the listener stays
            // attached after the first tap, so a second tap finds the key and does nothing. The
            // !disliked test refuses a like once this row has disliked.
            likeAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WallLocalStore.getInstance().contains(commentId) && !disliked) {
                        liked = true;
                        WallLocalStore.getInstance().add(commentId);
                        likesCount.setText(buildLikeText(commentId));
                        likeButton.getDrawable().setColorFilter(AppContext.get().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                        // COMMENTS_ID and ACTION=LIKES are encoded and appended to the comments
                        // service URL. Any exception, including a failed download, is only
                        // printed, and the local like stays stored either way.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            public Void doInBackground(Void... params) {

                                JSONObject jsonQuery = new JSONObject();
                                try {
                                    jsonQuery.put("COMMENTS_ID", commentId);
                                    jsonQuery.put("ACTION", "LIKES");
                                    String encodedQuery = RequestEncoder.encode(jsonQuery);
                                    JsonDownloader.fetchJson(ServerConfig.getCommentsServiceUrl() + encodedQuery);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        } else {
            // A like is already stored: liked is set so the dislike click is refused, and the
            // listener is cleared so a tap does nothing.
            liked = true;
            likeAction.setOnClickListener(null);
            Log.e("RESULT", "LIKED " + commentId);
            likeButton.getDrawable().setColorFilter(AppContext.get().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }


        // Dislikes mirror the like logic but use the key commentId + "XXX", so a stored like and a
        // stored dislike never share a key.
        if (!WallLocalStore.getInstance().contains(commentId + "XXX")) {
            Log.e("RESULT", "NOT DISLIKED " + commentId);
            dislikeButton.getDrawable().setColorFilter(
                    AppContext.get().getResources().getColor(R.color.defaultColorText)
                    , PorterDuff.Mode.SRC_IN);

            dislikeAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // !liked refuses a dislike once this row holds a like, whether it came from a
                    // click or from a stored key found by bind.
                    if (!WallLocalStore.getInstance().contains(commentId + "XXX") && !liked) {
                        disliked = true;
                        WallLocalStore.getInstance().add(commentId + "XXX");
                        dislikeCount.setText(buildDislikeText(commentId));
                        dislikeButton.getDrawable().setColorFilter(AppContext.get().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            public Void doInBackground(Void... params) {

                                JSONObject jsonQuery = new JSONObject();
                                try {
                                    jsonQuery.put("COMMENTS_ID", commentId);
                                    // Same request as for a like, with ACTION=DISLIKES.
                                    jsonQuery.put("ACTION", "DISLIKES");
                                    String encodedQuery = RequestEncoder.encode(jsonQuery);
                                    JsonDownloader.fetchJson(ServerConfig.getCommentsServiceUrl() + encodedQuery);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        } else {
            // A dislike is already stored: disliked is set so the like click is refused, and the
            // dislike listener is removed.
            disliked = true;
            dislikeAction.setOnClickListener(null);
            Log.e("RESULT", "DISLIKED " + commentId);
            dislikeButton.getDrawable().setColorFilter(AppContext.get().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
    }
}
