/*
 * Acts as the launch screen and is wired together in onCreate. That method registers the activity
 * with App, creates the two main-looper handlers, then reads the launch intent. Share data is
 * copied into WallState fields, and ReadMasterManifestService is started. Because the handlers are
 * static and rebuilt on every onCreate, a message posted to either one shows its dialog over the
 * most recently created instance.
 */
package com.evrozo.app.axbits;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.iridiumgames.animaze.R;
import com.evrozo.app.axbits.intentservices.ReadMasterManifestService;

import unnamed.App;
import unnamed.Navigator;
import unnamed.ServerConfig;
import unnamed.WallState;

/**
 * Entry activity. It copies shared content into WallState, starts the manifest service, and
 * exposes static handlers that other code can post to so dialogs appear on the main thread.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * This stays null until the first onCreate and is replaced on each later one. Any message
     * posted to it shows the tampered dialog, and the message's what, arg and obj fields are
     * ignored.
     */
    public static Handler tamperedHandler;
    /**
     * This follows the same life cycle as tamperedHandler. Any posted message opens the update
     * dialog.
     */
    public static Handler updateHandler;

    /**
     * When EXTRA_TEXT is absent, WallState.sharedText is reset to null. Text from an earlier share
     * therefore does not carry over to this launch.
     */
    public void handleTextIntent(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            WallState.sharedText = sharedText;
        } else {
            WallState.sharedText = null;
        }
    }

    /**
     * Unlike the text case, a missing EXTRA_STREAM leaves the earlier sharedPath untouched.
     */
    public final void handleImageIntent(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            WallState.sharedPath = imageUri.toString();
        }
    }

    /**
     * A missing stream also leaves the earlier sharedUri as it was.
     */
    public final void handleVideoIntent(Intent intent) {
        Uri videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (videoUri != null) {
            WallState.sharedUri = videoUri.toString();
        }
    }

    public final void handleIncomingIntent() {
        Intent sharedIntent = getIntent();
        if (sharedIntent != null) {
            String action = sharedIntent.getAction();
            String type = sharedIntent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
                handleImageIntent(sharedIntent);
            }
            if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("text/")) {
                handleTextIntent(sharedIntent);
            }
            if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("video/")) {
                handleVideoIntent(sharedIntent);
            }
            if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("*/*")) {
                handleImageIntent(sharedIntent);
                handleTextIntent(sharedIntent);
            }
        }
        // The manifest service is started on every call, whether or not the launch intent was a
        // share.
        Intent readMasterManifestService = new Intent(this, ReadMasterManifestService.class);
        startService(readMasterManifestService);
    }

    public final void createUpdateHandler() {
        // Binding to the main looper makes handleMessage run on the UI thread even when the
        // message is posted from a background thread. That is required before a dialog can be
        // shown.
        updateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showUpdateDialog();
            }
        };
    }

    public final void createTamperedHandler() {
        tamperedHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showTamperedDialog();
            }
        };
    }

    /**
     * The title and message are read from ServerConfig each time the dialog opens, so they reflect
     * the latest server values.
     */
    public void showUpdateDialog() {
        final String message = ServerConfig.getStatusMessage();
        final String title = ServerConfig.getStatusTitle();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setMessage(message);
        dialog.setTitle(title);
        // WallState.appEnabled decides whether the update is optional or forced. If true, the dialog
        // can be dismissed or put off with LATER. If false, the dialog cannot be cancelled.
        if (WallState.appEnabled) {
            dialog.setCancelable(true);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "LATER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // LATER closes the dialog and then moves to the home screen through Navigator,
                    // using the application context.
                    Navigator.navigateHome(App.getContext());
                }
            });
        } else {
            dialog.setCancelable(false);
        }
        // KNOW MORE opens the update URL in any app that can view it. When the update is forced,
        // it then finishes the activity and ends the process, so the app cannot be used past this
        // dialog.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "KNOW MORE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ServerConfig.getUpdateUrl()));
                startActivity(intent);
                if (!WallState.appEnabled) {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        });
        dialog.show();
    }

    /**
     * This dialog can never be cancelled. Its only button opens the update URL and then ends both
     * the activity and the process.
     */
    public void showTamperedDialog() {
        String message = getResources().getString(R.string.tempared_message);
        String title = getResources().getString(R.string.tampered_title);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Download from authorized store", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ServerConfig.getUpdateUrl()));
                startActivity(intent);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.axbits_activity_main);
        // Both handlers are created before handleIncomingIntent starts ReadMasterManifestService,
        // so they exist by the time the service begins.
        App.setCurrentActivity(this);
        createTamperedHandler();
        createUpdateHandler();
        handleIncomingIntent();
    }

}
