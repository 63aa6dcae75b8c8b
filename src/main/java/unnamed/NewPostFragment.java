/*
 * Composes a new post from typed text plus at most one media attachment, which is picked from a
 * gallery or taken from pending share data in WallState. Picked media is first turned into a local
 * file path and shown as a preview inside a square progress bar. It then goes through a chain of
 * services: GetNewAttachmentID, then UploadFileService, and on submit NewPostService. All three
 * services answer through the one resultReceiver, so onSuccess tells the replies apart by the JSON
 * keys they carry. The screen reads and resets static WallState fields (uploadState, preparing,
 * paused and the shared* fields), and submit is refused while uploadState is nonzero.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.halcyon.squareprogressbar.SquareProgressBar;

import com.bumptech.glide.Glide;
import com.erikagtierrez.multiple_media_picker.Gallery;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iridiumgames.animaze.R;
import com.evrozo.app.axbits.intentservices.GetNewAttachmentID;
import com.evrozo.app.axbits.intentservices.NewPostService;
import com.evrozo.app.axbits.intentservices.ReadMasterManifestService;
import com.evrozo.app.axbits.intentservices.UploadFileService;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPostFragment extends Fragment implements View.OnClickListener, CallbackResultReceiver.ResultCallback<String> {

    /**
     * Set in onCreateView to the fragment that last inflated its view, so static code can reach
     * the live screen.
     */
    public static NewPostFragment instance;
    public static NewPostFragment fallbackInstance = new NewPostFragment();
    public View backButton;
    public View attachButton;
    public View previewHolder;
    public View actionGroup;

    public View retryButton;
    public View cancelButton;
    public View successButton;

    public View submitButton1;
    public View submitButton2;

    public EditText editText;
    public ImageView profileImg;
    public TextView fullName;
    public TextView userName;

    public SquareProgressBar progressBar;

    /**
     * The Handler is bound to the main looper, so onSuccess and onError run on the UI thread and
     * may touch views directly. Every service start registers this fragment again as the callback.
     */
    public CallbackResultReceiver<String> resultReceiver = new CallbackResultReceiver<String>(new Handler(AppContext.getInstance()
            .getMainLooper()));
    /**
     * Filled from the reply that carries FILE_PATH. While it is null and the text is blank, submit
     * does nothing.
     */
    public String attachmentId;
    /**
     * The local path last given to fetchAttachmentId. Cancel leaves it in place so that retry can
     * start again from the same file.
     */
    public String filePath;
    public View rootView;
    public AdView adView;


    /**
     * Needs findViews to have run first, because it wires listeners on those fields. The success
     * button gets no listener here. The header shows the user name prefixed with "@", plus the
     * full name.
     */
    public final void setupHeader() {
        backButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        submitButton1.setOnClickListener(this);
        submitButton2.setOnClickListener(this);



        userName.setText("@"+UserSession.current().getUserName());
        fullName.setText(UserSession.current().getFullName());

        // Fetch the profile picture into a local file off the main thread, then show it.
        new AsyncTask<Void,Void,Void>() {
            public String FILE_NAME_PREVIEW="";
            @Override
            public Void doInBackground(Void... voids) {
                try {
                    FILE_NAME_PREVIEW = JsonDownloader.downloadToFile(UserSession.current().getProfileUrl(), UserSession.current().getUserName(), UserSession.current().getId(), ".jpg");

                }catch(Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void s) {
                super.onPostExecute(s);
                
                // onPostExecute runs on the UI thread, so the profile image view can be set here.
                // The view is reached through getProfileImage on the enclosing fragment.
                WallState.imageLoader.displayImage("file://" + FILE_NAME_PREVIEW, getProfileImage(NewPostFragment.this));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Called after a post succeeds. It drops keep-screen-on, marks the wall as paused and empties
     * the text. The cancel click clears the attachment state.
     */
    public final void resetState(){
        AppContext.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WallState.paused = true;
        // callOnClick runs the cancel branch of onClick, which resets uploadState and preparing,
        // hides the preview and shows the action group again.
        cancelButton.callOnClick();
        editText.setText("");
        attachmentId = null;
    }

    /**
     * Must run after rootView is inflated, since every later method reads these view fields.
     */
    public final void findViews() {
        backButton = rootView.findViewById(R.id.new_post_back_button);
        actionGroup = rootView.findViewById(R.id.action_group);
        previewHolder = rootView.findViewById(R.id.new_post_preview_holder);

        progressBar = (SquareProgressBar)rootView.findViewById(R.id.new_post_image_preview);

        attachButton = rootView.findViewById(R.id.action_post_image_video);
        cancelButton = rootView.findViewById(R.id.new_post_cancel_button);
        retryButton  = rootView.findViewById(R.id.new_post_retry_button);
        successButton = rootView.findViewById(R.id.new_post_success_button);

        submitButton1 = rootView.findViewById(R.id.new_post_submit1);
        submitButton2 = rootView.findViewById(R.id.new_post_submit2);

        editText = (EditText) rootView.findViewById(R.id.new_post_edit_text);
        progressBar.setImageBitmap(null);

        profileImg = (ImageView) rootView.findViewById(R.id.profilePic);
        fullName = (TextView) rootView.findViewById(R.id.full_name);
        userName = (TextView) rootView.findViewById(R.id.profile_user_name);
    }

    /**
     * Setting uploadState to 1 blocks submit from this point. It returns to 0 only when a progress
     * reply goes above 100 percent or cancel is pressed. The service's FILE_PATH reply reaches
     * onSuccess, which chains on to uploadFile.
     */
    public final void fetchAttachmentId(String path) {
        WallState.uploadState = 1;
        resultReceiver.setCallback(this);
        filePath = path;
        Intent intent = new Intent(AppContext.getInstance(), GetNewAttachmentID.class);
        intent.putExtra("filePath", path);
        intent.putExtra("resultReceiver", resultReceiver);

        // The attachment is registered under its local path first. onSuccess registers it again
        // under the attachment id once that id arrives.
        WallState.setActiveAttachment(path);

        AppContext.getInstance().startService(intent);
    }

    /**
     * Reads the MediaStore DATA column from the first row for the uri. Any exception reaches the
     * caller, including a query that returns no cursor or an empty result. prepareMedia catches
     * these and falls back. The cursor is closed in every case.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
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

    public static String extensionFor(String url,boolean image){
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if(extension == null || extension.trim().length() <=0){

            if(image){
                extension="png";
            }else {
                extension="mp4";
            }
        }

        return "."+extension;
    }


    public void prepareMedia(String path, String caption,boolean photo) {
        attachButton.setVisibility(View.GONE);
        // While preparing is true, onResume leaves the shared state alone. The cancel branch sets
        // it back to false.
        WallState.preparing = true;

        // Copy file:// media into the external cache directory.
        if (path.startsWith("file://")) {
            String fileName = System.currentTimeMillis() + extensionFor(path,photo);
            try (InputStream is = AppContext.getInstance().getContentResolver().openInputStream(Uri.parse(path))) {
                File outFile = new File(AppContext.getInstance().getExternalCacheDir(), fileName);
                path = outFile.getAbsolutePath();
                try (OutputStream outputStream = new FileOutputStream(outFile)) {
                    // Copies in 4096-byte chunks until read returns -1, writing only the len bytes
                    // actually read.
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uri to display in the preview; null means the local file path is shown instead.
        String actualPath = null;

        if (path.startsWith("content:")) {
            // The name is built before the try, so the fallback copy in the catch can use it.
            String fileName = System.currentTimeMillis() + extensionFor(path, photo);
            try {
                String realPath = getRealPathFromUri(AppContext.getInstance(), Uri.parse(path));
                if (realPath == null) {
                    // A null DATA value is treated like a failed lookup and sends control to the
                    // copy below.
                    throw new Exception(" NOT FOUND");
                }
                path = realPath;
            } catch (Exception ex) {
                // No direct file path for this content uri, so copy its data into the cache.
                try (InputStream is = AppContext.getInstance().getContentResolver().openInputStream(Uri.parse(path))) {
                    File outFile = new File(AppContext.getInstance().getExternalCacheDir(), fileName);
                    path = outFile.getAbsolutePath();
                    try (OutputStream outputStream = new FileOutputStream(outFile)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }
                        outputStream.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (path.startsWith("file:")) {
            try {
                String realPath = getRealPathFromUri(AppContext.getInstance(), Uri.parse(path));
                if (realPath == null) {
                    throw new Exception(" NOT FOUND");
                }
                path = realPath;
            } catch (Exception ex) {
                actualPath = path;
                if (path.startsWith("file:///")) {
                    path = path.substring(7);
                } else {
                    path = path.substring(5);
                }
            }
        }
        hideActionGroup();
        // The old bitmap is cleared so the previous preview does not show while Glide loads. The
        // bar stays indeterminate until the first percentage reply arrives.
        progressBar.getImageView().setImageBitmap(null);
        progressBar.setWidth(4);
        progressBar.setProgress(1);
        progressBar.setIndeterminate(true);
        progressBar.setRoundedCorners(true);
        progressBar.setHoloColor(R.color.dot_dark_screen1);
        progressBar.a(true);
        // A null caption keeps any text the user has already typed.
        if(caption!=null){
            editText.setText(caption);
        }
        hideSuccessButton();
        showCancelButton();


        // When the scheme was stripped, Glide gets the original file: uri. Otherwise it gets a
        // file uri built from the resolved local path.
        if(actualPath!=null){
            Glide.with(AppContext.getInstance())
                    .load(Uri.parse(actualPath))
                    .into(progressBar.getImageView());
        }else {
            Glide.with(AppContext.getInstance())
                    .load(Uri.fromFile(new File(path)))
                    .into(progressBar.getImageView());
        }

        progressBar.setImageScaleType(ImageView.ScaleType.FIT_XY);
        // The local path is sent to the service and also kept in filePath for retry.
        fetchAttachmentId(path);

        showPreview();

        WallState.sharedPath = null;
        WallState.sharedUri = null;
        WallState.sharedText = null;
    }

    public final void hideActionGroup() {
        actionGroup.setVisibility(View.GONE);
    }

    public final void hidePreview() {
        previewHolder.setVisibility(View.GONE);
    }

    public void hideSuccessButton() {
        successButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the gallery launch in onClick. Only the first returned path is
        // used, with photo false, so any fallback extension is ".mp4".
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> paths = data.getStringArrayListExtra("result");
            if (paths.size() > 0) {
                prepareMedia(paths.get(0), null,false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.action_post_image_video:
                // Without permissions this asks for them instead of opening the gallery, and the
                // user must tap again after granting. The gallery is opened for a single
                // selection.
                if (!PermissionHelper.isGranted()) {
                    checkPermissions();
                    return;
                }

                Intent i = new Intent(AppContext.getInstance(), Gallery.class);
                i.putExtra("title", "Select media");
                i.putExtra("mode", 2);
                i.putExtra("maxSelection", 1);
                startActivityForResult(i, 1);
                break;

            case R.id.new_post_back_button:
                HomeActivity.instance.onBackPressed();
                break;

            case R.id.new_post_cancel_button:
                // Restores the empty compose state. The attachment is dropped both under its id
                // and under its local path, because it may be registered under either one (see
                // fetchAttachmentId and onSuccess). Retry, resetState, onDestroy and onError all
                // reach this branch.
                attachButton.setVisibility(View.VISIBLE);
                WallState.uploadState = 0;
                WallState.preparing = false;
                WallState.clearAttachment(attachmentId);
                WallState.clearAttachment(filePath);
                WallState.clearAttachment(attachmentId);
                progressBar.setProgress(0);
                attachmentId = null;
                hidePreview();
                showActionGroup();
                break;

            case R.id.new_post_retry_button:
                // Starts the attachment again from its file, under a new attachment id.
                cancelButton.callOnClick();
                // filePath is normally an absolute local path, so none of prepareMedia's scheme
                // branches apply. The photo flag only matters for the fallback extension.
                prepareMedia(filePath, null, true);
                break;

            case R.id.new_post_submit1:
            case R.id.new_post_submit2:
                String post = editText.getText().toString();
                {
                    // Each reverse and trim pass trims one more end, so the net result is a plain
                    // trim: "  hi " becomes "hi".
                    post = new StringBuilder(post).reverse().toString().trim();
                    post = new StringBuilder(post).reverse().toString().trim();
                }
                // Blank text with no attachment is ignored.
                if (post.length() <= 0 && attachmentId == null) {
                    break;
                }

                // A nonzero state means an attachment id request or upload is still running.
                // Submit is ignored without any feedback until it finishes.
                if (WallState.uploadState != 0) {
                    break;
                }

                // Disabled to stop double submits. onResume enables both buttons again.
                submitButton1.setEnabled(false);
                submitButton2.setEnabled(false);

                submitPost(post, attachmentId);
                break;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!PermissionHelper.isGranted()) {
            checkPermissions();
        }
        rootView= inflater.inflate(R.layout.axbits_new_post_layout,container,false);
        instance = this;

        findViews();
        setupHeader();
        showActionGroup();
        emptyHook();


        setupAds();


        // Pending share state left in WallState. A path is treated as a photo, a uri as video, for
        // the fallback extension only.
        String path = WallState.sharedPath;
        String caption = WallState.sharedText;
        String uri = WallState.sharedUri;
        if (path != null) {
            prepareMedia(path, caption,true);
        } else if (uri != null) {
            prepareMedia(uri, caption,false);
        } else if (caption != null) {
            editText.setText(caption);
            WallState.sharedText = null;
        }
        // Cleared again in onPause, onDestroy and resetState.
        AppContext.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Runs the same steps as resetState before the fragment is torn down.
        AppContext.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WallState.paused = true;
        cancelButton.callOnClick();
        editText.setText("");
        attachmentId = null;

        super.onDestroy();
    }

    @Override
    public void onError(Exception e) {
        // Any service failure goes back to the empty compose state through cancel. Typed text is
        // kept.
        cancelButton.callOnClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppContext.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once everything is granted, it starts ReadMasterManifestService. Otherwise it asks for
        // the next missing permission, and this repeats after each result.
        if (PermissionHelper.isGranted()) {
            Intent intent = new Intent(AppContext.getInstance(), ReadMasterManifestService.class);
            AppContext.getInstance().startService(intent);
        } else {
            checkPermissions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        {
            // Closes any HomeActivity popup still showing over this screen.
            if (HomeActivity.popupWindow != null && HomeActivity.popupWindow.isShowing()) {
                HomeActivity.popupWindow.dismiss();
            }
        }
        submitButton1.setEnabled(true);
        submitButton2.setEnabled(true);

        AppContext.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set back to true by resetState and onDestroy.
        WallState.paused = false;

        HomeActivity.instance.hideTabs();



        // Skipped while an attachment is being prepared, so live media is not replaced.
        // onCreateView's prepareMedia call has already cleared the shared fields and set
        // preparing, so the first resume does not prepare the same media twice. The action group
        // comes back only when nothing is pending or after cancel.
        if (!WallState.preparing) {
            hideActionGroup();
            String path = WallState.sharedPath;
            String caption = WallState.sharedText;
            String uri = WallState.sharedUri;
            if (path != null) {
                prepareMedia(path, caption,true);
            } else if (uri != null) {
                prepareMedia(uri, caption,false);
            } else if (caption != null) {
                editText.setText(caption);
                WallState.sharedText = null;
            } else {
                showActionGroup();
            }

        }
    }


    /**
     * summary is already trimmed, and attachID is null for a text-only post. NewPostService
     * answers through onSuccess with a POST_ID reply.
     */
    public final void submitPost(String summary, String attachID) {

        resultReceiver.setCallback(this);
        Intent intent = new Intent(AppContext.getInstance(), NewPostService.class);
        intent.putExtra("SUMMARY", summary);
        intent.putExtra("ATTACHMENT_ID", attachID);
        intent.putExtra("RESULT_RECEIVER", resultReceiver);

        AppContext.getInstance().startService(intent);
    }

    @Override
    public void onSuccess(String input) {
        try {
            JSONObject json = new JSONObject(input);
            if (json.has("POST_ID")) {
                {
                    // Every non-alphanumeric character of the id becomes "_", so id "a-b.c"
                    // subscribes to topic "POST_a_b_c".
                    FirebaseMessaging.getInstance().subscribeToTopic("POST_" + json.getString("POST_ID").replaceAll("[^a-zA-Z0-9]", "_"));
                }

                // The new post goes to the head of the feed lists, and the post id also fills the
                // timestamp entry. The own-feed lists are updated only when they already hold
                // entries.
                FeedAdapter.postIds.addFirst(json.getString("POST_ID"));
                FeedAdapter.entries.addFirst(new FeedItem(json.getJSONObject("POSTS")));
                FeedAdapter.timestamps.addFirst(json.getString("POST_ID"));

                if (OwnNewsFeedAdapter.postIds.size() > 0) {
                    OwnNewsFeedAdapter.postIds.addFirst(json.getString("POST_ID"));
                    OwnNewsFeedAdapter.entries.addFirst(new FeedItem(json.getJSONObject("POSTS")));
                    OwnNewsFeedAdapter.timestamps.addFirst(json.getString("POST_ID"));
                }

                // After resetting the form, the back press leaves this screen.
                resetState();

                WallState.postsCountOffset++;

                HomeActivity.instance.onBackPressed();
            } else if (json.has("FILE_PATH")) {
                // uploadState stays 1, and the bar switches from indeterminate to determinate at
                // 0. The upload starts with the file and size taken from the reply.
                WallState.uploadState = 1;
                attachmentId = json.getString("ATTACHMENT_ID");
                String file = json.getString("FILE_PATH");
                String fileSize = json.getString("FILE_SIZE");
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);

                WallState.setActiveAttachment(attachmentId);

                uploadFile(attachmentId, file, fileSize);
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                if (json.has("TAG_PERCENTAGE")) {
                    String id = json.getString("ATTACHMENT_ID");
                    progressBar.setHoloColor(R.color.dot_dark_screen1);
                    double percent = json.getDouble("TAG_PERCENTAGE");
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(percent);
                    progressBar.setImageGrayscale(false);
                    // Only a value above 100 ends the upload: at that point uploadState returns to
                    // 0 so submit is allowed, and the attachment leaves WallState. A value of
                    // exactly 100 keeps submit blocked. attachmentId is kept so that it is posted.
                    if (percent > 100) {
                        WallState.uploadState = 0;
                        showSuccessButton();
                        json.getString("DOWNLOAD_URL");
                        WallState.clearAttachment(id);
                    }
                } else {
                    // Shown for replies without a percentage: a different colour, a grayscale
                    // image and an indeterminate bar.
                    progressBar.setHoloColor(R.color.bg_screen1);
                    progressBar.setImageGrayscale(true);
                    progressBar.setIndeterminate(true);

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests only the first missing permission, in the order storage, camera, audio, location.
     * The rest are asked for when onRequestPermissionsResult calls this again.
     */
    public final void checkPermissions() {
        if (PermissionHelper.needsStorage()) {
            PermissionHelper.requestStorage();
        } else if (PermissionHelper.needsCamera()) {
            PermissionHelper.requestCamera();
        } else if (PermissionHelper.needsAudio()) {
            PermissionHelper.requestAudio();
        } else if (PermissionHelper.needsLocation()) {
            PermissionHelper.requestLocation();
        }
    }

    public final void emptyHook() {

    }

    public final void showActionGroup() {
        actionGroup.setVisibility(View.VISIBLE);
    }

    public void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
    }

    public final void showPreview() {
        previewHolder.setVisibility(View.VISIBLE);
    }

    public void showSuccessButton() {
        successButton.setVisibility(View.VISIBLE);
    }

    public final void uploadFile(String attachID, String filePathh, String fileSize) {
        // Progress comes back to onSuccess as TAG_PERCENTAGE replies that carry the ATTACHMENT_ID.
        resultReceiver.setCallback(this);
        Intent intent = new Intent(AppContext.getInstance(), UploadFileService.class);
        intent.putExtra("FILE_PATH", filePathh);
        intent.putExtra("ATTACHMENT_ID", attachID);
        intent.putExtra("RESULT_RECEIVER", resultReceiver);
        intent.putExtra("FILE_SIZE", fileSize);
        AppContext.getInstance().startService(intent);
    }

    /**
     * Used by the AsyncTask in setupHeader to reach profileImg.
     */
    public static ImageView getProfileImage(NewPostFragment fragment) {
        return fragment.profileImg;
    }

    /**
     * loads the banner ad
     */
    public final void setupAds() {
        {
            // The request is sent before the listener is attached. A failed load only shows a
            // short toast and does not stop the screen.
            adView = (AdView) rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Toast.makeText(AppContext.getInstance(), "DO NOT BLOCK ANY ADS TO CONTINUE USING OUR SERVICE", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
