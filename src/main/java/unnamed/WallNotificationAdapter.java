/*
 * Lists WallLocalStore's notifications, and each row's ViewHolder looks up the post its
 * notification names. getView puts the notification in the holder and calls startFetch. If
 * WallState.cache already has the post, the row binds at once; otherwise the post is fetched on a
 * serial background task, cached, and then bound. bindView sets the colour, text, author, time and
 * the delete, open and long-press listeners. The listeners read the holder's notification field
 * when clicked, while the fetch keeps its own post id.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iridiumgames.animaze.R;
import com.evrozo.app.axbits.imps.ShimmerFrameLayout;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adapter over the notification list held by WallLocalStore; every notification gets a
 * bound new-post row.
 */
public class WallNotificationAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor by the copy that getNotifications returns, so changes in the
     * store reach it only when items is assigned again.
     */
    public ArrayList<WallNotification> items = new ArrayList<>();

    /**
     * Takes the manager's list at construction; getCount and getItem read that list by position.
     */
    public WallNotificationAdapter() {
        items = WallLocalStore.getInstance().getNotifications();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WallNotification getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a row slot, not a notification.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only calls super: items is not re-read from WallLocalStore here, so only changes made to
        // items itself show.
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder vHolder = null;
        View vi = convertView;
        // Read before the branch, so the holder gets the same notification whether the view is new
        // or recycled.
        WallNotification n = getItem(position);

            if (convertView == null) {
                // Inflated with a null parent, so the layout parameters on the row's root are not
                // resolved against the list.
                vi = inflater.inflate(R.layout.axbits_notification_new_post_item, null);
                vHolder = new ViewHolder();
                vHolder.bottomWrapper = vi
                        .findViewById(R.id.bottom_wrapper);
                vHolder.setText((TextView) vi.findViewById(R.id.notification_text));
                vHolder.userName= (TextView) vi.findViewById(R.id.notification_user);
                vHolder.profilePic = (ImageView) vi.findViewById(R.id.notification_profile_pic);
                vHolder.shimmerView=(ShimmerFrameLayout) vi.findViewById(R.id.shimmer_view_container);
                vHolder.timeStamp = (TextView) vi
                        .findViewById(R.id.notification_time_stamp);
                vHolder.profileContainer = vi.findViewById(R.id.news_feed_item_profile_container);
                vi.setTag(vHolder);

            } else {
                // A recycled view is expected to carry a ViewHolder tag from this same layout.
                vHolder = (ViewHolder) vi.getTag();
            }

            // Holders are reused across positions, so the notification must be reassigned before
            // fetching and binding.
            vHolder.notification = n;

            // Runs on every getView. A cached post is bound in this same call; otherwise the row
            // shimmers until the background task finishes.
            vHolder.startFetch();

        return vi;
    }

    /**
     * Caches a row's views plus the notification and post it currently shows.
     */
    public static class ViewHolder {

        /**
         * The notification the row shows now; click listeners read this field when clicked, so
         * they act on the row's latest notification.
         */
        public WallNotification notification;
        public TextView text;
        public TextView timeStamp;
        public TextView userName;
        public ImageView profilePic;
        /**
         * Shimmers while a post is being fetched; its background also marks read or unread.
         */
        public ShimmerFrameLayout shimmerView;
        /**
         * Stays null until a fetch or cache lookup supplies the post.
         */
        public FeedItem post = null;
        public View profileContainer;
        public View bottomWrapper;

        /**
         * Stores the text view and returns it, so the call can be used inline.
         */
        private TextView setText(TextView text) {
            this.text = text;
            return text;
        }

        /**
         * getView calls this only after it has set notification.
         */
        private void startFetch() {
            fetchPost();
        }

        private FeedItem getPost() {
            return this.post;
        }

        /**
         * Returns its argument, so the caller can use the stored post directly.
         */
        private FeedItem setPost(FeedItem post) {
            this.post = post;
            return post;
        }

        /**
         * Called from onPostExecute after the post is set.
         */
        private void refreshView() {
            bindView();
        }

        /**
         * Rebuilds the whole row from notification and post. Listeners are set again on every
         * bind, replacing those from the row's previous use.
         */
        private void bindView() {
            // Stops the shimmer that fetchPost started, whichever branch led here.
            shimmerView.stopShimmerAnimation();

            // A read status of 1 gives a white background; any other value uses the unread colour.
            if(notification.getReadStatus()==WallNotification.READ){
                shimmerView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.white));
            }else{
                shimmerView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.unread));
            }


            // The notification text is shown only when the post carries non-empty info.
            if (post != null && post.getAuthor()!=null && post.getAuthor().getUsername() != null
                    && post.getAuthor().getUsername().length() > 0) {
                    text.setText(notification.getText());
            } else {
                text.setText("Unable to load post info");
            }

            if(post!=null){
                // The name and picture are set only when a post is present.
                userName.setText(post.getAuthor().getFullName());
            }

            if(post!=null){
                Glide.with(AppContext.getContext()).load(
                        Uri.parse("file://"
                                + post.getAuthor().getProfileUrl())).into(profilePic);

            }



            // RelativeTime parses the stored notificationTime string; systemTime is not shown.
            timeStamp.setText(RelativeTime
                    .formatRelativeTimeFromString(notification.getTimeStamp()));

            // Reads notification when clicked, so it deletes whatever notification the row shows
            // at that moment.
            bottomWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deletes the notification, then refreshes the fragment's list so the row
                    // disappears.
                    WallLocalStore.getInstance().deleteNotification(notification.getId());
                    NotificationsFragment.instance.onRefresh();
                }
            });



            profileContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Marked as read before navigating, even when the post could not be loaded.
                    WallLocalStore.getInstance().markAsRead(notification.getId());

                    // getPost is read when the row is tapped; a row whose fetch has not finished
                    // has no post and shows the toast.
                    if (getPost() != null) {
                        // The post id is passed for both constructor arguments.
                        PostDetailFragment postDetail = new PostDetailFragment(
                                getPost().getPostId(), getPost().getPostId());
                        // Opens the detail screen through the static HomeActivity.instance, tagged
                        // with the fragment's class name.
                        HomeActivity.instance.showFragment(postDetail, PostDetailFragment.class.getName());
                    } else {
                        Toast.makeText(AppContext.getContext(), "Not available", Toast.LENGTH_LONG).show();
                    }

                }
            });

            profileContainer.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppContext.getContext(), AlertDialog.THEME_HOLO_DARK);
                    // set title
                    alertDialogBuilder.setTitle("Delete notification");
                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Are you sure to delete notification?")
                            .setPositiveButton("YES",new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,int id) {
                                    // YES reuses the delete action wired on bottomWrapper.
                                    bottomWrapper.callOnClick();
                                }
                            })
                            .setNegativeButton("NO",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // cancel() closes the dialog and deletes nothing.
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

        }

        /**
         * Posts are cached under "NEW_NOTIFICATION" plus the post id, so each post is fetched at
         * most once while its entry stays in the cache.
         */
        private void fetchPost() {

            // Started on every fetch, including cache hits, where bindView stops it again in the
            // same call.
            shimmerView.startShimmerAnimation();

            // containsKey decides, so a key cached with a null post still counts as a hit.
            if (!WallState.cache.containsKey("NEW_NOTIFICATION" + notification.getPostId())) {
                // The row may be bound to another notification before the fetch ends, so the post
                // is fetched and cached under the id it was asked for.
                final String postId = notification.getPostId();

                // SERIAL_EXECUTOR runs these tasks one at a time in submission order, so rows that
                // all need fetching wait in a queue.
                new AsyncTask<Void, Void, FeedItem>() {


                    @Override
                    protected FeedItem doInBackground(Void... params) {
                        FeedItem feed = null;
                        try {

                            // The request is the object {"POST_ID": id}, encoded by RequestEncoder
                            // and appended to the post-info URL.
                            JSONObject postInfoJSon = new JSONObject();

                            postInfoJSon
                                    .put("POST_ID", postId);

                            String encodedJSon = RequestEncoder
                                    .encode(postInfoJSon);

                            // Any failure in the request or in parsing goes to the outer catch,
                            // and feed stays null or unset.
                            JSONObject response = JsonDownloader
                                    .fetchJson(ServerConfig.getPostInfoUrl() + encodedJSon);

                            // The post is built from the response's ResponseKeys.DATA object.
                            feed = new FeedItem(
                                    response.getJSONObject(ResponseKeys.DATA));

                            // Image download failure is contained here: the post is still
                            // returned, keeping its remote image path.
                            try {

                                // Passes the author's picture URL, username, last-modified value
                                // and ".jpg" to downloadToFile; the file name it returns is used
                                // below.
                                String fileName = JsonDownloader
                                        .downloadToFile(feed.getAuthor()
                                                        .getProfileUrl(), feed.getAuthor().getUsername(),
                                                feed.getAuthor().getLastModified(), ".jpg");

                                // Replaces the remote path with the downloaded file name that
                                // bindView loads from.
                                feed.getAuthor().setProfileUrl(fileName);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // Null when the request or the response parsing failed.
                        return feed;
                    }

                    // AsyncTask runs this on the main thread after doInBackground, so views can be
                    // changed here.
                    protected void onPostExecute(FeedItem result) {
                        super.onPostExecute(result);
                        try {
                            // A null result is cached too, so later binds for this post show the
                            // fallback text without fetching again.
                            WallState.cache.put("NEW_NOTIFICATION"
                                    + postId, result);

                            // Reads the cache back using the holder's current notification, not
                            // postId, so a row rebound during the fetch takes the entry for its
                            // new notification rather than this result.
                            setPost(WallState.cache.get("NEW_NOTIFICATION"
                                    + notification.getPostId()));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Binds even after the catch, so the shimmer stops and the fallback text
                        // shows when the cache step failed.
                        refreshView();
                    }

                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            } else {
                try {
                    // Cache hit: the post, which may be null, is bound at once without a network
                    // request.
                    post = WallState.cache.get("NEW_NOTIFICATION"
                            + notification.getPostId());

                    bindView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
