/*
 * Holds the views of one list row, which shows either a profile header or a post, and binds data
 * and actions into them. A caller runs bindViews, sets postId, postData, user and profileUsername,
 * then calls bindProfile; resetPostViews clears a reused row first. A post binds from
 * WallState.postCache at once or after its summary is fetched, and bindPostData then wires like,
 * share, download, comment and menu actions. Each action records itself in WallLocalStore so
 * labels change at once, and reports a count to the server in the background. Every popup goes
 * through the static HomeActivity.popupWindow.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.erikagtierrez.multiple_media_picker.Gallery;
import com.google.android.gms.ads.AdRequest;
import com.iridiumgames.animaze.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evrozo.app.axbits.imps.AnimatedLoadingView;
import com.evrozo.app.axbits.imps.ShimmerFrameLayout;
import com.evrozo.app.axbits.intentservices.DeletePostService;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostViewHolder {
    public View likesContainer;
    public View shareContainer;
    public View downloadsContainer;
    public View postOptionsContainer;
    /**
     * Key for the post cache, the local like, share and download records, and every count and
     * report request; the comments window uses postData's own id instead.
     */
    public String postId;
    /**
     * Must be set before bindProfile(false) when the post is not cached, since its status supplies
     * the summary URL and key; a cached post replaces it.
     */
    public FeedItem postData = null;
    public CircularImageView profilePicView;
    public TextView fullNameText;
    public TextView profileNameText, profileLocationText, profilePostsCountText, profileFollowingCountText;
    /**
     * Static, so all holders share one followers-count view: the one of the profile header bound
     * last, and a follow toggled from a post of that profile's user writes its count into it.
     */
    public static TextView profileFollowersCountText;
    public View feedItemContainer;
    /**
     * Read only inside bindPostData, so it must be set before binding; turning it off later does
     * not remove a listener already installed.
     */
    public  boolean profileClickEnabled = false;
    /**
     * Set by bindPostData from the media and status: image and video exclude each other and both
     * stay false without media. They decide whether the share and download buttons show and
     * whether the menu offers sharing.
     */
    public boolean hasImage = false, hasText = false, hasVideo = false;
    public View followingContainer = null, followersContainer = null;
    public ImageView commentsIcon;
    public TextView statusText, timestampText, likesCountText, sharesCountText, downloadsCountText, commentsCountText;
    /**
     * A null value marks the viewer's own profile, whose post and following counts get WallState's
     * device-side offsets added.
     */
    public String profileUsername;
    public View feedImageContainer, profileInfoContainer, profileContainer;
    public ImageView feedImage, profileImage, likesIcon, downloadsIcon, sharesIcon;
    public int listIndex;
    public ShimmerFrameLayout shimmerContainer;
    public View playButton;

    /**
     * Set on finger up or an outside touch; while true, move events are ignored until the next
     * first-finger down clears it.
     */
    public boolean touchFinished;
    // pointer positions captured when the second finger goes down
    public float[] pointerCoords = null;
    /**
     * Angles in degrees of the line between the first two pointers; startAngle is taken when the
     * second finger lands.
     */
    public float startAngle = 0f, currentAngle = 0f;
    // 0: none, 1: drag, 2: zoom
    public int touchMode = 0;
    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    /**
     * Pointer spacing in whole pixels when the second finger lands; each zoom step is measured
     * against it.
     */
    public float startSpan = 1.0f;
    /**
     * Profile shown by bindProfile(true); replaced by the session singleton when it names the
     * signed-in user.
     */
    public UserSession user;
    public String postTimestamp;

    /**
     * Shared by every holder: showComments puts a fresh adapter here for each comments window, and
     * CommentPostTask adds new comments to whichever adapter is here, so a posted comment lands in
     * the window opened last.
     */
    public static CommentListAdapter commentsAdapter = new CommentListAdapter(new ArrayList<Comment>());

    public PostViewHolder() {
        super();

    }

    /**
     * Clears the text and listeners of a reused row and restarts the shimmer, so content and
     * actions of the earlier post do not show while the new one binds.
     */
    public void resetPostViews() {
        playButton.setVisibility(View.GONE);
        feedImageContainer.setOnClickListener(null);
        fullNameText.setText("");
        timestampText.setText("");
        statusText.setText("");
        shimmerContainer.startShimmerAnimation();
        feedImage.setOnClickListener(null);
        feedImage.setOnClickListener(null);
        statusText.setOnClickListener(null);
        likesContainer.setOnClickListener(null);
        downloadsContainer.setOnClickListener(null);
        shareContainer.setOnClickListener(null);
        // Tints go back to the default text color; bindPostData turns them to the accent color
        // again only when WallLocalStore shows a like, share or download, so a reused row skipped
        // here would keep the earlier post's accent.
        likesIcon.getDrawable().setColorFilter(AppContext.getActivity().getResources().getColor(R.color.defaultColorText), PorterDuff.Mode.SRC_IN);
        downloadsIcon.getDrawable().setColorFilter(AppContext.getActivity().getResources().getColor(R.color.defaultColorText), PorterDuff.Mode.SRC_IN);
        sharesIcon.getDrawable().setColorFilter(AppContext.getActivity().getResources().getColor(R.color.defaultColorText), PorterDuff.Mode.SRC_IN);
        commentsIcon.getDrawable().setColorFilter(AppContext.getActivity().getResources().getColor(R.color.defaultColorText), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Fills the post part of the row from postData and wires its buttons; it runs on the main
     * thread from bindProfile(false), either straight from the cache or after the summary fetch.
     */
    private void bindPostData() {

        // Media that is an image sets hasImage and any other media sets hasVideo; a post without
        // media has neither.
        if(postData.getMedia() != null && postData.getMedia().isImage()) {
            hasImage = true;
        }
        else {
            hasImage = false;
        }

        if (postData.getMedia() != null && !postData.getMedia().isImage()) {
            hasVideo = true;
        } else {
            hasVideo = false;
        }

        // The author's profile opens only while postData is set at tap time, and the home tabs are
        // hidden first.
        if(profileClickEnabled) {
            profileContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(postData != null) {
                        HomeActivity.instance.hideTabs();
                        HomeActivity.instance.showFragment(new ProfileFragment(postData.getAuthor().getUsername()),
                                ProfileFragment.class.getName());
                    }
                }
            });
        }

        // Labels add one for an action recorded on this device; for example 7 likes from the
        // server show as 8 once WallLocalStore holds a like for postId.
        likesCountText.setText(getLikesLabel(postId));
        commentsCountText.setText(getCommentsLabel(postId));
        sharesCountText.setText(getSharesLabel(postId));
        downloadsCountText.setText(getDownloadsLabel(postId));
        // Author name and relative time pass through Html.fromHtml, so markup in them is rendered
        // rather than shown as text.
        fullNameText.setText(Html.fromHtml(postData.getAuthor().getFullName()));
        timestampText.setText(Html.fromHtml(RelativeTime.formatRelativeTimeFromString(postData.getTimestamp())));

        // The status text is hidden when the post has no status text (none, or not fetched) or an
        // empty one. Any non-empty text, even whitespace, is shown.
        if (postData.getStatus() == null || postData.getStatus().getText() == null || postData.getStatus().getText().length() <= 0) {
            statusText.setVisibility(View.GONE);
            hasText = false;
        } else {
            statusText.setVisibility(View.VISIBLE);
            // Newlines become the system line separator before Html.fromHtml renders the text.
            String statusMsg = postData.getStatus().getText().replaceAll("\n",
                    System.getProperty("line.separator"));
            statusText.setText(Html.fromHtml(statusMsg));
            hasText = true;
            Rect bounds = new Rect();
            Paint textPaint = statusText.getPaint();
            textPaint.getTextBounds(statusText.getText().toString(),0,statusText.getText().toString().length(),bounds);
        }
        // Checking for null feed url
        if (postData.getMedia() == null) {
            // Without media the shimmer placeholder is hidden entirely.
            shimmerContainer.setVisibility(View.GONE);
        } else {
            shimmerContainer.setVisibility(View.VISIBLE);

            // Taken when a thumbnail URL exists and either it is not an http URL or the media is
            // not an image. Inside, an image shows from its thumbnail and anything else from its
            // download URL with the play button, both without caching.
            if (postData.getMedia().getThumbUrl() != null && (!postData.getMedia().getThumbUrl().startsWith("http") || !postData.getMedia().isImage())) {
                if (postData != null && postData.getMedia() != null && postData.getMedia().isImage()) {

                    DrawableTypeRequest<Uri> request = Glide.with(AppContext
                            .getActivity())
                            .load(Uri.parse(postData.getMedia()
                                    .getThumbUrl()));

                    request.skipMemoryCache(true);
                    request.diskCacheStrategy(DiskCacheStrategy.NONE);
                    request.into(feedImage);

                    playButton.setVisibility(View.GONE);
                } else {
                    DrawableTypeRequest<Uri> request = Glide.with(AppContext
                            .getActivity())
                            .load(Uri.parse(postData.getMedia()
                                    .getDownloadUrl()));

                    request.skipMemoryCache(true);
                    request.diskCacheStrategy(DiskCacheStrategy.NONE);
                    request.into(feedImage);

                    playButton.setVisibility(View.VISIBLE);
                }

            } else {
                // Reached for an image with an http thumbnail or for media without a thumbnail
                // URL: the download URL is requested with full disk caching, then the thumbnail
                // into the same view, and the play button stays hidden.
                DrawableTypeRequest<Uri> request = Glide.with(AppContext
                        .getActivity())
                        .load(Uri.parse(postData.getMedia()
                                .getDownloadUrl()));

                request.skipMemoryCache(true);
                request.diskCacheStrategy(DiskCacheStrategy.ALL);
                request.into(feedImage);

                DrawableTypeRequest<Uri> request2 = Glide.with(AppContext
                        .getActivity())
                        .load(Uri.parse(postData.getMedia()
                                .getThumbUrl()));

                request2.skipMemoryCache(true);
                request2.diskCacheStrategy(DiskCacheStrategy.NONE);
                request2.into(feedImage);

                playButton.setVisibility(View.GONE);
            }
        }

        // The shimmer stops once the media requests are issued, not when the images finish
        // loading.
        shimmerContainer.stopShimmerAnimation();

        // user profile pic
        DrawableTypeRequest<Uri> request = Glide.with(AppContext
                .getActivity())
                .load(Uri.parse(postData.getAuthor().getProfileUrl()));

        request.skipMemoryCache(true);
        request.diskCacheStrategy(DiskCacheStrategy.NONE);
        request.into(profileImage);

        // Images open the zoomable preview; other media opens a BackgroundTask fragment with the
        // thumbnail URL. The tap needs postData to still be set.
        feedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postData != null) {

                    if (postData.getMedia().isImage()) {
                        feedImageContainer.setVisibility(View.VISIBLE);
                        PostViewHolder.this.showImagePreview(v);
                    }
                    else {
                        HomeActivity.instance.showFragment(new BackgroundTask(postData.getMedia().getThumbUrl()),BackgroundTask.class.getName());
                    }

                }
            }
        });

        // Downloads are wired only for media with a non-empty download URL; otherwise any earlier
        // listener is cleared.
        if (postData.getMedia() != null
                && postData.getMedia().getDownloadUrl().length() > 0) {
            downloadsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When ActiveDeviceState is not active an ad load is requested, with a toast
                    // when WallState.adLoaded is false; the download starts in every case.
                    if(!ActiveDeviceState.getInstance().isActive()) {
                        if(WallState.adLoaded) {
                            HomeActivity.downloadAd.loadAd(new AdRequest.Builder().build());
                        }
                        else {
                            Toast.makeText(AppContext.getActivity(),"DO NOT BLOCK ADS TO DOWNLOAD",Toast.LENGTH_SHORT).show();
                            HomeActivity.downloadAd.loadAd(new AdRequest.Builder().build());
                        }
                    }
                    PostViewHolder.this.startDownload(v);

                }
            });
        } else {
            downloadsContainer.setOnClickListener(null);
        }

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostViewHolder.this.showTextPreview(v);
            }
        });

        // The listener is installed only while the post is not yet liked here; an already liked
        // post just gets the accent tint.
        if (!WallLocalStore.getInstance().isLiked(postId)) {
            likesContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at tap time because the listener stays after the first tap, so
                    // a second tap neither adds another like nor sends another count request.
                    if(!WallLocalStore.getInstance().isLiked(postId)) {
                        WallLocalStore.getInstance().addLike(postId);

                        likesCountText.setText(PostViewHolder.this.getLikesLabel(postId));

                        likesIcon.getDrawable().setColorFilter(AppContext.getActivity().getResources().getColor(R.color.colorAccent),PorterDuff.Mode.SRC_IN);

                        // The count request's response is discarded and a failure is only logged,
                        // while the like stays recorded on this device.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("POST_ID", postId);
                                    jsonObject.put("ACTION", "LIKES");
                                    String reqString = RequestEncoder.encode(jsonObject);
                                    @SuppressWarnings("unused")
                                    JSONObject resultObject = JsonDownloader.fetchJson(
                                            ServerConfig.getIncreaseCountUrl()
                                                    + reqString);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                        }

                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
        else {
            likesIcon.getDrawable().setColorFilter(AppContext.getActivity().getResources().getColor(R.color.colorAccent),PorterDuff.Mode.SRC_IN);
        }

        // Any recorded download tints the icon, however many there are.
        if (WallLocalStore.getInstance().getDownloadCount(postId) >= 1) {
            downloadsIcon.getDrawable().setColorFilter(AppContext.getActivity().getResources().getColor(R.color.colorAccent),PorterDuff.Mode.SRC_IN);
        }

        commentsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostViewHolder.this.showComments(v);
            }
        });

        // Sharing is hidden only for a video post without text, since only image files and text
        // are attached.
        if (hasVideo && !hasText && !hasImage) {
            shareContainer.setVisibility(View.GONE);
        }
        else {
            shareContainer.setVisibility(View.VISIBLE);
            shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // onPreExecute makes the intent on the main thread, doInBackground fills it,
                    // and onPostExecute opens the chooser, so the intent is complete before it is
                    // shown.
                    new AsyncTask<Void, Void, Void>() {
                        String filePath = "";
                        Intent shareIntent;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            shareIntent = new Intent(Intent.ACTION_SEND);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            String localPath = null;
                            // Local flag, separate from the field, telling whether a file was
                            // attached; it decides the intent type below.
                            boolean hasImage = false;

                            if (postData.getMedia() != null
                                    && postData.getMedia().getThumbUrl().length() > 0
                                    && postData.getMedia().isImage()) {
                                try {

                                    // The thumbnail is downloaded into WallState.cacheDir with a
                                    // .jpg extension and then copied by FileUtils.copyToDownloads
                                    // under a new name, which the FileProvider URI points at.
                                    localPath = JsonDownloader
                                            .downloadFile(postData
                                                    .getMedia()
                                                    .getThumbUrl(),
                                            postData
                                                    .getMedia().getFileName(),
                                            WallState.cacheDir,
                                            ".jpg");

                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // A failed download shares the text alone.
                                if (localPath != null) {

                                // The copy is named by the current time in milliseconds plus
                                // everything from the last dot of the cached path, e.g.
                                // "<millis>.jpg".
                                String fileName = String
                                        .valueOf(System
                                                .currentTimeMillis());

                                String ext = localPath.substring(localPath.lastIndexOf("."));
                                fileName += ext;
                                try {
                                    filePath = FileUtils.copyToDownloads(localPath, fileName);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                shareIntent.setType("image/*");
                                Uri fileToShare = FileProvider.getUriForFile(AppContext.getActivity(),
                                        AppContext.getActivity().getPackageName() + ".fileprovider", new File(filePath));
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        fileToShare);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                hasImage = true;
                                }
                            }

                            if (postData.getStatus() != null
                                    && postData.getStatus().getText().length() > 0) {

                                shareIntent.putExtra(Intent.EXTRA_TEXT, postData
                                        .getStatus().getText());

                                if (hasImage) {
                                    shareIntent.setType("*/*");
                                } else {
                                    shareIntent.setType("text/plain");
                                }

                            }

                            // Pre-Lollipop devices get the clear-when-task-reset flag and later
                            // ones the new-document flag.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            } else {
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);

                            // The share is recorded and counted before the chooser opens, so it
                            // counts even if the user leaves the chooser without sharing.
                            WallLocalStore.getInstance().addShare(postId);

                            sharesIcon.getDrawable().setColorFilter(AppContext.getActivity().getResources().getColor(R.color.colorAccent),PorterDuff.Mode.SRC_IN);

                            sharesCountText.setText(PostViewHolder.this.getSharesLabel(postId));

                            AppContext.getActivity().startActivity(
                                    Intent.createChooser(shareIntent,
                                            "Share Image Using"));

                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("POST_ID", postId);
                                        jsonObject.put("ACTION", "SHARES");
                                        String reqString = RequestEncoder.encode(jsonObject);
                                        @SuppressWarnings("unused")
                                        JSONObject resultObject = JsonDownloader.fetchJson(
                                                ServerConfig.getIncreaseCountUrl()
                                                        + reqString);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                            }

                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    }

                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }

        // Only posts with image or video media offer downloads.
        if (!hasVideo && !hasImage) {
            downloadsContainer.setVisibility(View.GONE);
        } else {
            downloadsContainer.setVisibility(View.VISIBLE);
        }

        postOptionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostViewHolder.this.showPostMenu(v);
            }
        });

        // Tints the share icon when this device has shared the post before.
        if (WallLocalStore.getInstance().getShareCount(postId) >= 1)
            sharesIcon.getDrawable().setColorFilter(AppContext.getActivity().getResources().getColor(R.color.colorAccent),PorterDuff.Mode.SRC_IN);
    }

    /**
     * true binds the profile header and hides the post part; false binds the post, from the cache
     * or after fetching its summary.
     */
    public void bindProfile(boolean bindProfile) {
        if(bindProfile) {
            // For the signed-in user the session singleton is used, so the header reads its counts
            // and picture from the session.
            if(user.getUsername().equalsIgnoreCase(UserSession.getInstance().getUsername())) {
                user = UserSession.getInstance();
            }
            profilePicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProfilePicPopup(v, user.getProfilePicUrl());
                }
            });

            // Following and followers lists open only on the viewer's own profile; other profiles
            // get a toast.
            followingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(user.getUsername().equalsIgnoreCase(UserSession.getInstance().getUsername())) {
                        showFollowingPopup(v);
                    }
                    else {
                        Toast.makeText(AppContext.getActivity(),"Not allowed on others profile",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            followersContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(user.getUsername().equalsIgnoreCase(UserSession.getInstance().getUsername())) {
                        showFollowersPopup(v);
                    }
                    else {
                        Toast.makeText(AppContext.getActivity(),"Not allowed on others profile",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            feedItemContainer.setVisibility(View.GONE);
            profileInfoContainer.setVisibility(View.VISIBLE);

            profileNameText.setText(user.getFullName());
            // The username line shows the name trimmed and with every space removed.
            profileLocationText.setText(user.getUsername().trim().replace(" ", ""));

            String postCount = null;

            // When profileUsername is null, the offset kept on this device is added to the server
            // count. This shows deletes and follow changes made here before the server reflects
            // them. For example, 12 posts from the server and one delete here (offset -1) show as
            // 11.
            if(profileUsername == null) {
                postCount = NumberFormatter
                        .format(user.getPostsCount() + WallState.postsCountOffset);
            }
            else {
                postCount = NumberFormatter
                        .format(user.getPostsCount());
            }

            String followingCount = null;

            // Same rule as the post count, using WallState.followingCountOffset, which follow and
            // unfollow in the post menu adjust.
            if(profileUsername == null) {
                followingCount = NumberFormatter
                        .format(user.getFollowingCount() + WallState.followingCountOffset);
            }
            else {
                followingCount = NumberFormatter
                        .format(user.getFollowingCount());
            }

            // The followers count is kept on the profile fragment so a later follow or unfollow
            // from a post menu can change it and write it back.
            ProfileFragment.instance.followCount = user.getFollowersCount();

            String followersCount = NumberFormatter
                    .format(ProfileFragment.instance.followCount);

            profilePostsCountText.setText(postCount);
            // Looked up here rather than in bindViews; the static field now points at this
            // header's view, which the post menu's follow action writes into.
            profileFollowersCountText = (TextView) profileInfoContainer.findViewById(R.id.profile_followers_count);
            profileFollowersCountText.setText(followersCount);
            profileFollowingCountText.setText(followingCount);

            WallState.imageLoader.displayImage(user
                    .getProfileThumbUrl(), profilePicView);
        }
        else {

            feedItemContainer.setVisibility(View.VISIBLE);
            profileInfoContainer.setVisibility(View.GONE);

            shimmerContainer.startShimmerAnimation();

            // A cached post binds on the calling thread at once; an exception while binding is
            // only logged.
            if(WallState.postCache.containsKey(postId)) {
                try
                {
                    postData = WallState.postCache.get(postId);
                    this.bindPostData();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // The serial executor runs summary fetches one at a time in start order.
                // onPostExecute caches and binds the post even when the fetch failed, with
                // whatever status text it had.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        try {

                            JSONObject postSummary;
                            String summaryUrl = postData.getStatus().getSummaryUrl();

                            try {

                                postSummary = JsonDownloader.fetchCachedJson(summaryUrl, "Summary" +
                                                postId,
                                        postData.getStatus().getSummaryKey(), false);

                                // Reversing twice restores the order, so these steps leave the
                                // summary trimmed at both ends; for example " hi\n" becomes "hi".
                                String text = postSummary.getString("SUMMARY");
                                text = new StringBuilder(text).reverse().toString().trim();
                                text = new StringBuilder(text).reverse().toString().trim();
                                postData.getStatus().setText(text);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        try {
                            WallState.postCache.put(postId,postData);
                            PostViewHolder.this.bindPostData();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Shows the server comment count as is; unlike the other labels, no device-side adjustment is
     * added.
     */
    private String getCommentsLabel(String postId) {
        return NumberFormatter.format(postData.getCommentsCount());
    }

    /**
     * Adds exactly one when this device has any download of the post: 10 from the server plus 3
     * local downloads shows 11.
     */
    private String getDownloadsLabel(String postId) {
        long count = postData.getDownloadsCount();

        if(WallLocalStore.getInstance().getDownloadCount(postId) >= 1) {
            return NumberFormatter.format(count + 1);
        }
        else {
            return NumberFormatter.format(count);
        }
    }

    private String getLikesLabel(String postId) {
        long count = postData.getLikesCount();

        if(WallLocalStore.getInstance().isLiked(postId)) {
            count++;
        }
        return NumberFormatter.format(count);
    }

    /**
     * Adds one when this device has shared the post, however many times.
     */
    private String getSharesLabel(String postId) {
        long count = postData.getSharesCount();

        if(WallLocalStore.getInstance().getShareCount(postId) >= 1) {
            count++;
        }
        return NumberFormatter.format(count);
    }

    /**
     * Opens a full-window popup with a ripple while the list loads, then fills it in
     * onPostExecute. The user asked about is the post's author when postData is set, otherwise the
     * profile user.
     */
    private void showFollowingPopup(View view) {
        try
        {
            LayoutInflater layoutInflater = (LayoutInflater) AppContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.axbits_profile_followers_following_view, null);

            final ListView followersListView = (ListView) popupView.findViewById(R.id.followers_list_view);
            TextView title = (TextView) popupView.findViewById(R.id.pop_up_title);
            final RippleBackground searchRipple = (RippleBackground) popupView.findViewById(R.id.ripple_searching);

            searchRipple.setVisibility(View.VISIBLE);
            followersListView.setVisibility(View.GONE);
            searchRipple.startRippleAnimation();

            title.setText("Following Members");

            Rect displayFrame = new Rect();
            AppContext.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

            // The popup is sized to the visible display frame and stored in the shared
            // HomeActivity.popupWindow, replacing any earlier reference; each dismiss in this
            // class acts on whichever popup was stored last.
            HomeActivity.popupWindow = new PopupWindow(popupView, displayFrame.width(), displayFrame.height(), true);
            HomeActivity.popupWindow.showAtLocation(view, Gravity.CENTER, 0,0);

            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.popupWindow.dismiss();
                }
            });

            new AsyncTask<Void, Void, Void>() {
                JSONArray resultArray = new JSONArray();
                boolean hasException = false;

                @Override
                protected Void doInBackground(Void... params) {
                    JSONObject jsonObject = new JSONObject();
                    try {

                        if(postData != null) {
                            jsonObject.put("USER", postData.getAuthor().getUsername());
                        }
                        else if(user != null) {
                            jsonObject.put("USER", user.getUsername());
                        }

                        jsonObject.put("ACTION", ApiActions.LIST_FOLLOWING_KEY);

                        String reqString = RequestEncoder.encode(jsonObject);
                        JSONObject resultObject = JsonDownloader.fetchJson(ServerConfig.getProfileServiceUrl() + reqString);
                        // The response must hold a RESULT object; when it has no FEED_RESULT the
                        // list stays empty.
                        resultObject = resultObject.getJSONObject(ResponseKeys.RESULT);

                        if (resultObject.has("FEED_RESULT")) {
                            resultArray = resultObject.getJSONArray("FEED_RESULT");
                        }
                    } catch (Exception e) {
                        hasException = true;
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    ArrayList<UserInfo> itemList = new ArrayList<>();
                    try {

                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject itemObject = resultArray.getJSONObject(i);
                            itemList.add(new UserInfo(itemObject));
                        }

                        UserListAdapter adapter = new UserListAdapter(itemList);
                        // Hands this popup to ProfileItemView; the followers popup does not do
                        // this.
                        ProfileItemView.popup = HomeActivity.popupWindow;
                        if (resultArray.length() > 0) {
                            followersListView.setAdapter(adapter);
                        } else {
                            followersListView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        hasException = true;
                        e.printStackTrace();
                    }

                    // An empty list closes the popup with "No results found". After a failed fetch
                    // the array is empty, so this toast shows together with the error toast below.
                    if (resultArray.length() > 0) {
                        searchRipple.stopRippleAnimation();

                        searchRipple.setVisibility(View.GONE);
                        followersListView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(AppContext.getActivity(),
                                "No results found", Toast.LENGTH_LONG).show();
                        HomeActivity.popupWindow.dismiss();
                    }

                    if(hasException) {
                        Toast.makeText(AppContext.getActivity(),
                                "Unable to fetch list from server", Toast.LENGTH_LONG).show();
                        HomeActivity.popupWindow.dismiss();
                    }
                }

            }

            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showFollowingPopup except for the title and the list action sent.
     */
    private void showFollowersPopup(View view) {
        try
        {
            LayoutInflater layoutInflater = (LayoutInflater) AppContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.axbits_profile_followers_following_view, null);

            final ListView followersListView = (ListView) popupView.findViewById(R.id.followers_list_view);
            TextView title = (TextView) popupView.findViewById(R.id.pop_up_title);
            final RippleBackground searchRipple = (RippleBackground) popupView.findViewById(R.id.ripple_searching);

            searchRipple.setVisibility(View.VISIBLE);
            followersListView.setVisibility(View.GONE);
            searchRipple.startRippleAnimation();

            title.setText("Followers");

            Rect displayFrame = new Rect();
            AppContext.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

            HomeActivity.popupWindow = new PopupWindow(popupView, displayFrame.width(), displayFrame.height(), true);
            HomeActivity.popupWindow.showAtLocation(view, Gravity.CENTER, 0,0);

            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.popupWindow.dismiss();
                }
            });

            new AsyncTask<Void, Void, Void>() {
                JSONArray resultArray = new JSONArray();
                boolean hasException = false;

                @Override
                protected Void doInBackground(Void... params) {
                    JSONObject jsonObject = new JSONObject();
                    try {

                        if(postData != null) {
                            jsonObject.put("USER", postData.getAuthor().getUsername());
                        }
                        else if(user != null) {
                            jsonObject.put("USER", user.getUsername());
                        }

                        jsonObject.put("ACTION", ApiActions.LIST_FOLLOWERS_KEY);

                        String reqString = RequestEncoder.encode(jsonObject);
                        JSONObject resultObject = JsonDownloader.fetchJson(ServerConfig.getProfileServiceUrl() + reqString);
                        resultObject = resultObject.getJSONObject(ResponseKeys.RESULT);

                        if (resultObject.has("FEED_RESULT")) {
                            resultArray = resultObject.getJSONArray("FEED_RESULT");
                        }
                    } catch (Exception e) {
                        hasException = true;
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    ArrayList<UserInfo> itemList = new ArrayList<>();
                    try {

                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject itemObject = resultArray.getJSONObject(i);
                            itemList.add(new UserInfo(itemObject));
                        }

                        UserListAdapter adapter = new UserListAdapter(itemList);

                        if (resultArray.length() > 0) {
                            followersListView.setAdapter(adapter);
                        } else {
                            followersListView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        hasException = true;
                        e.printStackTrace();
                    }

                    if (resultArray.length() > 0) {
                        searchRipple.stopRippleAnimation();

                        searchRipple.setVisibility(View.GONE);
                        followersListView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(AppContext.getActivity(),
                                "No results found", Toast.LENGTH_LONG).show();
                        HomeActivity.popupWindow.dismiss();
                    }

                    if(hasException) {
                        Toast.makeText(AppContext.getActivity(),
                                "Unable to fetch list from server", Toast.LENGTH_LONG).show();
                        HomeActivity.popupWindow.dismiss();
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the thumbnail with default caching into a full-window popup; touching the image drives
     * drag, zoom and rotation through handleTouchTransform, and tapping the popup around it closes
     * it.
     */
    private void showImagePreview(View view) {
        try {

            LayoutInflater layoutInflater = (LayoutInflater) AppContext.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View popUpView = layoutInflater.inflate(R.layout.axbits_popup_view_image, null);

            ImageView previewImage = (ImageView) popUpView
                    .findViewById(R.id.preview_image);

            DrawableTypeRequest<Uri> request = Glide.with(AppContext
                    .getActivity())
                    .load(Uri.parse(postData.getMedia()
                            .getThumbUrl()));

            request.into(previewImage);

            Rect displayFrame = new Rect();
            AppContext.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

            HomeActivity.popupWindow = new PopupWindow(popUpView, displayFrame.width(), displayFrame.height(), true);
            HomeActivity.popupWindow
                    .showAtLocation(view, Gravity.CENTER, 0,0);
            popUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HomeActivity.popupWindow.dismiss();
                }
            });

            previewImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView mImageView = (ImageView) v;
                    mImageView.bringToFront();
                    PostViewHolder.this.handleTouchTransform(mImageView, event);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the post menu: close, report, link, share, and either delete for the viewer's own
     * post or follow and unfollow for others. view is kept so the report form can open from it.
     */
    private void showPostMenu(final View view) {
        try {

            LayoutInflater layoutInflater = (LayoutInflater) AppContext.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View popUpView = layoutInflater.inflate(R.layout.axbits_posts_menu, null);

            View deleteContainer = popUpView
                    .findViewById(R.id.delete_post);

            View shareContainer = popUpView
                    .findViewById(R.id.share_post);

            View linkContainer = popUpView
                    .findViewById(R.id.share_post_link);

            View closeViewContainer = popUpView
                    .findViewById(R.id.close_view);

            View followUser = popUpView
                    .findViewById(R.id.follow_user);

            View reportPost = popUpView
                    .findViewById(R.id.report_post);

            TextView followUserTextView = (TextView) popUpView
                    .findViewById(R.id.follow_user_text);

            Rect displayFrame = new Rect();
            AppContext.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

            HomeActivity.popupWindow = new PopupWindow(popUpView, displayFrame.width(), displayFrame.height(), true);
            HomeActivity.popupWindow
                    .showAtLocation(view, Gravity.CENTER, 0,0);

            popUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HomeActivity.popupWindow.dismiss();
                }
            });

            // Both the close entry and a tap on the background dismiss the menu.
            closeViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.popupWindow.dismiss();
                }
            });

            // The menu closes first, then the report form opens as a new shared popup.
            reportPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.popupWindow.dismiss();
                    PostViewHolder.this.showReportForm(view);
                }
            });

            linkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(AppContext.getActivity(),"Coming soon!!",Toast.LENGTH_LONG).show();
                }
            });

            // The entry shows only for posts with an image or text, matching what the share flow
            // can attach.
            if(hasImage || hasText) {
                shareContainer.setVisibility(View.VISIBLE);
            }
            else {
                shareContainer.setVisibility(View.GONE);
            }

            // Replays a tap on the row's share button, so the menu follows the same share flow,
            // local record and count request.
            shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostViewHolder.this.shareContainer.callOnClick();
                }
            });

            // Author and session names are compared without case.
            if(postData.getAuthor().getUsername().equalsIgnoreCase(UserSession.getInstance().getUsername())) {
                followUser.setVisibility(View.GONE);
                followUser.setOnClickListener(null);

                deleteContainer.setVisibility(View.VISIBLE);
                deleteContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm before deleting the post
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppContext.getActivity(), 2);
                        alertDialogBuilder.setTitle("Delete Post");
                        alertDialogBuilder.setMessage("Are you sure to delete this post?");
                        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Deletion runs in DeletePostService; the lists below change at
                                // once without waiting for it.
                                PostViewHolder.this.startDeleteService(postId);

                                dialog.cancel();

                                HomeActivity.popupWindow.dismiss();

                                // Lowers the device-side post offset so the own profile shows one
                                // post fewer, e.g. 12 from the server shows 11.
                                WallState.postsCountOffset--;

                                // postIds, entries and timestamps are parallel lists, so the
                                // same index is removed from all three to keep them aligned.
                                // OwnNewsFeedAdapter's lists below follow the same rule.
                                int index = FeedAdapter.postIds.indexOf(postId);
                                if (index >= 0) {
                                    FeedAdapter.postIds.remove(index);
                                    FeedAdapter.entries.remove(index);
                                    FeedAdapter.timestamps.remove(index);

                                    if(NewsFeedFragment.feedAdapter != null) {
                                        NewsFeedFragment.feedAdapter.notifyDataSetChanged();
                                    }
                                }

                                // Same removal from the own-profile feed, whose lists are parallel
                                // too; its view refreshes only when the profile fragment has an
                                // adapter.
                                index = OwnNewsFeedAdapter.postIds
                                        .indexOf(postId);

                                if (index >= 0) {
                                    OwnNewsFeedAdapter.postIds.remove(index);
                                    OwnNewsFeedAdapter.timestamps.remove(index);
                                    OwnNewsFeedAdapter.entries.remove(index);

                                    if(HomeActivity.profileFragment.adapter != null) {

                                        HomeActivity.profileFragment.adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });

                        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                });
            } else {
                followUser.setVisibility(View.VISIBLE);

                // The label shows WallLocalStore's follow state at the moment the menu opens.
                if(!WallLocalStore.getInstance().isFollowing(postData.getAuthor().getUsername())) {
                    followUserTextView.setText(AppContext.getActivity().getResources()
                            .getString(R.string.follow_user));
                }
                else {
                    followUserTextView.setText(AppContext.getActivity().getResources().
                            getString(R.string.unfollow_user));
                }

                followUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The popup is dismissed right after the task starts; the toggle and its
                        // screen updates finish later.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                toggleFollow();
                                return null;
                            }

                            protected JSONObject toggleFollow() {
                                JSONObject jsonObject = null;
                                try {
                                    JSONObject requestObject = new JSONObject();

                                    // Follow state is read again on the background thread, so the
                                    // action taken is the reverse of what WallLocalStore holds at
                                    // that moment.
                                    boolean isFollowing = WallLocalStore.getInstance().isFollowing(postData.getAuthor().getUsername());
                                    if (!isFollowing) {

                                        // The following offset moves only when addFollowing
                                        // returns true, and below only when removeFollowing does.
                                        if(WallLocalStore.getInstance().addFollowing(postData.getAuthor().getUsername())) {
                                            WallState.followingCountOffset++;
                                        }

                                        // followCount changes only while the profile shown last is
                                        // the author's. onPostExecute then writes the new value
                                        // into its followers text.
                                        if(showsAuthorProfile()) {
                                            // followersCount and followCount move together, e.g.
                                            // 40 followers becomes 41; unfollow below takes it
                                            // back to 40.
                                            ProfileFragment.instance.followCount = ++ProfileFragment.instance.profile.followersCount;
                                        }
                                        requestObject.put("ACTION", ApiActions.FOLLOW_ACTION);
                                    }
                                    else {

                                        if(WallLocalStore.getInstance().removeFollowing(postData.getAuthor().getUsername())) {
                                            WallState.followingCountOffset--;
                                        }

                                        if(showsAuthorProfile()) {
                                            ProfileFragment.instance.followCount = --ProfileFragment.instance.profile.followersCount;
                                        }
                                        requestObject.put("ACTION", ApiActions.UNFOLLOW_ACTION);
                                    }
                                    requestObject.put("FOLLOW_TYPE", ApiActions.USER_KEY);
                                    requestObject.put("ID", postData.getAuthor().getUsername());

                                    String reqString = RequestEncoder.encode(requestObject);
                                    boolean isSuccess = false;
                                    // Retries the request at once after each failure; after 100
                                    // failed attempts the loop ends and null is returned.
                                    int numAttempts = 0;
                                    while (!isSuccess) {

                                        try {
                                            jsonObject = JsonDownloader.fetchJson(ServerConfig.getFollowActionUrl()
                                                    + reqString);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            numAttempts++;

                                            if (numAttempts < 100) {
                                                continue;
                                            }
                                        }
                                        isSuccess = true;
                                    }

                                } catch (Exception e1) {
                                    try {
                                        jsonObject.put("STATUS", false);
                                    } catch (Exception e) {

                                    }
                                    e1.printStackTrace();
                                }
                                return jsonObject;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);

                                // Runs on the main thread: recolors the profile's follow icon
                                // after the store's new state and writes followCount into the
                                // shared followers text, each only when the profile shown last is
                                // the author's.
                                if (showsAuthorProfile() && ProfileFragment.instance.followIcon != null) {
                                    if(WallLocalStore.getInstance().isFollowing(postData.getAuthor().getUsername())) {
                                        ProfileFragment.instance.followIcon.setColorFilter(AppContext.getActivity().getResources()
                                                .getColor(R.color.dot_light_screen4), PorterDuff.Mode.SRC_IN);
                                    }
                                    else {
                                        ProfileFragment.instance.followIcon.setColorFilter(AppContext.getActivity().getResources()
                                                .getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                                    }
                                }
                                if (showsAuthorProfile()) {
                                    profileFollowersCountText.setText(NumberFormatter.format(ProfileFragment.instance.followCount));
                                }
                            }

                        }

                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        HomeActivity.popupWindow.dismiss();

                    }
                });

                deleteContainer.setVisibility(View.GONE);
                deleteContainer.setOnClickListener(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a profile picture full-window without caching; the viewer's own profile also gets
     * gallery and camera options for a new picture.
     */
    private void showProfilePicPopup(View view, String url) {
        try {

            LayoutInflater layoutInflater = (LayoutInflater) AppContext.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View popUpView = layoutInflater.inflate(R.layout.axbits_profile_image_view, null);

            ImageView previewImage = (ImageView) popUpView
                    .findViewById(R.id.preview_image);

            previewImage.setImageBitmap(null);

            View changeProfilePicContainer = (View) popUpView
                    .findViewById(R.id.change_profile_pic_container);

            View cameraView = popUpView
                    .findViewById(R.id.camera);

            View galleryView = popUpView
                    .findViewById(R.id.gallery);

            DrawableTypeRequest<Uri> request = Glide.with(AppContext
                    .getActivity())
                    .load(Uri.parse(url));

            request.skipMemoryCache(true);
            request.diskCacheStrategy(DiskCacheStrategy.NONE);
            request.into(previewImage);

            Rect displayFrame = new Rect();
            AppContext.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

            HomeActivity.popupWindow = new PopupWindow(popUpView, displayFrame.width(), displayFrame.height(), true);
            HomeActivity.popupWindow
                    .showAtLocation(view, Gravity.CENTER, 0,0);
            popUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HomeActivity.popupWindow.dismiss();
                }
            });

            // Compares the session user with the header's user, case-insensitive.
            if(UserSession.getInstance().getUsername().equalsIgnoreCase(user.getUsername())) {

                changeProfilePicContainer.setVisibility(View.VISIBLE);
                galleryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(AppContext.getActivity(), Gallery.class);
                        // Set the title
                        intent.putExtra("title", "Select Profile Picture");
                        intent.putExtra("mode", 2);
                        intent.putExtra("maxSelection", 1);
                        // Request code 998 here and 999 for the camera are the codes the result
                        // arrives with in the activity.
                        AppContext.getActivity().startActivityForResult(intent, 998);

                        HomeActivity.popupWindow.dismiss();
                    }
                });

                cameraView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // The authority must match the FileProvider declared for
                        // <package>.fileprovider. The URI is kept in WallState because the camera
                        // writes the photo there and the result only arrives later in the
                        // activity.
                        WallState.cameraImageUri = FileProvider.getUriForFile(AppContext.getActivity().getApplicationContext(),
                                AppContext.getActivity().getPackageName() + ".fileprovider", createImageFile());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, WallState.cameraImageUri);
                        AppContext.getActivity().startActivityForResult(intent, 999);

                        HomeActivity.popupWindow.dismiss();
                    }

                    // Names a file IMG_<yyyyMMdd_HHmmss>.jpg in the app's external pictures
                    // folder, creating the folder if needed, and returns null when it can't be
                    // made. Two captures within one second get the same name.
                    private File createImageFile() {
                        // Create an image file name
                        File mediaStorageDir = new File(AppContext.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());

                        if(!mediaStorageDir.exists()) {
                            if(mediaStorageDir.mkdirs()) {
                            } else {
                                return null;
                            }
                        }

                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                        File mediaFile = new File(mediaStorageDir + File.separator + "IMG_"
                                + timeStamp + ".jpg");

                        return mediaFile;
                    }
                });
            }
            else {
                changeProfilePicContainer.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a report form; a report sends the checked category's position and text, and the popup
     * closes at once.
     */
    private void showReportForm(View view) {
        try {

            LayoutInflater layoutInflater = (LayoutInflater) AppContext.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View popUpView = layoutInflater.inflate(R.layout.axbits_report_form, null);

            View reportButton = popUpView
                    .findViewById(R.id.report_button);

            EditText reportText = (EditText) popUpView
                    .findViewById(R.id.report_text);

            final RadioGroup categoryRadioGroup = (RadioGroup) popUpView
                    .findViewById(R.id.report_catagory_group);

            Rect displayFrame = new Rect();
            AppContext.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

            HomeActivity.popupWindow = new PopupWindow(popUpView, displayFrame.width(), displayFrame.height(), true);
            HomeActivity.popupWindow
                    .showAtLocation(view, Gravity.CENTER, 0,0);
            popUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HomeActivity.popupWindow.dismiss();
                }
            });


            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int selectedId = categoryRadioGroup.getCheckedRadioButtonId();
                    RadioButton reportType = (RadioButton) categoryRadioGroup.findViewById(selectedId);
                    // With no button checked the lookup finds no view, so the form stays open with
                    // a prompt.
                    if (reportType == null) {
                        Toast.makeText(AppContext.getActivity(), "Please choose a category", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // REPORT_TYPE is the checked button's position among the group's children,
                    // e.g. 2 for the third child.
                    final int indexOfChild = categoryRadioGroup.indexOfChild(reportType);

                    String text = reportText.getText().toString();
                    text = new StringBuilder(text).reverse().toString().trim();
                    text = new StringBuilder(text).reverse().toString().trim();
                    // The text sent is the category label, a colon and the trimmed note, e.g.
                    // "Spam: repeated post".
                    final String reportText = reportType.getText().toString() + ": " + text;

                    new AsyncTask<Void, MediaStore.Video, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("REPORT_TYPE", indexOfChild);
                                jsonObject.put("POST_ID", postId);
                                jsonObject.put("TEXT", reportText);
                                String reqString = RequestEncoder.encode(jsonObject);
                                @SuppressWarnings("unused")
                                JSONObject resultObject = JsonDownloader.fetchJson(ServerConfig.getReportUrl() + reqString);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // Success is shown without waiting for the server; a failed request is only
                    // logged.
                    Toast.makeText(AppContext.getActivity(),"Reported successfully!!",Toast.LENGTH_LONG).show();

                    HomeActivity.popupWindow.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the status text in a full-window popup with the author's name, relative time and
     * avatar. The status view it opens from is hidden when the text is missing or empty.
     */
    private void showTextPreview(View view) {
        try {

            LayoutInflater layoutInflater = (LayoutInflater) AppContext.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View popUpView = layoutInflater.inflate(R.layout.axbits_pop_up_view_text, null);


            TextView previewText = (TextView) popUpView
                    .findViewById(R.id.preview_text);

            String statusMsg = postData.getStatus().getText().replaceAll("\n",
                    System.getProperty("line.separator"));

            previewText
                    .setText(Html
                            .fromHtml(statusMsg));
            TextView previewProfileName = (TextView) popUpView.findViewById(R.id.news_feed_full_name);
            previewProfileName.setText(Html.fromHtml(postData.getAuthor().getFullName()));
            TextView previewProfileTime = (TextView) popUpView.findViewById(R.id.timestamp);
            previewProfileTime.setText(Html.fromHtml(RelativeTime.formatRelativeTimeFromString(postData.getTimestamp())));

            final ImageView previewProfileImage = (ImageView) popUpView.findViewById(R.id.profilePic);
            // Picasso shows the loading drawable until the avatar arrives and the launcher icon on
            // error; without a URL the launcher icon is set directly.
            if (postData.getAuthor().getProfileUrl() != null) {
                Picasso.with(AppContext.getActivity()).load(postData.getAuthor().getProfileUrl())
                        .placeholder(R.drawable.loading).error(R.drawable.launcher)
                        .into(previewProfileImage, new Callback() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });

            } else {
                previewProfileImage
                        .setImageResource(R.drawable.launcher);
            }

            Rect displayFrame = new Rect();
            AppContext.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

            HomeActivity.popupWindow = new PopupWindow(popUpView, displayFrame.width(), displayFrame.height(), true);
            HomeActivity.popupWindow
                    .showAtLocation(view, Gravity.CENTER, 0,0);
            popUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.popupWindow.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Midpoint of the first two pointers; the event must hold at least two.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);

    }

    /**
     * Distance between the first two pointers, cut to whole pixels: pointers 3 apart in x and 4 in
     * y give 5.
     */
    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees of the vector from the second pointer to the first, from atan2, so between
     * -180 and 180; dx 1 and dy 1 give 45.
     */
    private float computeRotationAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * A touch state machine over touchMode: one finger drags, a second finger more than 10 pixels
     * away starts zoom, and lifting any finger resets the mode to none.
     */
    private void handleTouchTransform(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the reference for every drag move until the next down.
                startPoint.set(event.getX(), event.getY());
                touchFinished = false;
                touchMode = 1;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = computeSpacing(event);
                // Fingers 10 pixels apart or closer don't start zoom, but the angle and
                // coordinates are still taken.
                if (startSpan > 10f) {
                    computeMidpoint(midPoint, event);
                    touchMode = 2;
                }

                // Stored coordinates mark that rotation may apply; a first-finger down or any
                // finger up clears them.
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startAngle = computeRotationAngle(event);
                break;
            case MotionEvent.ACTION_UP:

                if (touchMode == 1) {
                    event.getX();
                    event.getY();
                }

                // There is no break: finger up falls into the outside and pointer-up cases, and
                // outside falls into pointer-up, so all three end with mode none and no stored
                // coordinates.
                touchFinished = true;
                touchMode = 0;
                pointerCoords = null;
            case MotionEvent.ACTION_OUTSIDE:
                touchFinished = true;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:

                // Moves after a finger up or an outside touch are ignored until a new down.
                if(touchFinished) {
                    break;
                }

                // Drag adds the finger's offset from the down point to the current translation on
                // every move event.
                if (touchMode == 1) {
                    float tx = (event.getX() - startPoint.x);
                    view.setTranslationX(view.getTranslationX() + tx);
                    float ty = (event.getY() - startPoint.y);
                    view.setTranslationY(view.getTranslationY() + ty);
                }

                // Zoom needs exactly two pointers; the span ratio multiplies the current scale,
                // e.g. start 100 px, now 120 px, scale 1.0 gives 1.2, the same for x and y.
                if (touchMode == 2 && event.getPointerCount() == 2) {
                    float endSpan = computeSpacing(event);

                    if (endSpan > 10f) {
                        float scale_x = endSpan / startSpan * view.getScaleX();
                        view.setScaleX(scale_x);
                        view.setScaleY(scale_x);
                    }

                    // Rotation adds the angle change since the second finger landed to the current
                    // rotation.
                    if (pointerCoords != null) {
                        currentAngle = computeRotationAngle(event);
                        view.setRotation(view.getRotation() + (currentAngle - startAngle));
                    }
                }

                break;
        }
    }

    // download the image or video
    private void startDownload(final View view) {

        try
        {
            // Names the target IMG_ or VID_ plus a yyyyMMdd_HHmmss stamp, with .jpg or .mp4 after
            // the media type.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss");
            final String timeStamp = dateFormat.format(new Date());
            String fileName = null;

            if (postData.getMedia().isImage()) {
                fileName = "IMG_" + timeStamp + ".jpg";
            } else {
                fileName = "VID_" + timeStamp + ".mp4";
            }

            final String finalFileName = fileName;

            // A local copy goes to a folder named after the app inside the public Downloads
            // folder.
            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + AppContext.getActivity().getResources().getString(R.string.app_name);

            final File targetLocation = new File(dirPath,fileName);


                LayoutInflater layoutInflater = (LayoutInflater) AppContext.getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                final View popUpView = layoutInflater.inflate(R.layout.axbits_downloading_view, null);
                final AnimatedLoadingView circularProgressBar = (AnimatedLoadingView) popUpView
                        .findViewById(R.id.circle_loading_view);

                final View downloadContainer = popUpView.findViewById(R.id.container_download);
                downloadContainer.setVisibility(View.GONE);
                View openFolderButton = popUpView.findViewById(R.id.open_button);
                View closeButton = popUpView.findViewById(R.id.close_button);

                circularProgressBar.attachPercentView();

                // The open and close buttons appear only when the finishing animation ends, which
                // onProgressUpdate starts at 100 percent.
                circularProgressBar.setAnimationListener(new LoadingAnimationListener() {
                    @Override
                    public void onAnimationFinished(boolean isCanceled) {
                        downloadContainer.setVisibility(View.VISIBLE);
                    }
                });

                Rect displayFrame = new Rect();
                AppContext.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
                HomeActivity.popupWindow = new PopupWindow(popUpView, displayFrame.width(), displayFrame.height(), true);

                // The progress popup is shown only for a local source; an http source is handed to
                // DownloadManager instead.
                if (!postData.getMedia().getThumbUrl().startsWith("http")) {
                    HomeActivity.popupWindow.showAtLocation(view, Gravity.CENTER, 0,0);
                }

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.popupWindow.dismiss();
                    }
                });

                // Opens the copied file through the FileProvider with read permission, typed as
                // image or video after the media type.
                openFolderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);

                        Uri photoURI = FileProvider.getUriForFile(AppContext.getActivity(),
                                AppContext.getActivity().getApplicationContext().getPackageName() + ".fileprovider", targetLocation);
                        if (postData.getMedia().isImage()) {
                                intent.setDataAndType(photoURI, "image/*");
                            } else {
                                intent.setDataAndType(photoURI, "video/*");
                            }
                        // Grant temporary read permission to the content URI
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            AppContext.getActivity().startActivity(intent);

                        HomeActivity.popupWindow.dismiss();
                    }
                });

                new AsyncTask<Void, Integer, Void>() {
                    Long downloadId = null;

                    @Override
                    protected Void doInBackground(Void... params) {

                        // creating folder in external storage if it not
                        // exists
                        File folder = new File(dirPath);

                        // mkdir makes only the last folder; the public Downloads folder above it
                        // must exist.
                        if (!folder.exists()) {
                            folder.mkdir();
                        }

                        try {
                            String srcUrl = postData.getMedia().getThumbUrl()
                                    .replace("file://", "");

                            if (!srcUrl.startsWith("http")) {
                                long length = 0;
                                int count;
                                InputStream input = new FileInputStream(
                                        srcUrl);

                                // available() gives the length used for the percentage; a
                                // 16384-byte file read 4096 bytes at a time reports 25, 50, 75 and
                                // 100.
                                length = input.available();

                                // output stream
                                try {
                                    OutputStream output = new FileOutputStream(
                                            targetLocation);

                                    try {
                                        byte data[] = new byte[4096];

                                        long total = 0;

                                        try {
                                            while ((count = input.read(data)) != -1) {
                                                // writing data to file
                                                output.write(data, 0, count);
                                                total += count;
                                                // publishing the progress....
                                                // After this onProgressUpdate
                                                // will be called
                                                publishProgress((int) (total * 100 / length));
                                            }

                                        } catch (Exception e1) {
                                        }

                                        // flushing output
                                        output.flush();

                                        // From KitKat the new file alone is announced to the media
                                        // scanner; older versions get a media-mounted broadcast
                                        // for the whole external storage.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            Uri contentUri = Uri.fromFile(targetLocation);
                                            mediaScanIntent.setData(contentUri);
                                            AppContext.getActivity().sendBroadcast(mediaScanIntent);
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                                    Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                                            AppContext.getActivity().sendBroadcast(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        output.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // closing streams
                                    input.close();
                                }

                            } else if (srcUrl.startsWith("http")) {

                                // Remote media is queued with DownloadManager over Wi-Fi or mobile
                                // but not roaming, and saved under the file name directly in the
                                // public Downloads folder, not in the app subfolder used for local
                                // copies.
                                DownloadManager downloadManager = (DownloadManager)AppContext.getActivity()
                                        .getSystemService(Context.DOWNLOAD_SERVICE);
                                Uri Download_Uri = Uri.parse(srcUrl);
                                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                                //Restrict the types of networks over which this download may proceed.
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                //Set whether this download may proceed over a roaming connection.
                                request.setAllowedOverRoaming(false);
                                //Set the title of this download, to be displayed in notifications (if enabled).
                                request.setTitle(finalFileName);
                                //Set a description of this download, to be displayed in notifications (if enabled)
                                request.setDescription("Downloading " + finalFileName);
                                //Set whether this download should be displayed in the system's Downloads UI
                                request.setVisibleInDownloadsUi(true);
                                //Save the downloaded file in the public Downloads directory
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, finalFileName);

                                // A non-null id marks a queued remote download for onPostExecute.
                                downloadId = downloadManager.enqueue(request);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... percent) {
                        super.onProgressUpdate(percent);

                        // 100 percent starts the finishing animation; 1 to 99 shows the number in
                        // white; 0 turns the number red.
                        if (percent[0] >= 100) {
                            circularProgressBar.startAnimation();
                        } else if (percent[0] > 0) {
                            circularProgressBar.setPercentColor(Color.WHITE);
                            circularProgressBar.setPercent(percent[0]);
                        } else {
                            circularProgressBar.setPercentColor(Color.RED);
                        }
                    }

                    // Runs after either source: the download is recorded on this device, the label
                    // and icon update, and the count goes to the server in the background.
                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        WallLocalStore.getInstance().addDownload(postId);

                        downloadsCountText.setText(getDownloadsLabel(postId));

                        downloadsIcon.getDrawable().setColorFilter(AppContext.getActivity().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("POST_ID", postId);
                                    jsonObject.put("ACTION", "DOWNLOADS");
                                    String reqString = RequestEncoder.encode(jsonObject);
                                    @SuppressWarnings("unused")
                                    JSONObject resultObject = JsonDownloader.fetchJson(
                                            ServerConfig.getIncreaseCountUrl()
                                                    + reqString);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                        }

                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        // Only a queued remote download shows the toast and closes the popup; a
                        // local copy leaves it for the open and close buttons.
                        if(downloadId != null) {
                            Toast.makeText(AppContext.getActivity(),
                                    "Downloading file " + finalFileName,
                                    Toast.LENGTH_LONG).show();
                            HomeActivity.popupWindow.dismiss();
                        }
                    }


                }

                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletion is handed to DeletePostService with the id under POST_ID.
     */
    private void startDeleteService(String postId) {
        Intent intent = new Intent(AppContext.getActivity(), DeletePostService.class);
        intent.putExtra("POST_ID", postId);
        AppContext.getActivity().startService(intent);
    }

    public void disableProfileClick() {
        // Takes effect at the next bindPostData.
        profileClickEnabled = false;
    }

    public void enableProfileClick() {
        profileClickEnabled = true;
    }

    /** True when the profile opened last, and its followers text, are this post's author's. */
    private boolean showsAuthorProfile() {
        // Reads postData, so it must be set.
        return ProfileFragment.instance != null && ProfileFragment.instance.profile != null && profileFollowersCountText != null
                && postData.getAuthor().getUsername().equalsIgnoreCase(ProfileFragment.instance.profile.getUsername());
    }

    /**
     * Looks up every view from a row layout and must run before any bind method.
     */
    public void bindViews(View v) {
        // The profile followers-count view is not looked up here; bindProfile finds it in the
        // profile header.
        feedImageContainer = (View) v
                .findViewById(R.id.feed_image_container);
        playButton = (View) v
                .findViewById(R.id.feed_image_view_play_button);
        profileInfoContainer = (View) v
                .findViewById(R.id.profile_info_container);
        profileNameText = (TextView) v.findViewById(R.id.profile_full_name);
        profileLocationText = (TextView) v.findViewById(R.id.profile_location);
        profilePicView = (CircularImageView) v.findViewById(R.id.profile_pic);
        profilePostsCountText = (TextView) v
                .findViewById(R.id.profile_posts_count);
        followingContainer = v.findViewById(R.id.following_count_container);
        followersContainer = v.findViewById(R.id.followers_count_container);
        profileFollowingCountText = (TextView) v
                .findViewById(R.id.profile_following_count);
        feedItemContainer = (View) v
                .findViewById(R.id.feed_item_container);
        shimmerContainer = (ShimmerFrameLayout) v
                .findViewById(R.id.shimmer_view_container);
        fullNameText = (TextView) v.findViewById(R.id.news_feed_full_name);
        profileImage = (ImageView) v.findViewById(R.id.profilePic);
        statusText = (TextView) v.findViewById(R.id.txtStatusMsg);
        feedImage = (ImageView) v.findViewById(R.id.feedImage1);
        timestampText = (TextView) v.findViewById(R.id.timestamp);
        likesCountText = (TextView) v.findViewById(R.id.likes_count);
        downloadsCountText = (TextView) v.findViewById(R.id.downloads_count);
        sharesCountText = (TextView) v.findViewById(R.id.shares_count);
        commentsCountText = (TextView) v.findViewById(R.id.comments_count);
        likesContainer = v.findViewById(R.id.likes_container);
        downloadsContainer = v.findViewById(R.id.downloads_container);
        shareContainer = v.findViewById(R.id.share_container);
        likesIcon = (ImageView) v.findViewById(R.id.likes_icon);
        downloadsIcon = (ImageView) v.findViewById(R.id.downloads_icon);
        sharesIcon = (ImageView) v.findViewById(R.id.shares_icon);
        postOptionsContainer = v.findViewById(R.id.post_options);
        commentsIcon = (ImageView) v.findViewById(R.id.comments_icon);

        profileContainer = (View) v
                .findViewById(R.id.news_feed_item_profile_container);
    }

    /**
     * Opens a full-window comments screen: a fresh shared adapter, a background fetch of the
     * post's comments, and a submit button wired to CommentSubmitListener.
     */
    private void showComments(final View view) {
        try {

            LayoutInflater layoutInflater = (LayoutInflater) AppContext.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View popUpView = layoutInflater.inflate(R.layout.axbits_comments_activity, null);

            View backButton = (View) popUpView
                    .findViewById(R.id.back_button);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.popupWindow.dismiss();
                }
            });

            ListView listView = (ListView) popUpView.findViewById(R.id.comments_list);

            // Replacing the static adapter makes comments posted by CommentPostTask go to this
            // window.
            commentsAdapter = new CommentListAdapter(new ArrayList<Comment>());
            listView.setAdapter(commentsAdapter);

            new AsyncTask<Void,Void,Void>() {
                JSONObject result;
                @Override
                protected Void doInBackground(Void... voids) {
                    result = fetchComments(postData.getPostId());
                    Log.e("RESULT", "VALUE " + result);
                    return null;
                }

                protected JSONObject fetchComments(String parent) {
                    JSONObject jsonObject = null;
                    try {
                        JSONArray locationArray = new JSONArray();
                        locationArray.put(IpLocation.getInstance().getLocationString());

                        // Same request shape as posting a comment but with GET_LIST and no text; a
                        // failed fetch leaves the result null and the list empty.
                        JSONObject requestObject = new JSONObject();
                        requestObject.put("PARENT_ID", parent);
                        requestObject.put("LOCATION", locationArray);
                        requestObject.put("ACTION", "GET_LIST");

                        String reqString = RequestEncoder.encode(requestObject);
                        try {
                            jsonObject = JsonDownloader.fetchJson(
                                    ServerConfig.getCommentsServiceUrl() + reqString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e1) {
                        try {
                            jsonObject.put("STATUS", false);
                        } catch (Exception e) {

                        }
                        e1.printStackTrace();
                    }

                    return jsonObject;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Comments arrive inside RESULT as objects keyed "0" to COUNT-1, e.g. COUNT 3
                    // reads keys "0", "1" and "2"; a bad entry is skipped on its own.
                    if(result != null && result.has(ResponseKeys.RESULT)) {
                        try {
                            result = result.getJSONObject(ResponseKeys.RESULT);
                            int ct = result.getInt("COUNT");
                            ArrayList<Comment> commentList = new ArrayList<>();

                            for (int i = 0; i < ct; i++) {
                                try {
                                    Comment comment = new Comment(result.getJSONObject(String.valueOf(i)));
                                    commentsAdapter.addComment(comment);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



            View reviewSubmitButton = popUpView.findViewById(R.id.review_submit_button);
            EditText reviewEditText = (EditText) popUpView.findViewById(R.id.review_comments);

            // The submit listener holds this holder, whose postData supplies the parent post id.
            reviewSubmitButton.setOnClickListener(new CommentSubmitListener(this,
                    reviewEditText, reviewSubmitButton));
            Rect displayFrame = new Rect();
            AppContext.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

            // The adapter is attached before the window opens, so comments that arrive early still
            // show.
            HomeActivity.popupWindow = new PopupWindow(popUpView, displayFrame.width(), displayFrame.height(), true);
            HomeActivity.popupWindow
                    .showAtLocation(view, Gravity.CENTER, 0,0);

            popUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HomeActivity.popupWindow.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
