/*
 * Supplies a list view with a profile card at position 0 followed by one row per post. Rows are
 * read from three static parallel lists that share indexes, so they must be kept the same length
 * and order. Each row reuses a PostViewHolder stored in the view's tag, and the holder is rebound
 * to either post data or the profile on every call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iridiumgames.animaze.R;

import java.util.LinkedList;

public class NewsFeedAdapter extends BaseAdapter {
    public static LinkedList<String> postIds = new LinkedList<String>();
    public static LinkedList<FeedItem> entries = new LinkedList<FeedItem>();
    public static LinkedList<String> timestamps = new LinkedList<String>();

    @Override
    public int getCount() {
        // The extra slot is the profile card, so an empty feed still shows one row.
        return postIds.size() + 1; //Profile card at top
    }
    @Override
    public Object getItem(int i) {
        return String.valueOf(i);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PostViewHolder vh;
        // List position maps to post index minus one: position 3 reads postIds, entries and
        // timestamps at index 2, and position 0 gives -1.
        int index = i - 1;
        if (view == null) {
            // inflate the layout
            view = inflater.inflate(R.layout.axbits_news_feed_item, null);

            // set up the ViewHolder
            vh = new PostViewHolder();
            vh.bindViews(view);

            // store the holder with the view.
            view.setTag(vh);
        } else {
            // reuse the holder stored with the recycled view
            vh = (PostViewHolder) view.getTag();
        }

        // Index -1 (position 0) and any index past the post count fall to the profile branch.
        if (index >= 0 && postIds.size() > index) {
            vh.listIndex = i;

            vh.postId = postIds.get(index);
            vh.postData = entries.get(index);
            vh.postTimestamp = timestamps.get(index);

            // Old post content is cleared before binding because a recycled holder may still show
            // another post.
            vh.disableProfileClick();
            vh.resetPostViews();
            vh.bindProfile(false);
        } else { //Initial Empty Item
            vh.listIndex = i;

            // Requires ProfileFragment.instance to be set before the list renders its first row.
            vh.user = ProfileFragment.instance.profile;
            vh.profileUsername = ProfileFragment.instance.username;
            vh.bindProfile(true);
        }

        return view;
    }
}
