/*
 * Shows the stored notifications in a list and keeps it in step with AnimeDatabaseHelper. onCreate
 * sets the layout, then finds the views, builds the adapter and wires the listeners, in that
 * order, because wiring needs both the views and the adapter. The list is reloaded from
 * getNotifications() in three ways: a swipe-to-refresh, any message posted to the static handler
 * from elsewhere, and a confirmed delete-all. onResume records this activity in AppState.activity.
 */
package com.evrozo.app.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.iridiumgames.animaze.R;

import unnamed.AnimeDatabaseHelper;
import unnamed.AppState;
import unnamed.NotificationAdapter;

public class NotificationActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Set to this in onCreate; the delete dialog is built on it as its context.
     */
    public NotificationActivity activity;

    public Toolbar toolbar;
    public ListView notificationsList;
    public SwipeRefreshLayout swipeRefresh;
    public View deleteAllButton;
    public View noNewPostsView;
    public NotificationAdapter adapter;
    /**
     * Static so code outside the activity can post a message to reload the list; each new instance
     * replaces it in bindListeners, so only the most recently created screen is refreshed.
     */
    public static Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);
        activity = this;
        initViews();
        setupAdapter();
        bindListeners();


    }

    @SuppressLint("HandlerLeak")
    public final void bindListeners() {
        notificationsList.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);
        deleteAllButton.setOnClickListener(this);
        // The message's contents are ignored; any message reloads the list.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (adapter != null) {
                    // The adapter's list is replaced wholesale, and notifyDataSetChanged makes the
                    // ListView redraw from it.
                    adapter.notifications = AnimeDatabaseHelper.getInstance().getNotifications();
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    public final void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.notification));
        // The up arrow goes through onBackPressed, so it behaves like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        notificationsList = (ListView) findViewById(R.id.notifications_list);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        deleteAllButton = findViewById(R.id.delete_all_notifications);
        noNewPostsView = findViewById(R.id.no_new_posts);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updated on every resume, so shared code reading AppState.activity sees whichever
        // activity resumed last.
        AppState.activity = this;
    }

    public final void setupAdapter() {
        adapter = new NotificationAdapter(this);
        notificationsList.setAdapter(adapter);
    }

    // manually check for new posts
    @Override
    public void onRefresh() {
        // check if more new posts have arrived
        adapter.notifications = AnimeDatabaseHelper.getInstance().getNotifications();
        // The reload runs on the UI thread, so the spinner is hidden only after the new list is in
        // place.
        adapter.notifyDataSetChanged();
        // show updated notifications
        swipeRefresh.setRefreshing(false); // hide refresh indicator
    }

    @Override
    public void onClick(View view) {
        // Only the delete-all button is registered with this listener, but the id is still
        // checked.
        if (view.getId() == R.id.delete_all_notifications) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
            builder.setTitle("Clear all notifications");
            builder.setMessage("Are you sure to remove all notifications?");

            builder.setPositiveButton(
                    "YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The list is read back from the database after clearing rather than
                            // emptied in memory, so the view shows what the store now holds.
                            AnimeDatabaseHelper.getInstance().clearNotifications();
                            adapter.notifications = AnimeDatabaseHelper.getInstance().getNotifications();
                            adapter.notifyDataSetChanged();
                        }
                    });

            builder.setNegativeButton(
                    "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling leaves the notifications and the list untouched.
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
