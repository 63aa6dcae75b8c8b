/*
 * Supplies list rows for the notifications loaded once from AnimeDatabaseHelper in the
 * constructor. getView inflates a row only when no recycled view is given, caches the row's
 * children in a ViewHolder stored as the view's tag, and then binds the current item. Binding
 * covers a circular avatar via Picasso, the user name and message rendered as HTML, a relative
 * time, and a read or unread background. A tap opens a screen chosen by the notification type and
 * marks the item read; a long press asks for confirmation and then removes the item from the
 * database.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iridiumgames.animaze.R;
import com.evrozo.app.home.AnimeDetailActivity;
import com.evrozo.app.home.NotificationWebView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationAdapter extends BaseAdapter {
    /**
     * Used for inflating rows, Picasso loads, colour resources, starting activities and building
     * dialogs.
     */
    public final Context context;
    public ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();

    public NotificationAdapter(Context c) {
        context = c;
        // The list is fetched only here. Nothing in this class reloads it after
        // markNotificationRead or removeNotification.
        this.notifications = AnimeDatabaseHelper.getInstance().getNotifications();
        HashMap<String, Boolean> testData = new HashMap<String, Boolean>();
    }

    public NotificationItem getItem(int pos) {
        // Expects a position from 0 to getCount() minus 1; any other value throws from
        // ArrayList.get.
        return notifications.get((pos));
    }

    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever the list order changes.
        return position;
    }

    public int getCount() {
        return notifications.size();
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        NotificationItem currentNotification = this.getItem(pos);
        if (view == null) {
            // Inflated with a null parent, so the layout parameters on the row's root element in
            // XML are not applied.
            view = inflater.inflate(R.layout.notification_new_post_item, null);
            holder = new ViewHolder();
            holder.notificationText = (TextView) view.findViewById(R.id.notification_text);

            holder.adContainer = (LinearLayout) view.findViewById(R.id.native_ad_container);
            holder.userText = (TextView) view.findViewById(R.id.notification_user);
            holder.profileImage = (ImageView) view.findViewById(R.id.notification_profile_pic);
            holder.timeText = (TextView) view.findViewById(R.id.notification_time_stamp);
            holder.profileContainer = view.findViewById(R.id.news_feed_item_profile_container);

            HashMap<String, Boolean> testData = new HashMap<String, Boolean>();
            // Storing the holder as the tag lets a recycled view skip these findViewById calls.
            view.setTag(holder);
        } else {
            // recycle the already inflated view
            holder = (ViewHolder) view.getTag();
        }

        // update the item reference
        holder.notification = currentNotification;

        // update other views
        holder.position = pos;
        // Runs for new and recycled views alike, so the texts and listeners set below are replaced
        // with those of the current item.
        holder.bind();

        return view;
    }

    // ViewHolder pattern is used to hold references to the views to avoid
    // calling
    // the expensive findViewById frequently
    // when views need to be updated
    public class ViewHolder {
        public ImageView profileImage;
        public TextView userText;
        public TextView timeText;
        public TextView notificationText;
        public NotificationItem notification;
        public LinearLayout adContainer;
        public View profileContainer;
        public int position;

        public final void bind() {

            populate();
        }

        public final void populate() {
            // Items without a message return before anything is set, so a recycled row keeps
            // whatever it showed for its previous item.
            if (notification == null || notification.getMessage() == null) {
                return;
            }
            // The loading drawable shows while the avatar is fetched and the launcher drawable
            // shows on failure; the circle transform is applied before the image is displayed.
            if (notification.getImageUrl() != null) {
                Picasso.with(context).load(notification.getImageUrl())
                        .transform(new CircleTransform(context))
                        .placeholder(R.drawable.loading).error(R.drawable.launcher)
                        .into(profileImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
            // A null user name shows as empty text. Names and messages are parsed as HTML, so any
            // markup in them is rendered rather than displayed.
            userText.setText(notification.getUserName() == null ? "" : Html.fromHtml(notification.getUserName()));
            notificationText.setText(Html.fromHtml(notification.getMessage()));

            timeText.setText(TimeAgo.timeAgoFromString(notification.getTimestamp(), context));
            profileContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The type match ignores case. NEW_EPISODE passes extra as ANIME_DETAIL to
                    // AnimeDetailActivity; OPEN_WEBSITE passes the user name as TITLE and extra as
                    // DATA to NotificationWebView; any other type opens nothing.
                    if ("NEW_EPISODE".equalsIgnoreCase(notification.getType())) {
                        Intent intent = new Intent(context, AnimeDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ANIME_DETAIL", notification.getExtra());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else if ("OPEN_WEBSITE".equalsIgnoreCase(notification.getType())) {
                        Intent intent = new Intent(context, NotificationWebView.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("TITLE", notification.getUserName());
                        bundle.putString("DATA", notification.getExtra());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    // Marks the item read for every type, including those that open nothing. The
                    // row colour changes only when the row is bound again from a reloaded list.
                    AnimeDatabaseHelper.getInstance().markNotificationRead(notification.getId());

                }
            });
            // Read rows use colorPrimaryDark and unread rows use the watched colour.
            if (notification.isRead()) {
                profileContainer.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            } else {
                profileContainer.setBackgroundColor(context.getResources().getColor(R.color.watched));
            }
            profileContainer.setOnLongClickListener(
                    new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    context, AlertDialog.THEME_HOLO_DARK);
                            builder.setTitle("Delete notification");
                            builder.setMessage("Are you sure to delete notification?");
                            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int thisMightBeWhichButton) {
                                    // Deletes only from the database; the adapter's list and the
                                    // visible row stay as they are.
                                    AnimeDatabaseHelper.getInstance().removeNotification(notification.getId());
                                }
                            });

                            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int thisMightBeWhichButton) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                            // Returning true consumes the long press, so the tap listener does not
                            // also fire.
                            return true;
                        }
                    }
            );
        }
    }

}
