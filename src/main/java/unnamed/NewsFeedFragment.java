/*
 * Shows the news feed in a ListView backed by a static FeedAdapter and fetches pages through
 * GetNewsFeedListService. onCreateView builds a CallbackResultReceiver on the main looper, wires
 * the views and asks for the feed; the service answers through onSuccess or onError.
 * Pull-to-refresh and reaching the bottom of the list both force a request, the latter with a
 * LOADMORE extra, and loadingMore stops onScroll from sending another until onSuccess clears it.
 * The header views open the new-post screen, the camera, or an about popup with a logout action.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.iridiumgames.animaze.R;
import com.evrozo.app.GoogleSignInActivity;
import com.evrozo.app.axbits.intentservices.GetNewsFeedListService;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsFeedFragment extends Fragment implements View.OnClickListener, CallbackResultReceiver.ResultCallback<String>, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
  /**
   * Created anew in each onCreateView; requestNewsFeed points its callback at this fragment before
   * every request.
   */
  public CallbackResultReceiver<String> receiver = null;
  public View rootView, cameraView, postTextView, noNewPostsView;
  /**
   * Static, so the adapter and its entries outlive this fragment and are shared by every instance.
   */
  public static FeedAdapter feedAdapter = new FeedAdapter();
  public ListView feedList;
  public SwipeRefreshLayout refreshLayout;
  /**
   * Set when onScroll starts a load-more request and cleared only in onSuccess.
   */
  public boolean loadingMore = false;
  public ImageView appPicView;


  /**
   * Builds a timestamped image file path in the app's external pictures directory.
   *
   * @return the file, or null if the directory can't be created
   */
  public static File createImageFile() {
    File mediaStorageDir = new File(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());

    // mkdirs is tried only when the directory is missing; if it fails, the caller gets null.
    if (!mediaStorageDir.exists()) {
      if (!mediaStorageDir.mkdirs()) {
        return null;
      }
    }

    // The pattern has one-second resolution, so two calls within the same second give the same
    // path; only the name is built, no file is created.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    return new File(mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


  /**
   * findViews must run first, since it sets every field used here; the empty view makes the list
   * show noNewPostsView whenever the adapter has no rows.
   */
  public final void setListeners() {
    refreshLayout.setOnRefreshListener(this);
    postTextView.setOnClickListener(this);
    cameraView.setOnClickListener(this);
    feedList.setAdapter(feedAdapter);
    feedList.setEmptyView(noNewPostsView);
    feedList.setOnScrollListener(this);
    appPicView.setOnClickListener(this);
  }

  public final void findViews() {
    cameraView = rootView.findViewById(R.id.direct_camera_view);
    postTextView = rootView.findViewById(R.id.news_feed_post_text_view);
    feedList = (ListView) rootView.findViewById(R.id.news_feed_scroll_list_view);
    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
    appPicView = (ImageView) rootView.findViewById(R.id.app_pic);
    noNewPostsView = rootView.findViewById(R.id.no_new_posts);
  }

  public final void requestNewsFeed(boolean force, boolean loadMore) {
    // Without force, a request goes out only when nothing is loaded yet, so a recreated view keeps
    // the existing static entries; refresh and load-more pass force=true.
    if (FeedAdapter.entries.size() <= 0 || force) {
      receiver.setCallback(this);

      Intent getNewsFeedIntentService = new Intent(App.getInstance(), GetNewsFeedListService.class);
      if (loadMore)
        getNewsFeedIntentService.putExtra("LOADMORE", "LOADMORE");
      getNewsFeedIntentService.putExtra("RESULT_RECEIVER", receiver);
      App.getInstance().startService(getNewsFeedIntentService);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A Handler on the main looper makes the receiver's callbacks run on the UI thread, where the
    // list and spinner may be touched; it must exist before requestNewsFeed below passes it on.
    receiver = new CallbackResultReceiver<>(new Handler(App.getInstance().getMainLooper()));

    rootView = inflater.inflate(R.layout.axbits_news_feed, container, false);

    findViews();
    setListeners();

    requestNewsFeed(false, false);

    HomeActivity.instance.highlightTab(0);

    return rootView;
  }


  @Override
  public void onResume() {
    super.onResume();

    // The shared static entries may have changed while this fragment was paused, so the list is
    // redrawn on every resume.
    feedAdapter.notifyDataSetChanged();
  }

  public final void showAboutPopup(View anchorView) {
    try {

      LayoutInflater inflater = (LayoutInflater) App.getInstance().getSystemService(App.getInstance().LAYOUT_INFLATER_SERVICE);

      // Inflate the custom layout/view
      View customView = inflater.inflate(R.layout.axbits_about_info, null);
      TextView appVersionNameView = customView.findViewById(R.id.app_version);
      customView.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          GoogleSignInActivity.googleSignInClient.revokeAccess();
          GoogleSignInActivity.firebaseAuth.signOut();

          // clearApplicationUserData runs only after the Google sign-out task completes; it wipes
          // the app's data and the system then kills the process.
          GoogleSignInActivity.googleSignInClient.signOut().addOnCompleteListener(App.getInstance(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
              ((ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
            }
          });

        }
      });

      //instantiate popup window
      Rect r = new Rect();
      App.getInstance().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
      // The popup fills the visible display frame measured just above; focusable=true lets it take
      // touch and back-key input.
      PopupWindow popUpWindow = new PopupWindow(customView, r.width(), r.height(), true);

      //display the popup window
      popUpWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

      //close the popup window when its view is clicked
      customView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          popUpWindow.dismiss();
        }
      });
      appVersionNameView.setText("1.0");
    } catch (Exception e) {
      e.printStackTrace();

    }

  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.news_feed_post_text_view:
        HomeActivity.instance.hideTabs();
        HomeActivity.instance.showFragment(NewPostFragment.fallbackInstance, NewPostFragment.class.getName());
        break;
      case R.id.direct_camera_view:
        Intent nameIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The Uri is kept in WallState because, with EXTRA_OUTPUT set, the capture result carries
        // no image data. The authority must match the package name plus ".fileprovider".
        WallState.cameraImageUri = FileProvider.getUriForFile(App.getInstance().getApplicationContext(), App.getInstance().getPackageName() + ".fileprovider", createImageFile());
        nameIntent.putExtra(MediaStore.EXTRA_OUTPUT, WallState.cameraImageUri);
        App.getInstance().startActivityForResult(nameIntent, 123);
        break;
      case R.id.app_pic:
        showAboutPopup(view);
        break;
    }
  }

  @Override
  public void onSuccess(String resultData) {
    // Redraws from FeedAdapter's entries; resultData itself is never read.
    feedAdapter.notifyDataSetChanged();
    refreshLayout.setRefreshing(false);

    loadingMore = false;
  }

  @Override
  public void onError(Exception exception) {
    // No page (the end of the feed, or a refused request): no further page is asked for until a
    // refresh.
    refreshLayout.setRefreshing(false);

  }

  @Override
  public void onRefresh() {
    requestNewsFeed(true, false);
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    WallState.firstVisibleItem = firstVisibleItem;
    WallState.visibleItemCount = visibleItemCount;

    // True when the last row is visible: first=7, visible=3, total=10 gives 10==10. total!=0 keeps
    // an empty list (0+0==0) from triggering loads.
    final boolean loadMore = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0);

    if (loadMore && !loadingMore) {
      loadingMore = true;
      requestNewsFeed(true, true);
    }
  }
}
