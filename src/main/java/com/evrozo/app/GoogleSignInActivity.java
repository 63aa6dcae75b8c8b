/*
 * Runs Google sign-in backed by Firebase Auth and, once a user is known, records their details in
 * AppState and opens MainActivity. onCreate builds the Google client and the Firebase instance
 * into static fields, and onStart, onRequestPermissionsResult and the sign-in callbacks all rely
 * on them, so none of these may run before onCreate. A click starts the Google intent,
 * onActivityResult turns the returned account into a Firebase credential, and every outcome ends
 * in updateUi. updateUi either forwards a signed-in user or shows the sign-in button again.
 * onCreate also stores any notification passed in the launch extras.
 */
package com.evrozo.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.iridiumgames.animaze.R;

import unnamed.AnimeDatabaseHelper;
import unnamed.AppState;
import unnamed.DeviceSecurityChecker;
import unnamed.PreferenceStore;

public class GoogleSignInActivity extends AppCompatActivity implements
        View.OnClickListener {

    private static final String TAG = "GoogleActivity";


    /**
     * Static so the anonymous listeners and later lifecycle calls share the instance set in
     * onCreate; each new activity's onCreate replaces it.
     */
    public static FirebaseAuth firebaseAuth;
    public static GoogleSignInClient googleSignInClient;
    /**
     * Created lazily by showProgressDialog and reused on later calls; hideProgressDialog tolerates
     * it still being null.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 is the request code passed by startSignIn; results for any other request code are
        // ignored here.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when the Google sign-in task did not succeed,
                // which routes to the catch and resets the UI.
                firebaseAuthWithGoogle(signedInAccountFromIntent.getResult(ApiException.class));
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
                updateUi(null);

                Toast.makeText(this, "Failed to login, Please update google play services. If you are still facing the problem please write us", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Shown for every permission result, whatever was granted; the device check below then
        // decides between forwarding the current user and signing out of both Firebase and Google.
        Toast.makeText(this, "NEED PHONE STATE PERMISSION TO VALIDATE APP", Toast.LENGTH_SHORT).show();

        if (!DeviceSecurityChecker.isTampered(this)) {
            updateUi(firebaseAuth.getCurrentUser());
        } else {
            signOutUser();
        }
    }

    @Override
    public void onStart() {
        // An already signed-in Firebase user is forwarded straight to MainActivity; with no user,
        // updateUi just shows the sign-in button.
        super.onStart();
        // Check if user is signed in (non-null) and update UI accordingly.
        updateUi(firebaseAuth.getCurrentUser());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_in_button) {
            startSignIn();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_google);
        // A stored value replaces the AppState URL only when it is longer than six characters, so
        // empty or short preferences leave the current AppState value unchanged.
        if (PreferenceStore.getPreference(this, "EPISODE_ERROR").length() > 6)
            AppState.serviceUrl = PreferenceStore.getPreference(this, "EPISODE_ERROR");
        if (PreferenceStore.getPreference(this, "SERVER_ERROR").length() > 6)
            AppState.fallbackServiceUrl = PreferenceStore.getPreference(this, "SERVER_ERROR");
        // Button click listeners
        findViewById(R.id.sign_in_button)
                .setOnClickListener(this);

        findViewById(R.id.welcome_tos_privacy_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://docs.example/legal/tos.html"));
                startActivity(intent);
            }
        });
        // Configure sign-in to request the user's ID token and email address
        // in addition to the basic profile included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Built here, before any click can reach startSignIn, which reads this static client.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // Initialize Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance();
        // Notification extras are saved only when MESSAGE is present; the other fields may be null
        // and are passed through as they are. Any exception is printed and does not stop startup.
        try {
            if (this.getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                String action = extras.getString("ACTION");
                String message = extras.getString("MESSAGE");
                if (message != null) {
                    String data = extras.getString("DATA");
                    String title = extras.getString("TITLE");
                    String time = extras.getString("TIME");
                    String coverUrl = extras.getString("COVER_URL");

                    AnimeDatabaseHelper.getInstance(this)
                            .addNotification(title, action, data, message, time, coverUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. The dialog shown here is hidden by
     * updateUi and again at the end of the callback, on success and failure alike.
     */
    public final void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        showProgressDialog();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On success the now-current Firebase user goes to updateUi, which starts
                        // MainActivity; on failure a snackbar appears and the sign-in button is
                        // shown again.
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            updateUi(GoogleSignInActivity.firebaseAuth.getCurrentUser());
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Snackbar.make(findViewById(R.id.main_layout), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                            updateUi(null);
                        }

                        hideProgressDialog();
                    }
                });
    }

    public final void startSignIn() {
        // Start Google SignIn Intent
        startActivityForResult(GoogleSignInActivity.googleSignInClient.getSignInIntent(), 9001);
    }

    /**
     * Firebase sign-out happens at once; the UI is reset only after the Google client finishes its
     * own sign-out.
     */
    public final void signOutUser() {
        firebaseAuth.signOut();
        googleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateUi(null);
                    }
                });
    }

    /**
     * Reuses one non-cancelable indeterminate dialog, so repeated calls do not stack dialogs.
     */
    public final void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setTitle("Processing");
            progressDialog.setMessage("please wait while we process your request");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog.show();
        }
    }

    public final void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Entry point for every sign-in outcome. A null user clears name and email in AppState and
     * shows the sign-in button, while a non-null user fills AppState and leaves for MainActivity.
     */
    public final void updateUi(FirebaseUser account) {
        hideProgressDialog();
        if (account != null) {
            AppState.userEmail = account.getEmail();
            try {
                AppState.userName = account.getDisplayName();
            } catch (Exception e) {
                AppState.userName = account.getEmail().substring(0, account.getEmail().indexOf("@"));
            }
            // A missing photo URI makes toString throw, so the fixed icon URL is used instead.
            try {
                AppState.userPhotoUrl = account.getPhotoUrl().toString();
            } catch (Exception e) {
                AppState.userPhotoUrl = "https://image.flaticon.com/icons/png/128/69/69464.png";
            }

            try {
                AppState.userName = account.getDisplayName();
            } catch (Exception e) {
                AppState.userName = account.getEmail().substring(0, account.getEmail().indexOf("@"));
            }
            // When the stored email differs from this account's email, ignoring case, both
            // progress preferences are reset to "0" before the new email is saved, so progress is
            // not carried over between accounts.
            if (!PreferenceStore.getPreference(this, "EMAIL").equalsIgnoreCase(account.getEmail())) {
                PreferenceStore.setPreference(this, "USER PROGRESS_EPISODE", "0");
                PreferenceStore.setPreference(this, "UPDATE_PROGRESS_CHAPTER", "0");
                PreferenceStore.setPreference(this, "EMAIL", account.getEmail());
            }
            startActivity(new Intent(this, MainActivity.class));
            // finish removes the sign-in screen, so Back from MainActivity does not return here.
            finish();
            return;
        }

        AppState.userName = null;
        AppState.userEmail = null;
        findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
    }
}
