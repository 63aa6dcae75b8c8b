/*
 * Feeds a ListView from three static lists that the feed service shares with the screen. Each
 * notifyDataSetChanged copies them into private snapshots, and getCount, getItem and getView read
 * only those snapshots, so the rows stay consistent between notifications. getView takes a row's
 * PostViewHolder from its tag, fills it with the snapshot values at that position and has it
 * redraw.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iridiumgames.animaze.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The home feed: one PostViewHolder row per post. The posts are held in three static parallel
 * lists, read at the same index: the post ids, the posts and each post's LAST_MODIFIED.
 */
public class FeedAdapter extends BaseAdapter {
    /**
     * The three lists must stay the same length and in the same order; otherwise getView pairs a
     * post with another post's id or time, or reads past the end of a shorter snapshot.
     */
    public static final LinkedList<String> postIds = new LinkedList<String>();
    public static final LinkedList<FeedItem> entries = new LinkedList<FeedItem>();
    public static final LinkedList<String> timestamps = new LinkedList<String>();

    /**
     * What the list shows: the lists as they were at the last notifyDataSetChanged, because the
     * feed service changes them on its own thread before it tells the screen.
     */
    private final ArrayList<String> shownIds = new ArrayList<String>(postIds);
    /**
     * These copies are also made when the adapter is constructed, so a new adapter shows the posts
     * already loaded before its first notify.
     */
    private final ArrayList<FeedItem> shownEntries = new ArrayList<FeedItem>(entries);
    private final ArrayList<String> shownTimestamps = new ArrayList<String>(timestamps);

    @Override
    public void notifyDataSetChanged() {
        // All three snapshots are refreshed before super.notifyDataSetChanged, so the list redraws
        // against one matching set.
        shownIds.clear();
        shownIds.addAll(postIds);
        shownEntries.clear();
        shownEntries.addAll(entries);
        shownTimestamps.clear();
        shownTimestamps.addAll(timestamps);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count follows the ids alone; getView then indexes the other two snapshots at that
        // same position.
        return shownIds.size();
    }

    @Override
    public Object getItem(int position) {
        return shownEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an id names a different post once posts are
        // inserted above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder holder;
        // A row is inflated only when there is no view to reuse; a reused view carries the holder
        // stored in its tag here.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.axbits_news_feed_item, parent, false);
            holder = new PostViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PostViewHolder) convertView.getTag();
        }
        // Every holder field is overwritten on each bind, because a reused holder still carries
        // the previous post's values.
        holder.listIndex = position;
        holder.postId = shownIds.get(position);
        holder.postData = shownEntries.get(position);
        holder.postTimestamp = shownTimestamps.get(position);
        // In the home feed a tap on the author opens the author's profile.
        holder.enableProfileClick();
        // resetPostViews runs before bindProfile on every bind, whether the row is new or reused.
        holder.resetPostViews();
        holder.bindProfile(false);
        return convertView;
    }
}
