/*
 * Builds a scrollable screen holding one feed row, prepares its PostViewHolder with the post id
 * and the extra value, then fetches the post on a background thread. On success the parsed
 * FeedItem is handed to the holder and drawn as a normal post. On any failure the user sees a
 * toast and the screen is closed with a back press through HomeActivity.instance.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.iridiumgames.animaze.R;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import org.json.JSONObject;

/**
 * One post on its own screen, opened from a social notification: the post is fetched from the
 * post-info service and shown as a feed row, with every action the feed offers.
 */
@SuppressLint("ValidFragment")
public class PostDetailFragment extends Fragment {
    public final String postId;
    /** The row's extra value, as the feed lists keep one per post. */
    public final String postExtra;
    public PostViewHolder holder;

    public PostDetailFragment(String postId, String postExtra) {
        this.postId = postId;
        this.postExtra = postExtra;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView root = new ScrollView(inflater.getContext());
        View row = inflater.inflate(R.layout.axbits_news_feed_item, root, false);
        root.addView(row);
        // Hidden so the empty row, with its views reset but no post data yet, is not seen while
        // loading.
        row.setVisibility(View.INVISIBLE);
        holder = new PostViewHolder();
        holder.bindViews(row);
        holder.postId = postId;
        holder.postTimestamp = postExtra;
        holder.enableProfileClick();
        holder.resetPostViews();
        loadPost(row);
        return root;
    }

    public final void loadPost(final View row) {
        new AsyncTask<Void, Void, FeedItem>() {
            @Override
            protected FeedItem doInBackground(Void... params) {
                try {
                    JSONObject request = new JSONObject();
                    request.put("POST_ID", postId);
                    // The request is POST_ID plus the session ids that RequestEncoder adds,
                    // appended to the post-info URL; the post itself is the reply's DATA object.
                    JSONObject response = JsonDownloader.fetchJson(ServerConfig.getPostInfoUrl() + RequestEncoder.encode(request));
                    return new FeedItem(response.getJSONObject(ResponseKeys.DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(FeedItem post) {
                // The fetch can finish after the user has left; a detached fragment must not touch
                // its views or go back a second time.
                if (!isAdded()) {
                    return;
                }
                if (post == null) {
                    Toast.makeText(AppContext.getContext(), "Unable to load post", Toast.LENGTH_LONG).show();
                    HomeActivity.instance.onBackPressed();
                    return;
                }
                holder.postData = post;
                holder.bindProfile(false);
                row.setVisibility(View.VISIBLE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
