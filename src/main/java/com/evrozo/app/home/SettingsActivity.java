/*
 * Shows the settings screen and keeps its widgets in step with keys in PreferenceStore. onCreate
 * records the activity as context and calls setupViews, which wires the rows to pickers, switch
 * listeners or outside intents, then loads the stored values into the widgets. Pickers and
 * switches write straight to PreferenceStore, and the pickers read the value back to refresh their
 * label. Reset restores defaults on a background thread and reruns setupViews, while logout resets
 * defaults, signs out and clears the app's data. Account activation goes from showActivationDialog
 * to requestActivation, using the shared progressDialog through showProgress and dismissProgress.
 */
package com.evrozo.app.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.iridiumgames.animaze.R;
import com.evrozo.app.GoogleSignInActivity;

import java.net.URLEncoder;

import unnamed.AppState;
import unnamed.AppConfig;
import unnamed.PreferenceStore;
import unnamed.AppUtils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate. getContext, the dialogs and showProgress read it, so it is null
     * until onCreate has run.
     */
    public Context context;

    public Toolbar toolbar;
    public TextView rewindText;
    /**
     * Labels in the order the server picker lists them. The picker maps each index to a Server
     * value and stores its ordinal, and that ordinal is later used as an index into this array. So
     * the Server ordinals must match these positions and stay below five.
     */
    public static final CharSequence[] serverNames = new CharSequence[]{
            "LUFFY","ZORO","NAMI","USOPP","SANJI"
    };

    /**
     * Created on the first call to showProgress and reused after that. dismissProgress only hides
     * it, so the same instance can be shown again.
     */
    public ProgressDialog progressDialog;

    /**
     * The chosen label itself is the stored QUALITY value, so the quality row shows whatever
     * string is stored.
     */
    public static CharSequence[] qualityNames = new CharSequence[]{
            "144p","240p","360p","480p","720p","1080p","2048p"
    };

    public Switch autoPlaySwitch;
    public Switch loadEpisodeScreenshotSwitch;
    public Switch quickLoadSwitch;
    public Switch continueWatchingSwitch;
    public Switch loadAnimeCoverSwitch;
    public Switch loadCharacterImageSwitch;
    public TextView defaultQualityText;
    public TextView defaultServerText;

    /**
     * Index i stands for (i + 1) * 5 seconds, which is the value the rewind picker stores under
     * SECONDS_TO_SKIP.
     */
    public static CharSequence[] rewindNames =
            new CharSequence[]{"5 Seconds", "10 Seconds", "15 Seconds", "20 Seconds"};

    @SuppressLint("StaticFieldLeak")
    /**
     * Sends an activation request for the given email and reports when it is done.
     */ 
    public final void requestActivation(final String email) {

        // execute() runs the task on AsyncTask's serial executor. onPreExecute and onPostExecute
        // run on the main thread before and after the network call.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    String endPoint = AppConfig.getInstance().getAccountActivationUrl();
                    String sender = URLEncoder.encode(AppState.userEmail);
                    String target = URLEncoder.encode(email);
                    // The endpoint is joined directly with from=, so it must already end in its
                    // query separator, such as ?. Both addresses are URL-encoded so that
                    // characters such as @ and + survive in the query.
                    String requestUrl = endPoint + "from=" + sender + "&to=" + target;

                    try {
                        // The response text is discarded. Any failure is only printed, and both
                        // catches swallow it, so the task always reaches onPostExecute.
                        AppUtils.readUrlText(requestUrl);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Closes the spinner from showProgress, then shows the Activated message. Because
                // doInBackground reports no error, the message appears whatever the request's
                // outcome.
                dismissProgress();
                // Built on AppState.activity rather than this. onResume sets that field to this
                // activity.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppState.activity, AlertDialog.THEME_HOLO_DARK);
                alertDialog.setCancelable(true);
                alertDialog.setTitle("Activated");
                alertDialog.setMessage("Please ask the email holder to restart their app");
                alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        // Must be assigned before setupViews, because its listeners and helpers go through
        // getContext().
        context = this;
        setupViews();
    }

    /**
     * Called from onCreate and again after a settings reset. Each run looks the views up again,
     * replaces their listeners, and reloads every widget from PreferenceStore, so a repeat still
     * leaves one listener per view.
     */
    public final void setupViews() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.settings));
        // The toolbar's up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        findViewById(R.id.alternative_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getAlternateAppUrl()));
                startActivity(intent);
            }
        });

        findViewById(R.id.activate_another_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showActivationDialog();
            }
        });

        defaultServerText = findViewById(R.id.default_server_text);
        findViewById(R.id.settings_default_server_container)
                .setOnClickListener(v -> {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
                    builder.setTitle("Pick a default server");
                    builder.setItems(serverNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // which is the index into serverNames. Each case stores the ordinal of
                            // the matching Server value under SERVER, and any other index stores
                            // nothing.
                            switch (which) {

                                case 0: {
                                    PreferenceStore.setLong(getContext(), "SERVER", EpisodePlayerActivity.Server.LUFFY.ordinal());
                                    break;
                                }
                                case 1: {
                                    PreferenceStore.setLong(getContext(), "SERVER", EpisodePlayerActivity.Server.ZORO.ordinal());
                                    break;
                                }
                                case 2: {
                                    PreferenceStore.setLong(getContext(), "SERVER", EpisodePlayerActivity.Server.NAMI.ordinal());
                                    break;
                                }
                                case 3: {
                                    PreferenceStore.setLong(getContext(), "SERVER", EpisodePlayerActivity.Server.USOPP.ordinal());
                                    break;
                                }
                                case 4: {
                                    PreferenceStore.setLong(getContext(), "SERVER", EpisodePlayerActivity.Server.SANJI.ordinal());
                                    break;
                                }
                                default:
                                    break;
                            }
                            // Reads the stored value back instead of using which, so the label
                            // shows what PreferenceStore holds. For example, picking NAMI (which
                            // 2) stores NAMI's ordinal and shows serverNames at that ordinal.
                            getDefaultServerText().setText(serverNames[(int) PreferenceStore.getLong(getContext(),"SERVER")]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                });


        defaultQualityText = findViewById(R.id.default_quality_text_view);

        findViewById(R.id.settings_default_quality_container)
                .setOnClickListener(v -> {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
                    builder.setTitle("Pick default quality");
                    builder.setItems(qualityNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {

                            // For example, which 4 stores the string 720p, which is then read back
                            // and shown as the label.
                            PreferenceStore.setString(getContext(), "QUALITY",
                                    qualityNames[which].toString());
                            getDefaultQualityText().setText(PreferenceStore.getString(getContext(), "QUALITY"));
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                });

        autoPlaySwitch = findViewById(R.id.auto_play_switch);
        // Each switch writes its new state to its own key as soon as it changes, so no separate
        // save step exists.
        autoPlaySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceStore.setBoolean(getContext(), "AUTOPLAY", isChecked));

        quickLoadSwitch = findViewById(R.id.quick_load_switch);
        quickLoadSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceStore.setBoolean(getContext(),"QUICK_LOAD", isChecked));

        loadAnimeCoverSwitch = findViewById(R.id.load_anime_cover_image_switch);
        loadAnimeCoverSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceStore.setBoolean(getContext(), "LOAD_ANIME_COVER_URL", isChecked));

        loadEpisodeScreenshotSwitch = findViewById(R.id.load_episode_screenshot_switch);
        loadEpisodeScreenshotSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceStore.setBoolean(getContext(), "LOAD_EPISODE_SCREENSHOT", isChecked));

        continueWatchingSwitch = findViewById(R.id.continue_watching_switch);
        continueWatchingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceStore.setBoolean(getContext(), "CONTINUE_POP_UP_ENABLED", isChecked));

        loadCharacterImageSwitch = findViewById(R.id.load_character_image_switch);
        loadCharacterImageSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceStore.setBoolean(getContext(), "LOAD_CHARACTER_IMAGE", isChecked));

        findViewById(R.id.reset_settings).setOnClickListener(v -> {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
            alertDialog.setTitle("Settings Reset");
            alertDialog.setMessage("Are you sure to reset settings?");
            // Not cancelable, so the user has to press RESET or CANCEL to leave the dialog.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("RESET", new DialogInterface.OnClickListener() {
                @SuppressLint("StaticFieldLeak")
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Defaults are written on the thread pool rather than the main thread.
                    // onPostExecute then reruns setupViews so every widget shows the restored
                    // values.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... voids) {

                            AppUtils.setDefaultPreferences(getContext());
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            Toast.makeText(getContext(), "Settings RESET",
                                    Toast.LENGTH_SHORT).show();
                            setupViews();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The confirm dialog closes at once, while the reset task may still be
                    // running.
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = alertDialog.create();
            dialog.show();

        });

        rewindText = findViewById(R.id.rewind_text);
        findViewById(R.id.default_rewind_time_Container)
                .setOnClickListener(v -> {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
                    alertDialog.setTitle("Pick forward/rewind seconds");
                    alertDialog.setItems(rewindNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Example: which 1 (10 Seconds) stores 10, and the label index becomes
                            // 10 / 5 - 1 = 1.
                            PreferenceStore.setLong(getContext(), "SECONDS_TO_SKIP", (which + 1) * 5);
                            getRewindText().setText(rewindNames[(int) ((PreferenceStore.getLong(getContext(), "SECONDS_TO_SKIP") / 5) - 1)]);
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                });

        findViewById(R.id.send_feedback_container)
                .setOnClickListener(v -> {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The mail intent opens as a separate task and document and is kept out of the
                    // history stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // message/rfc822 narrows the chooser to mail apps. The recipient comes from
                    // AppConfig, and the subject and body come from string resources.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.getInstance().getSupportEmail()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.support_mail_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.support_mail_body));
                    startActivity(Intent.createChooser(intent, "Send mail using..."));
                });


        findViewById(R.id.social_network_container)
                .setOnClickListener(v -> {
                    Uri uri = Uri.parse(AppConfig.getInstance().getSocialNetwork());
                    Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
                    likeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(likeIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppConfig.getInstance().getSocialNetwork())));
                    }
                });


        findViewById(R.id.about_view).setOnClickListener(v -> showAboutDialog());

        // Values load after all listeners are attached. So when setChecked changes a switch's
        // state, its listener fires and writes back the value just read.
        defaultServerText.setText(serverNames[(int) PreferenceStore.getLong(this, "SERVER")]);
        defaultQualityText.setText(PreferenceStore.getString(this, "QUALITY"));
        autoPlaySwitch.setChecked(PreferenceStore.getBoolean(this, "AUTOPLAY"));
        continueWatchingSwitch.setChecked(PreferenceStore.getBoolean(this, "CONTINUE_POP_UP_ENABLED"));
        // The stored SECONDS_TO_SKIP must be 5, 10, 15 or 20 for this index to fall in 0..3.
        rewindText.setText(rewindNames[(int) ((PreferenceStore.getLong(this, "SECONDS_TO_SKIP") / 5) - 1)]);
        loadEpisodeScreenshotSwitch.setChecked(PreferenceStore.getBoolean(this, "LOAD_EPISODE_SCREENSHOT"));
        loadAnimeCoverSwitch.setChecked(PreferenceStore.getBoolean(this, "LOAD_ANIME_COVER_URL"));
        loadCharacterImageSwitch.setChecked(PreferenceStore.getBoolean(this, "LOAD_CHARACTER_IMAGE"));
        quickLoadSwitch.setChecked(PreferenceStore.getBoolean(this, "QUICK_LOAD"));

        findViewById(R.id.logout).setOnClickListener(v -> {
            // Logout first restores default preferences and forces QUICK_LOAD off, then revokes
            // Google access and signs out of Firebase and Google.
            AppUtils.setDefaultPreferences(this);
            PreferenceStore.setBoolean(getContext(), "QUICK_LOAD", false);

            GoogleSignInActivity.googleSignInClient.revokeAccess();
            GoogleSignInActivity.firebaseAuth.signOut();
            // When the Google sign-out task completes, clearApplicationUserData wipes the app's
            // data and stops the app. The cast relies on context being this activity, as onCreate
            // sets it.
            GoogleSignInActivity.googleSignInClient.signOut().addOnCompleteListener((Activity)getContext(), new OnCompleteListener<Void>() { @Override
                public void onComplete(@NonNull Task<Void> task) { ((ActivityManager)getContext().getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData(); } });


        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The activation dialog is built on AppState.activity.
        AppState.activity = this;
    }

    /**
     * Checks for null so it can run even if showProgress never created the dialog.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Tapping anywhere on the root view closes the dialog. Both labels are set inside one try, so
     * if the package lookup throws NameNotFoundException, neither label is set, but the dialog is
     * still shown.
     */
    public void showAboutDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.about_app);
        dialog.findViewById(R.id.root_view).setOnClickListener(view -> dialog.dismiss());
        TextView version = dialog.findViewById(R.id.version_text);
        TextView support_email = dialog.findViewById(R.id.app_unique_text);

        try {
            version.setText("APP VERSION : " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            support_email.setText("SUPPORT : " + AppConfig.getInstance().getSupportEmail());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Builds the dialog on the context field, so it must be called after onCreate. The button
     * starts disabled and grey. The watcher enables it only while the text is longer than five
     * characters: abc@d stays disabled, while abc@de enables it. No other check of the address is
     * made.
     */
    public void showActivationDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.popup_activate_user);

        final EditText editText = dialog.findViewById(R.id.activate_email);

        final Button button = dialog.findViewById(R.id.activate_account);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().length() > 5) {
                    button.setEnabled(true);
                    button.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                } else {
                    button.setEnabled(false);
                    button.setBackgroundColor(getResources().getColor(R.color.color_inactive_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        button.setEnabled(false);
        button.setBackgroundColor(getResources().getColor(R.color.color_inactive_grey));
        button.setOnClickListener(v -> {

            // The popup closes before the request starts, so only the progress dialog is on screen
            // while the request runs.
            dialog.dismiss();
            requestActivation(editText.getText().toString());

        });
        dialog.show();
    }

    /**
     * The first call creates an indeterminate dialog through ProgressDialog.show, and later calls
     * show that same instance again. So the title and message are fixed when the dialog is first
     * created.
     */
    public final void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getContext(), "Processing",
                    "please wait while we process your request", true);

        } else {
            progressDialog.show();
        }
    }

    private TextView getRewindText() {
        return rewindText;
    }

    /**
     * Returns the field assigned in onCreate, which is null before then.
     */
    private Context getContext() {
        return context;
    }

    private TextView getDefaultServerText() {
        return defaultServerText;
    }

    private TextView getDefaultQualityText() {
        return defaultQualityText;
    }

}
