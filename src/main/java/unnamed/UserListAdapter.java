/*
 * Adapts a list of users to rows built from the feed-item layout. A new row has its post views
 * hidden and gets a ProfileItemView holder as its tag. On every getView the user is put into the
 * holder and the holder is cleared; then the row either starts the picture download or binds at
 * once.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iridiumgames.animaze.R;

import java.util.ArrayList;

/**
 * A list of users (search results, followers, following), one ProfileItemView row each: name,
 * @handle and picture; a tap opens the user's profile.
 */
public class UserListAdapter extends BaseAdapter {
    /**
     * The constructor keeps the caller's list itself, so changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    public ArrayList<UserInfo> users;

    public UserListAdapter(ArrayList<UserInfo> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileItemView row;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The feed row's author line serves as the user row; the post parts stay hidden.
            convertView = inflater.inflate(R.layout.axbits_news_feed_item, parent, false);
            convertView.findViewById(R.id.txtStatusMsg).setVisibility(View.GONE);
            convertView.findViewById(R.id.feed_image_container).setVisibility(View.GONE);
            convertView.findViewById(R.id.post_options).setVisibility(View.GONE);
            convertView.findViewById(R.id.post_actions).setVisibility(View.GONE);
            row = new ProfileItemView();
            row.findViews(convertView);
            row.markReady();
            convertView.setTag(row);
        } else {
            row = (ProfileItemView) convertView.getTag();
        }
        // The user is assigned again on every call because the holder moves with the recycled view
        // to new positions.
        row.user = users.get(position);
        // Runs before both branches, so a recycled row is reset whichever way it is then bound.
        row.clearViews();
        // A picture not yet on the device is downloaded first; the row is bound when it is.
        if (row.user.getProfileUrl().startsWith("http")) {
            row.cacheProfileImage();
        } else {
            ProfileItemView.refreshViews(row);
        }
        return convertView;
    }
}
