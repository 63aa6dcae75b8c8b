/*
 * Shows one user's profile page: either the signed-in user's own page or another user's page
 * looked up by username. The page holds a paged news-feed list, a menu to follow, block or share,
 * and a preview for posting a picture. A picture goes through setImageFromUri, which finds a local
 * path and starts the attachment-id service. onSuccess then gets the id and starts
 * UploadFileService, and tracks progress until 100. Upload state and pending files live in the
 * static WallState, so a cancel must clear both the attachment id and the file path there.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import ch.halcyon.squareprogressbar.SquareProgressBar;

import com.bumptech.glide.Glide;
import com.iridiumgames.animaze.R;
import com.evrozo.app.axbits.intentservices.GetNewAttachmentID;
import com.evrozo.app.axbits.intentservices.GetNewsFeedListService;
import com.evrozo.app.axbits.intentservices.UploadFileService;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Serves as the upload services' result callback and as the click handler for the option, share,
 * cancel and retry buttons, so onSuccess, onError and onClick all arrive here.
 */
public class ProfileFragment extends Fragment implements CallbackResultReceiver.ResultCallback<String>, View.OnClickListener {
    public View rootView;
    public View backButton;
    public String filePath;
    public String attachmentId;
    public View newPostPreviewHolder;
    public View cancelButton;
    public View retryButton;
    public View successButton;
    public String downloadUrl;
    /**
     * Follower count after the last follow or unfollow. The background task sets it and its
     * onPostExecute shows it.
     */
    public long followCount = 0;
    public View followContainer;
    public ImageView followIcon;
    public SquareProgressBar previewProgressBar;
    public BaseAdapter adapter;
    /**
     * For another user's page this stays null until loadProfile has fetched and parsed the
     * account. Code reading it from the menu must therefore wait until the profile is set.
     */
    public UserSession profile = null;
    /**
     * Created in onCreateView and shared by the attachment-id and upload requests, so it must
     * exist before requestAttachmentId or startUpload runs.
     */
    public CallbackResultReceiver<String> resultReceiver = null;
    /** The feed's results come back apart from the upload's, so a feed failure cancels no upload. */
    public final CallbackResultReceiver<String> feedReceiver = new CallbackResultReceiver<String>(new Handler(Looper.getMainLooper()));
    {
        // The response string is ignored: success and error both only tell the adapter to redraw.
        feedReceiver.setCallback(new CallbackResultReceiver.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception error) {
                adapter.notifyDataSetChanged();
            }
        });
    }
    public String username;
    public View backButtonContainer;
    public View optionButton;
    public View shareButton;
    /**
     * Static reference to the fragment whose view was created most recently, set in onCreateView.
     */
    public static ProfileFragment instance;

    public ListView newsFeedListView;

    /**
     * Paging guard: true while a load-more request is out, reset whenever the list's scroll state
     * changes.
     */
    public boolean loading = false;

    /**
     * Another user's page: NewsFeedAdapter is used and profile stays null, so loadProfile will
     * fetch the account by this username.
     */
    @SuppressLint("ValidFragment")
    public ProfileFragment(String user_name) {
        adapter = new NewsFeedAdapter();
        this.username = user_name;
    }

    /**
     * The no-arg constructor shows the signed-in user's own session with OwnNewsFeedAdapter.
     */
    public ProfileFragment() {
        adapter = new OwnNewsFeedAdapter();
        profile = UserSession.getInstance();
    }

    /**
     * Static accessors over the loading flag and feed loader, used from the scroll listener in
     * bindProfile. setFBFeedLoading returns the value just stored.
     */
    public static boolean isFBFeedLoading(ProfileFragment fragment) {
        return fragment.loading;
    }

    public static boolean setFBFeedLoading(ProfileFragment fragment, boolean loading) {
        fragment.loading = loading;
        return fragment.loading;
    }

    public static void loadFBFeed(ProfileFragment fragment, boolean showRefresh, boolean loadMore) {
        fragment.loadNewsFeed(showRefresh, loadMore);
    }

    public static void setProfile(ProfileFragment fragment, UserSession profile) {
        fragment.bindProfile(profile);
    }

    public static String getFileExtension(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension == null || extension.trim().length() <= 0) {
            extension = "png";
        }
        extension = "." + extension;
        return extension;
    }

    /**
     * An error from either upload service is handled like a tap on cancel: upload state reset,
     * pending entries removed, preview hidden. Feed errors go to feedReceiver instead.
     */
    @Override
    public void onError(Exception e) {
        cancelButton.callOnClick();
    }

    /**
     * Must run after bindViews, because cancelButton and retryButton are looked up there. Cancel
     * and retry both go to this fragment's onClick.
     */
    public final void setupClickListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.instance.onBackPressed();
                }
            });
        }
        cancelButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }
    /**
     * For another user's page the option and share buttons start hidden and the back container
     * shows. bindProfile later sets option and share again from the loaded profile. The new-post
     * preview starts hidden with no image.
     */
    public final void bindViews() {
        backButtonContainer = rootView.findViewById(R.id.profile_back_button_container);
        optionButton = rootView.findViewById(R.id.profile_option_button);
        shareButton = rootView.findViewById(R.id.profile_share_button);
        backButton = rootView.findViewById(R.id.profile_back_button);
        optionButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        if (username != null) {
            optionButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            backButtonContainer.setVisibility(View.VISIBLE);
        }
        newsFeedListView = (ListView) rootView.findViewById(R.id.news_feed_scroll_list_view);

        followContainer = rootView.findViewById(R.id.follow_container);
        followIcon = (ImageView) rootView.findViewById(R.id.follow_icon);
        newPostPreviewHolder = rootView.findViewById(R.id.new_post_preview_holder);
        previewProgressBar = (SquareProgressBar) rootView.findViewById(R.id.new_post_image_preview);
        cancelButton = rootView.findViewById(R.id.new_post_cancel_button);
        retryButton = rootView.findViewById(R.id.new_post_retry_button);
        successButton = rootView.findViewById(R.id.new_post_success_button);
        previewProgressBar.setImageBitmap(null);
        newPostPreviewHolder.setVisibility(View.GONE);
    }
    /**
     * Expects the resolved local file path from setImageFromUri. uploadState 1 marks an upload as
     * under way. The path is kept in filePath and added to WallState's pending files, so that
     * cancel, retry and a finished upload can remove it.
     */
    public final void requestAttachmentId(String filePath) {
        WallState.uploadState = 1;
        // setCallback(this) is repeated before every service start because the same receiver is
        // shared by both upload requests.
        resultReceiver.setCallback(this);
        this.filePath = filePath;
        Intent getAttachmentIdIntent = new Intent(AppContext.get(), GetNewAttachmentID.class);
        getAttachmentIdIntent.putExtra("filePath", filePath);
        getAttachmentIdIntent.putExtra("resultReceiver", resultReceiver);

        WallState.addPendingFile(filePath);

        AppContext.get().startService(getAttachmentIdIntent);
    }

    /**
     * Without showRefresh, the cached post-id count in OwnNewsFeedAdapter decides whether anything
     * is requested, even on another user's page. For the own page profile must be set, which the
     * no-arg constructor does.
     */
    public final void loadNewsFeed(boolean showRefresh, boolean loadMore) {


            // A request is made only when no post ids are cached or a refresh is forced. Otherwise
            // the existing adapter data is shown.
            if (OwnNewsFeedAdapter.postIds.size() <= 0 || showRefresh) {
                resultReceiver.setCallback(this);

                Intent intent = new Intent(AppContext.get(), GetNewsFeedListService.class);
                // The PREVIEW marker and USER_NAME ask for another user's posts. The own page
                // sends only the signed-in session's username.
                if (username != null) {
                    intent.putExtra("PREVIEW", "PREVIEW");
                    intent.putExtra("USER_NAME", username);
                }else {
                    intent.putExtra("USER_NAME", profile.getUsername());
                }

                // LOADMORE asks for the next page rather than a fresh first page.
                if (loadMore) {
                    intent.putExtra("LOADMORE", "LOADMORE");
                }

                // Feed results go to feedReceiver, whose callback only refreshes the adapter, not
                // to the upload receiver.
                intent.putExtra("RESULT_RECEIVER", feedReceiver);

                AppContext.get().startService(intent);
            }
        }
    /**
     * A page built with a username always fetches the account here, because that constructor
     * leaves profile null. The own page binds its session at once. The fetch runs on the
     * thread-pool executor so it does not wait behind other AsyncTasks.
     */
    public final void loadProfile() {
        if (username != null && profile == null) {
            new AsyncTask<Void, Void, Void>() {
                public UserSession loadedProfile = null;

                @Override
                public Void doInBackground(Void... voids) {
                    JSONObject accountInfoObj = fetchProfileJson();
                    String status;

                    // Only a STATUS equal to the success action, ignoring case, yields a profile.
                    // Parsing DATA into a new UserSession leaves loadedProfile null for any other
                    // status or on a parse exception.
                    if (accountInfoObj != null && accountInfoObj.has(ResponseKeys.STATUS)) {
                        try {
                            status = accountInfoObj.getString(ResponseKeys.STATUS);
                            if (status.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                                JSONObject accountData = accountInfoObj.getJSONObject(ResponseKeys.DATA);
                                loadedProfile = new UserSession();
                                loadedProfile.parse(accountData);

                            }else if (status.equalsIgnoreCase(ApiActions.FAILURE_ACTION)) {

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // wait until the signed-in user's session is available
                    while (UserSession.getInstance().getUsername() == null) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Returning only after the signed-in username exists lets bindProfile, run
                    // from onPostExecute, compare the loaded username against it.
                    return null;
                }

                // Encodes the username into the account URL's query and retries the download after
                // each exception, up to 100 attempts. If every attempt fails, json is still null
                // and is returned as null.
                public JSONObject fetchProfileJson() {
                    JSONObject json = null;

                    try {
                        JSONObject bo = new JSONObject();
                        bo.put("USER", username);
                        String requestQuery = RequestEncoder.encode(bo);

                        boolean success = false;
                        int count = 0;
                        while (success == false) {
                            try {
                                String url = ServerConfig.getAccountUrl() + requestQuery;
                                json = JsonDownloader.fetchJson(url);
                                success = true;
                            }catch (Exception e) {
                                e.printStackTrace();
                                success = false;
                                count++;

                                // count reaches 100 on the hundredth failure, which ends the loop
                                // with no result.
                                if (count < 100) {
                                    continue;
                                }else {
                                    break;
                                }
                            }
                        }

                    }catch (Exception e) {
                        try {
                            json.put("STATUS", false);
                        }catch (Exception e1) {

                        }
                        e.printStackTrace();
                    }
                    return json;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    // Stores the loaded profile in the field, possibly null, then binds it. With
                    // null, bindProfile shows an error toast and goes back.
                    setProfile(ProfileFragment.this, profile = loadedProfile);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            bindProfile(profile);
        }

    }

    @Override
    public  void onClick(View view) {
        int id = view.getId();
        // The menu needs the loaded profile, so a tap before loadProfile finishes on another
        // user's page does nothing.
        if (id == R.id.profile_option_button) {
            if (profile != null) {
                showPostMenu(view);
            }
        }else if (id == R.id.profile_share_button) {
            // Shares an invitation built from the app name, the signed-in user's own username and
            // a store link made from the package name.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String sharingText = "Hello,\nI am using ";
            sharingText += AppContext.get().getResources().getString(R.string.app_name);
            sharingText += ", Find me using @";
            sharingText += UserSession.getInstance().getUsername();
            sharingText += ". Download app from ";
            sharingText += "https://play.google.com/store/apps/details?id=";
            sharingText += AppContext.get().getPackageName();

            sendIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
        }else if (id == R.id.new_post_cancel_button) {
            // Resets the upload: uploadState 0, and both the attachment id and the file path leave
            // the pending list, since both were added during the request. The preview hides and
            // its image is cleared.
            WallState.uploadState = 0;
            WallState.removePendingFile(attachmentId);
            WallState.removePendingFile(filePath);
            attachmentId = null;
            newPostPreviewHolder.setVisibility(View.GONE);
            previewProgressBar.setImageBitmap(null);
        }else if (id == R.id.new_post_retry_button) {
            // Starts the picture again from its file, under a new attachment id.
            cancelButton.callOnClick();
            setImageFromUri(filePath);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built on the main looper so service results reach onSuccess and onError on the UI
        // thread. It must exist before anything below can start a request.
        resultReceiver = new CallbackResultReceiver<String>(new Handler(AppContext.get().getMainLooper()));
        rootView = inflater.inflate(R.layout.axbits_profile_page, container, false);
        bindViews();
        instance = this;
        setupClickListeners();
        // Profile and feed start together. The feed can be requested before the profile is bound,
        // because loadNewsFeed uses only username or the own session.
        loadProfile();
        // Another user's profile always fetches fresh. The own profile reuses cached post ids when
        // there are any.
        loadNewsFeed(username != null, false);

        // Only the own page highlights a tab. Another user's page hides the tabs in onResume
        // instead.
        if (username == null) {
            HomeActivity.instance.highlightTab(1);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Leaving the page, by pause or destroy, brings the tabs back and hides the back container
        // that onResume showed for another user's page.
        HomeActivity.instance.showTabs();
        if (backButtonContainer != null) {
            backButtonContainer.setVisibility(View.GONE);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        HomeActivity.instance.showTabs();
        if (backButtonContainer != null) {
            backButtonContainer.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Tabs are hidden and the back button shown only on another user's page. The adapter is
        // redrawn so data changed while paused appears.
        super.onResume();
        if (username != null) {
            HomeActivity.instance.hideTabs();
        }
        if (backButtonContainer != null && username != null) {
            backButtonContainer.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }



    /**
     * Builds a full-screen popup sized to the window's visible display frame, with delete and
     * copy-link hidden. Any exception while building it is printed and the rest of the menu is
     * skipped.
     */
    public final void showPostMenu(View v) {
        try {
            LayoutInflater inflater = (LayoutInflater)
                    AppContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the custom layout/view
            View customView = inflater.inflate(R.layout.axbits_posts_menu, null);
            View deletePost = customView.findViewById(R.id.delete_post);
            View share = customView.findViewById(R.id.share_post);
            View copy = customView.findViewById(R.id.share_post_link);
            View closeView = customView.findViewById(R.id.close_view);
            View followUser = customView.findViewById(R.id.follow_user);
            View reportPost = customView.findViewById(R.id.report_post);
            TextView followUserTextView = (TextView) customView.findViewById(R.id.follow_user_text);

            deletePost.setVisibility(View.GONE);
            copy.setVisibility(View.GONE);

            // Initialize a new instance of popup window
            Rect drawingRect = new Rect();
            AppContext.get().getWindow().getDecorView().getWindowVisibleDisplayFrame(drawingRect);

            final PopupWindow popupWindow = new PopupWindow(
                    customView,
                    drawingRect.width(),
                    drawingRect.height(),
                    true
            );
            // Display the popup window at specific location from anchor view click
            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

            // The follow label reflects the local store, not the server, so it changes as soon as
            // the local store does.
            if (WallLocalStore.getInstance().isFollowing(profile.getUsername())) {
                followUserTextView.setText(AppContext.get().getResources().getString(R.string.unfollow_user));
            }else {
                followUserTextView.setText(AppContext.get().getResources().getString(R.string.follow_user));
            }

            followUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... voids) {
                            performFollow();
                            return null;
                        }

                        // The local store is changed first. The follower count and
                        // WallState.followingCountOffset move only if that change succeeded. For
                        // example, 10 followers and a successful follow give 11 in followCount and
                        // offset +1. The FOLLOW or UNFOLLOW action is then sent, retried up to 100
                        // times.
                        public JSONObject performFollow() {
                            JSONObject json = null;
                            try {
                                JSONObject bo = new JSONObject();
                                if (!WallLocalStore.getInstance().isFollowing(profile.getUsername())) {
                                    if (WallLocalStore.getInstance().follow(profile.getUsername())) {
                                        WallState.followingCountOffset++;
                                        followCount = ++profile.followersCount;
                                    }
                                    bo.put("ACTION", ApiActions.FOLLOW_ACTION);
                                }else {
                                    if (WallLocalStore.getInstance().unfollow(profile.getUsername())) {
                                        WallState.followingCountOffset--;
                                        followCount = --profile.followersCount;
                                    }
                                    bo.put("ACTION", ApiActions.UNFOLLOW_ACTION);
                                }

                                bo.put("FOLLOW_TYPE", ApiActions.USER_KEY);
                                bo.put("ID", profile.getUsername());

                                String requestQuery = RequestEncoder.encode(bo);

                                boolean success = false;
                                int count = 0;
                                while (success == false) {
                                    try {
                                        String url = ServerConfig.getFollowActionUrl() + requestQuery;
                                        json = JsonDownloader.fetchJson(url);
                                        success = true;
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                        success = false;
                                        count++;

                                        if (count < 100) {
                                            continue;
                                        }else {
                                            break;
                                        }
                                    }
                                }

                            }catch (Exception e) {
                                try {
                                    json.put("STATUS", false);
                                }catch (Exception e1) {

                                }
                                e.printStackTrace();
                            }
                            return json;
                        }

                        // Recolors the follow icon from the local store's new state and writes
                        // followCount into the shared followers text.
                        @Override
                        public void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            if (followIcon != null) {
                                if (WallLocalStore.getInstance().isFollowing(profile.getUsername())) {
                                    followIcon.setColorFilter(getResources().getColor(R.color.dot_light_screen4), android.graphics.PorterDuff.Mode.SRC_IN);
                                }else {
                                    followIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                                }
                            }
                            PostViewHolder.profileFollowersCountText.setText(NumberFormatter.format(followCount));
                            adapter.notifyDataSetChanged();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The popup closes at once; the follow request keeps running in the
                    // background.
                    popupWindow.dismiss();
                }
            });

            // A tap anywhere on the popup's own root view closes it.
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            reportPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends a BLOCK action naming this profile's user. Reading DATA only throws
                    // when it is missing, and every error is printed. The toast below shows
                    // whatever the result.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... voids) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("ACTION", "BLOCK");
                                jsonObject.put("OTHER_USER", profile.getUsername());

                                String requestQuery = RequestEncoder.encode(jsonObject);
                                JSONObject obj = JsonDownloader.fetchJson(ServerConfig.getProfileServiceUrl() + requestQuery);
                                obj.getJSONObject(ResponseKeys.DATA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return null;
                        }
                    }.execute();
                    popupWindow.dismiss();

                    Toast.makeText(AppContext.get(), "The user will be blocked once you restart the app", Toast.LENGTH_LONG).show();
                }
            });

            // Following yourself is not offered: the follow entry shows only when the signed-in
            // username differs, ignoring case, from the profile's.
            if (!UserSession.getInstance().getUsername().equalsIgnoreCase(profile.getUsername())) {
                followUser.setVisibility(View.VISIBLE);
            } else {
                followUser.setVisibility(View.GONE);
            }

            // The copy-link entry is hidden above, so this handler only runs if the layout shows
            // it anyway.
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(AppContext.get(), "Comming soon!!", Toast.LENGTH_LONG).show();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the header share button, this text uses the viewed profile's name and
                    // username.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String sharingText = "Hello,\n";

                    sharingText += profile.getName();
                    sharingText += " using ";

                    sharingText += AppContext.get().getResources().getString(R.string.app_name);
                    sharingText += ", Find using @";
                    sharingText += profile.getUsername();
                    sharingText += ". Download app from ";
                    sharingText += "https://play.google.com/store/apps/details?id=";
                    sharingText += AppContext.get().getPackageName();

                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                    popupWindow.dismiss();
                }
            });

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null profile means loading failed: it shows a toast and goes back. Otherwise the buttons
     * are set by whether the profile is the signed-in user's own. Only then are the scroll
     * listener and adapter attached, so paging cannot begin before a profile is bound.
     */
    public final void bindProfile(UserSession profile) {
        if (profile == null) {
            Toast.makeText(AppContext.get(), "Unable to load profile", Toast.LENGTH_LONG).show();
            HomeActivity.instance.onBackPressed();
        }else {
            // The own profile shows share and no follow controls. Any other profile shows the
            // option menu and a follow icon colored by the local store.
            if (UserSession.getInstance() != null && UserSession.getInstance().getUsername().equalsIgnoreCase(profile.getUsername())) {
                if (optionButton != null) {
                    optionButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.VISIBLE);
                }
                followIcon.setVisibility(View.GONE);
                followContainer.setVisibility(View.GONE);
            }else {
                if (optionButton != null) {
                    optionButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.GONE);
                }
                if (WallLocalStore.getInstance().isFollowing(profile.getUsername())) {
                    followIcon.setColorFilter(getResources().getColor(R.color.dot_light_screen4), android.graphics.PorterDuff.Mode.SRC_IN);

                }else {
                    followIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                }

                followIcon.setVisibility(View.VISIBLE);
                followContainer.setVisibility(View.VISIBLE);

            }

            newsFeedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Each new scroll by the person may load one more page.
                    setFBFeedLoading(ProfileFragment.this, false);
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The visible range is copied into WallState for code outside this fragment.
                    WallState.firstVisibleItem = firstVisibleItem;
                    WallState.visibleItemCount = visibleItemCount;

                    // Loads more only when the last row is on screen. For example, first 7 plus
                    // visible 3 equals total 10, so a page is requested. An empty list, with total
                    // 0, never triggers one.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                        if (!isFBFeedLoading(ProfileFragment.this)) {
                            setFBFeedLoading(ProfileFragment.this, true);
                            // showRefresh is passed as true so the request gets past the
                            // cached-post-ids check in loadNewsFeed.
                            loadFBFeed(ProfileFragment.this, true, true);
                        }
                    }
                }
            });
            // The adapter chosen by the constructor is attached only here, after a profile has
            // been bound.
            newsFeedListView.setAdapter(adapter);
        }
    }

    /**
     * A custom signature taking the picked file as a string. Only request code 999 with RESULT_OK
     * starts a post from it.
     */
    public void onActivityResult(int requestCode, int resultCode, String fileString) {
        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK) {
                String imageRealUri = fileString;

                setImageFromUri(imageRealUri);
            }
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row. A null cursor, a missing column or an
     * empty result throws instead. Both callers catch that and treat it like a null result. The
     * cursor is closed in every case.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Turns a content URI, file URI or plain path into a local imageRealPath for upload.
     * fileString keeps a URI for the preview only when it cannot be replaced by a path. Copies go
     * to the external cache dir, named with the current time in milliseconds followed by the
     * extension.
     */
    public void setImageFromUri(String fileString) {

        String imageRealPath = null;

        String image = fileString;
        if (fileString.startsWith("file://")) {
            String tmpImage = String.valueOf(System.currentTimeMillis()) + getFileExtension(fileString);

            try (InputStream inputStream = AppContext.get().getContentResolver().openInputStream(Uri.parse(fileString))) {
                File tmpFile = new File(AppContext.get().getExternalCacheDir(), tmpImage);
                fileString = tmpFile.getAbsolutePath();

                try (OutputStream outputStream = new FileOutputStream(tmpFile)) {
                    int read;
                    byte[] bytes = new byte[1024 * 4];

                    while ((read = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, read);
                    }

                    outputStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This test uses image, the untouched argument, because fileString may already have been
        // replaced by the copy.
        if (image.startsWith("content:")) {
            String tmpImage = String.valueOf(System.currentTimeMillis()) + getFileExtension(image);

            try {
                String realPath = getRealPathFromUri(AppContext.get(), Uri.parse(image));
                if (realPath == null) {
                    throw new Exception(" NOT FOUND");
                }
                fileString = realPath;
            }catch (Exception e) {
                // no real path available: copy the content into the cache directory
                try (InputStream inputStream = AppContext.get().getContentResolver().openInputStream(Uri.parse(image))) {
                    File tmpFile = new File(AppContext.get().getExternalCacheDir(), tmpImage);
                    fileString = tmpFile.getAbsolutePath();

                    try (OutputStream outputStream = new FileOutputStream(tmpFile)) {
                        int read;
                        byte[] bytes = new byte[1024 * 4];

                        while ((read = inputStream.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, read);

                        }

                        outputStream.flush();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // A content URI always ends with a local path, real or copied, and fileString null, so
            // the preview loads from that file.
            imageRealPath = fileString;

            fileString = null;
        }else if (fileString.startsWith("file:")) {
            String originalUri = fileString;
            try {
                imageRealPath = getRealPathFromUri(AppContext.get(), Uri.parse(fileString));
                if (imageRealPath == null) {
                    throw new Exception(" NOT FOUND");
                }
                fileString = null;
            }catch (Exception e) {
                // keep the original URI for the preview and strip the scheme for the upload path
                if (originalUri.startsWith("file:///")) {
                    imageRealPath = originalUri.substring("file:///".length() - 1);
                }else {
                    imageRealPath = originalUri.substring("file:".length());
                }
            }
        }else {
            imageRealPath = fileString;
            fileString = null;
        }

        // Resets the preview to an indeterminate, rounded progress frame with no image before
        // Glide loads the new one.
        newPostPreviewHolder.setVisibility(View.VISIBLE);
        previewProgressBar.getImageView().setImageBitmap(null);
        previewProgressBar.setWidth(4);
        previewProgressBar.setProgress(1);
        previewProgressBar.setIndeterminate(true);
        previewProgressBar.setRoundedCorners(true);
        previewProgressBar.setHoloColor(R.color.dot_dark_screen1);
        previewProgressBar.a(true);
        hideSuccessButton();
        showCancelButton();

        // A non-null fileString is a URI kept for display. Otherwise the picture is loaded from
        // the resolved local file.
        if (fileString != null) {
            Glide.with(AppContext.get())
                    .load(Uri.parse(fileString))
                    .into(previewProgressBar.getImageView());
        }else {
            Glide.with(AppContext.get())
                    .load(Uri.fromFile(new File(imageRealPath)))
                    .into(previewProgressBar.getImageView());
        }

        previewProgressBar.setImageScaleType(ImageView.ScaleType.FIT_XY);

        // The upload starts from the resolved path, whatever the preview shows. The WallState
        // shared fields are cleared afterwards so the same shared item is not posted again.
        requestAttachmentId(imageRealPath);

        WallState.sharedPath = null;
        WallState.sharedUri = null;
        WallState.sharedText = null;
    }

    /**
     * One receiver serves the attachment-id and upload services, so the payload keys decide
     * the case. FILE_PATH means an attachment id is ready. TAG_PERCENTAGE is upload progress.
     * Anything else grays the preview and makes it indeterminate.
     */
    @Override
    public void onSuccess(String data) {
        try {
            JSONObject dataObject = new JSONObject(data);
            if (dataObject.has("FILE_PATH")) {
                // The local filePath below shadows the field. It is sent to the upload, while
                // this.filePath keeps the path from requestAttachmentId for later removal.
                WallState.uploadState = 1;
                attachmentId = dataObject.getString("ATTACHMENT_ID");
                String filePath = dataObject.getString("FILE_PATH");
                String fileSize = dataObject.getString("FILE_SIZE");

                previewProgressBar.setIndeterminate(false);
                previewProgressBar.setProgress(0);

                // The attachment id joins the pending list next to the file path, so cancel and
                // completion remove both.
                WallState.addPendingFile(attachmentId);

                startUpload(attachmentId, filePath, fileSize);
                cancelButton.setVisibility(View.VISIBLE);
            }else if (dataObject.has("TAG_PERCENTAGE")) {
                previewProgressBar.setHoloColor(R.color.dot_dark_screen1);
                double progress = dataObject.getDouble("TAG_PERCENTAGE");
                previewProgressBar.setIndeterminate(false);
                previewProgressBar.setProgress(progress);
                previewProgressBar.setImageGrayscale(false);

                // At 100 percent or more the post is done. The preview hides, and the thumbnail
                // URL, download URL and post time are stored in the signed-in session. Upload
                // state is reset, both pending entries are removed and the list is redrawn.
                if (progress >= 100) {
                    WallState.uploadState = 0;
                    showSuccessButton();
                    newPostPreviewHolder.setVisibility(View.GONE);
                    previewProgressBar.setImageBitmap(null);
                    String thumbUrl = dataObject.getString("THUMB_URL");
                    downloadUrl = dataObject.getString("DOWNLOAD_URL");
                    UserSession.getInstance().setLastPostThumbUrl(thumbUrl);
                    UserSession.getInstance().setLastPostDownloadUrl(downloadUrl);
                    long postTime = System.currentTimeMillis();
                    UserSession.getInstance().setLastPostTime(String.valueOf(postTime));
                    WallState.uploadState = 0;
                    WallState.removePendingFile(attachmentId);
                    WallState.removePendingFile(filePath);
                    attachmentId = null;
                    WallState.lastPostTime = String.valueOf(System.currentTimeMillis());
                    adapter.notifyDataSetChanged();
                }
            }else {
                previewProgressBar.setHoloColor(R.color.bg_screen1);
                previewProgressBar.setImageGrayscale(true);
                previewProgressBar.setIndeterminate(true);
            }
        }catch (Exception e) {
            // Malformed or incomplete JSON, or any other exception here, only redraws the list.
            // The preview is left as it was.
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
    }

    public void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void showSuccessButton() {
        successButton.setVisibility(View.VISIBLE);
    }

    public void hideSuccessButton() {
        successButton.setVisibility(View.GONE);
    }

    /**
     * Expects the attachment id, the service's file path and its size string from the FILE_PATH
     * reply. Progress and completion come back to onSuccess through resultReceiver.
     */
    public final void startUpload(String id, String filePath, String fileSize) {
        resultReceiver.setCallback(this);
        Intent uploadIntent = new Intent(AppContext.get(), UploadFileService.class);
        uploadIntent.putExtra("FILE_PATH", filePath);
        uploadIntent.putExtra("ACTION", true);
        uploadIntent.putExtra("ATTACHMENT_ID", id);
        uploadIntent.putExtra("RESULT_RECEIVER", resultReceiver);
        uploadIntent.putExtra("FILE_SIZE", fileSize);

        AppContext.get().startService(uploadIntent);
    }
}
