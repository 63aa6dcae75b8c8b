/*
 * Shows the wall notification list from WallLocalStore in a ListView with pull-to-refresh and a
 * delete-all button, or an account-activation message when AppState.selectedIndex is 0.
 * onCreateView inflates the layout, binds the views, wires the listeners, highlights tab 2 in
 * HomeActivity and loads the items. The views must be bound first, because setupListView and
 * onRefresh use them. onRefresh, which also runs on every onResume, reloads the items from
 * WallLocalStore into the adapter, and delete-all clears the store after confirmation.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iridiumgames.animaze.R;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Set in onCreateView, so it is null until a view has been created and then refers to the
     * latest fragment.
     */
    public static NotificationsFragment instance;
    public View rootView;
    public ListView listView;
    public SwipeRefreshLayout swipeRefresh;
    public View deleteAllButton;
    /**
     * Created together with the fragment. onRefresh and delete-all replace its items field and
     * then notify it.
     */
    public WallNotificationAdapter adapter = new WallNotificationAdapter();
    public TextView instructionsView;
    public View inactiveMessageView;
    public View noPostsView;

    public NotificationsFragment() {
    }

    public final void setupListView() {
        listView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);
        deleteAllButton.setOnClickListener(this);
    }

    public final void bindViews() {
        inactiveMessageView = rootView.findViewById(R.id.account_inactive_message);
        instructionsView = (TextView) rootView.findViewById(R.id.instructions);
        TextView linkView = (TextView) rootView.findViewById(R.id.download_activation_App);
        listView = (ListView) rootView.findViewById(R.id.notifications_list);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        deleteAllButton = rootView.findViewById(R.id.delete_all_notifications);
        noPostsView = rootView.findViewById(R.id.no_new_posts);
        // Both views start hidden. noPostsView is never shown by this class, and swipeRefresh is
        // shown only when selectedIndex is not 0.
        swipeRefresh.setVisibility(View.GONE);
        noPostsView.setVisibility(View.GONE);
        // Shows an empty link when no AppConfig has been parsed yet; if the config exists but
        // never read its activation app URL, string concatenation appends "null".
        linkView.setText("APP LINK : " + (AppConfig.getInstance() == null ? "" : AppConfig.getInstance().getAccountActivationAppUrl()));

        instructionsView.setText(Html.fromHtml("<pre> <strong><font color=\"red\">ACTIVATION PENDING</font></strong><br /><br /><br /><br />       <b> To Activate your Account</b><br /><br />● Download the following app<br />● Register/Login with the same email that you used in this app <br />● Use Chat With Admin Option & ask admin for validation</pre>"));
        // Index 0 shows only the inactive-account message and keeps the list hidden; any other
        // value hides the message and shows the list.
        if (AppState.selectedIndex == 0) {
            inactiveMessageView.setVisibility(View.VISIBLE);
        } else {
            inactiveMessageView.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    public final void setupRefreshHandler() {
        // The handler is created but never stored or registered anywhere
        new android.os.Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                NotificationsFragment.this.onRefresh();
            }

        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete_all_notifications) {
            // Builds the dialog on AppContext.getContext() rather than on the fragment's activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppContext.getContext(), AlertDialog.THEME_HOLO_DARK);
            builder.setTitle("Clear all notifications");
            builder.setMessage("Are you sure to remove all notifications?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int thisMightBeWhichButton) {
                    // Clears the store and then re-reads it, so the adapter shows whatever the
                    // store holds afterwards, and notifyDataSetChanged redraws the list.
                    WallLocalStore.getInstance().clear();
                    adapter.items = WallLocalStore.getInstance().getItems();
                    adapter.notifyDataSetChanged();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int thisMightBeWhichButton) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.axbits_notification_list_view, container, false);
        instance = this;
        // Must come before setupListView and onRefresh, which use the listView, swipeRefresh and
        // deleteAllButton found here.
        bindViews();
        setupListView();
        // Requires HomeActivity.instance to be set before this view is created.
        HomeActivity.instance.highlightTab(2);
        onRefresh();
        setupRefreshHandler();
        return rootView;
    }


    @Override
    public void onRefresh() {
        adapter.items = WallLocalStore.getInstance().getItems();
        adapter.notifyDataSetChanged();
        // Stops the spinner after a pull; after the direct calls from onCreateView and onResume it
        // was not showing, so this has no visible effect there.
        swipeRefresh.setRefreshing(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment returns to the foreground, so changes made to
        // WallLocalStore in the meantime appear.
        onRefresh();
    }
}
