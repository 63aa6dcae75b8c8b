/*
 * Runs sign-in and account creation from one screen. On start, or after a Google account becomes a
 * Firebase user, the user's email goes to the server as a login request on a background task. A
 * reply with an access id is stored, any follows are recorded and the home screen opens. A reply
 * asking for a username swaps the login container for the username container, and the register
 * button then sends the email, display name, country code and chosen username. The username and
 * password fields separately start AuthService. Registration reads the Firebase user that the
 * login path saved, so a login attempt must come first.
 */
package com.evrozo.app.axbits.subactivities.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.evrozo.app.axbits.intentservices.AuthService;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.AppPrefs;
import unnamed.ApiActions;
import unnamed.DelayedActivity;
import unnamed.IpLocation;
import unnamed.JsonDownloader;
import unnamed.Navigator;
import unnamed.RequestEncoder;
import unnamed.ResponseKeys;
import unnamed.ServerConfig;
import unnamed.WallLocalStore;

/**
 * Handles clicks for the login, register and Google sign-in buttons itself. The bound views must
 * be set in onCreate before any handler can run.
 */
public class RegisterActivity extends DelayedActivity implements View.OnClickListener {

    @BindView(R.id.login_button)
    public Button loginButton;

    @BindView(R.id.register_button)
    public Button registerButton;

    @BindView(R.id.login_username)
    public EditText usernameView;

    @BindView(R.id.login_password)
    public EditText passwordView;

    @BindView(R.id.login_progressBar)
    public ProgressBar progressBar;

    private final static String TAG = "REGISTER";

    public FirebaseAuth firebaseAuth;

    public GoogleSignInClient googleSignInClient;

    public ProgressDialog progressDialog;

    /**
     * Found by id in initViews rather than bound. Their visibility is swapped when the server asks
     * for a username.
     */
    public View loginContainer, userNameContainer;

    /**
     * Set by authenticateWithServer and read by registerUser's request, so it holds the user of
     * the last login attempt.
     */
    public FirebaseUser firebaseUser;

    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the Google
     * sign-in result.
     */
    public int signInRequestCode = 456;

    /**
     * Returns at once on null, so callers may pass an absent current user. Otherwise it stores the
     * user and posts a login request that carries only the email.
     */
    public final void authenticateWithServer(final FirebaseUser firebaseUser) {

        if (firebaseUser == null)
            return;

        final String email = firebaseUser.getEmail();

        this.firebaseUser = firebaseUser;

        // The request runs on AsyncTask's serial executor, so it queues behind other tasks started
        // this way, including registerUser's. onPostExecute runs on the main thread, where views
        // may be changed.
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            public JSONObject doInBackground(Void... voids) {

                JSONObject jsonObject = new JSONObject();
                JSONObject response = null;

                try {

                    jsonObject.put("ACTION", ApiActions.LOGIN_ACTION);
                    jsonObject.put("EMAIL", email);

                    String request = RequestEncoder.encodeRequest(jsonObject);

                    boolean successful = false;
                    int count = 0;

                    // Retry the request, giving up after 100 failed attempts
                    while (!successful) {
                        try {
                            // The encoded request is appended to the register URL as it is. Any
                            // exception from the fetch counts as one failed attempt, so after 100
                            // failures response stays null.
                            response = JsonDownloader.fetchJson(ServerConfig.getRegisterUrl() + request);
                            successful = true;
                            break;

                        } catch (Exception e) {

                            e.printStackTrace();

                            if (++count >= 100)
                                break;
                        }
                    }

                } catch (JSONException e) {
                    // Only building the request can throw here; response then stays null and no
                    // request is sent.
                    e.printStackTrace();
                }

                // Null when the request could not be built or every attempt failed.
                return response;
            }

            @Override
            public void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                // A null reply is dropped without any message to the user.
                if (jsonObject != null) {

                    try {

                        // A missing status or data key throws and is caught below, so malformed
                        // replies are ignored, as is any status other than success.
                        String status = jsonObject.getString(ResponseKeys.STATUS_KEY);

                        if (status.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {

                            JSONObject data = jsonObject.getJSONObject(ResponseKeys.DATA_KEY);

                            // ACCESS_ID means the login is complete. Otherwise an ACTION equal to
                            // USERNAME_KEY means the server wants a username, and the username
                            // form is shown instead.
                            if (data.has("ACCESS_ID")) {

                                saveAccessData(data);

                            } else if (data.has("ACTION")) {

                                if (data.getString("ACTION").equalsIgnoreCase(ApiActions.USERNAME_KEY)) {

                                    loginContainer.setVisibility(View.GONE);
                                    userNameContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Both ACCESS_ID and AUTH_ID are read first, so if either is missing, getString throws before
     * anything is followed, saved or opened.
     */
    public final void saveAccessData(JSONObject jsonObject) {

        try {

            String accessId = jsonObject.getString("ACCESS_ID");
            String authId = jsonObject.getString("AUTH_ID");

            if (jsonObject.has("FOLLOWING")) {

                // Entries are separated by '/', and each keeps only the text after its first '@'.
                // For example, "a@12/b@34" follows "12" and "34". An entry without '@' gives index
                // -1 and is used whole.
                String[] following = jsonObject.getString("FOLLOWING").split("/");

                for (String str : following) {

                    int index = str.indexOf("@");
                    String followingId = str.substring(index + 1);

                    WallLocalStore.getInstance().follow(followingId);
                }
            }

            // Reached only after both ids were read and the follows recorded; an exception
            // anywhere above skips saving and navigation.
            AppPrefs appPrefs = new AppPrefs(AppContext.getContext());

            appPrefs.setAccessId(accessId);
            appPrefs.setAuthId(authId);

            Navigator.openHome(AppContext.getContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startAuthService() {

        // Removes every space in the username, not only at the ends, and only trims the password,
        // matching validateLoginInput.
        String username = usernameView.getText().toString().trim().replace(" ", "");
        String password = passwordView.getText().toString().trim();

        Intent authServiceIntent = new Intent(this, AuthService.class);

        authServiceIntent.putExtra("USERNAME", username);
        // Only the result of encodePassword goes into the extras, not the typed password.
        authServiceIntent.putExtra("PASSWORD", RequestEncoder.encodePassword(password));

        startService(authServiceIntent);
    }

    /**
     * Requires at least 3 characters each after normalisation. For example, " a b " becomes "ab"
     * and fails. A username containing "admin" in any letter case is also rejected. A toast names
     * the first check that failed.
     */
    public final boolean validateLoginInput() {

        String username = usernameView.getText().toString().trim().replace(" ", "");
        String password = passwordView.getText().toString().trim();

        if (username.length() < 3 || password.length() < 3) {

            if (username.length() < 3) {
                Toast.makeText(this, getResources().getString(R.string.username_must_be_atleast_3_character), Toast.LENGTH_SHORT).show();
            } else if (password.length() < 3) {
                Toast.makeText(this, getResources().getString(R.string.password_must_be_atleast_6_character), Toast.LENGTH_SHORT).show();
            }else {

                Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }

            return false;
        }
        else if(username.toLowerCase().contains("admin")){

            Toast.makeText(this, "NOT A VALID USERNAME", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Checks only the username, because registration sends no password. It uses the same space
     * stripping and 3-character minimum as the login check but has no "admin" filter.
     */
    public final boolean validateRegisterInput() {

        String username = usernameView.getText().toString().trim().replace(" ", "");

        if (username.length() < 3) {

            if (username.length() < 3) {
                Toast.makeText(this, getResources().getString(R.string.username_must_be_atleast_3_character), Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are handled only by the superclass.
        if (requestCode == signInRequestCode) {

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // Throws ApiException when the Google sign-in did not succeed.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);

            } catch (ApiException e) {

                Log.w(TAG, "Google sign in failed", e);
                // A null user returns immediately, so no server request follows.
                authenticateWithServer(null);

                Toast.makeText(this, "Failed to login, Please update google play services. " +
                        "If you are still facing the problem please write us", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.login_button:

                // Touches are blocked and progress shown before validation. After a successful
                // validation they stay that way while AuthService runs; only a failed validation
                // undoes them here.
                blockTouches();
                showProgressBar();

                if (validateLoginInput()){

                    startAuthService();
                }
                else {
                    hideProgressBar();
                    unblockTouches();
                }

                break;

            case R.id.register_button:

                // No progress bar is used here; registerUser disables the register button instead
                // until the reply arrives.
                if(validateRegisterInput()){

                  registerUser();
                }
                break;

            case R.id.sign_in_button:

                startGoogleSignIn();
                break;
        }
    }
    
    /**
     * Sets up the Google sign-in client and looks up the login containers.
     */
    public void initViews() {
        
        // The ID token, requested with the web client id, is what firebaseAuthWithGoogle turns
        // into a Firebase credential; requestEmail supplies the email later sent to the server.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);

        loginContainer = findViewById(R.id.loginContainer);
        userNameContainer = findViewById(R.id.getUserNameContainer);
    }

    /**
     * This method will initialize
     * the onClickListeners of different UI controls.
     */
    public void setClickListeners() {
        
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        
        // The sign-in button has no bound field, so it is looked up here.
        findViewById(R.id.sign_in_button).setOnClickListener(this);
    }

    /**
     * ButterKnife.bind must come before setClickListeners, which uses the bound buttons.
     * firebaseAuth is set here, before onStart reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setCurrentActivity(this);
        setContentView(R.layout.axbits_activity_register);

        ButterKnife.bind(this);

        initViews();
        setClickListeners();

        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public void onDestroy() {

        // Undoes the blocked touches and progress bar that a login still in progress may leave
        // behind.
        hideProgressBar();
        unblockTouches();

        super.onDestroy();
    }

    public final void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touch input until unblockTouches clears it.
     */
    public final void blockTouches(){

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public final void unblockTouches(){

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Runs each time the screen becomes visible, so a user already signed in to Firebase is sent
     * to the server again. With no user the call does nothing.
     */
    @Override
    public void onStart() {
        super.onStart();

        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        authenticateWithServer(currentUser);
    }

    public final void startGoogleSignIn() {

        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, signInRequestCode);
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. Because the listener is registered
     * with this activity, it is removed when the activity stops. The dialog is dismissed on both
     * outcomes.
     */
    public final void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        showProgressDialog();

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");

                            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                            authenticateWithServer(firebaseUser);

                        } else {

                            Log.w(TAG, "signInWithCredential:failure", task.getException());

                            Snackbar.make(findViewById(R.id.main_layout),
                                    "Authentication Failed.", Snackbar.LENGTH_SHORT).show();

                            authenticateWithServer(null);
                        }

                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Creates the dialog once and reuses it. It cannot be cancelled by the user, so only
     * dismissProgressDialog closes it.
     */
    public final void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setTitle("Processing");
            progressDialog.setMessage("please wait while we process your request");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
        else progressDialog.show();
    }

    public final void dismissProgressDialog(){

        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Disables the register button while the request is pending so the user cannot submit again.
     */
    public final void registerUser() {

        registerButton.setEnabled(false);

        final String username = usernameView.getText().toString().trim().replace(" ", "");

        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            public JSONObject doInBackground(Void... voids) {

                JSONObject jsonObject = new JSONObject();
                JSONObject response = null;

                try {

                    jsonObject.put("ACTION", ApiActions.REGISTER_ACTION);

                    // Reads the Firebase user saved by the last authenticateWithServer call.
                    jsonObject.put("EMAIL", firebaseUser.getEmail());
                    jsonObject.put("NAME", firebaseUser.getDisplayName());

                    jsonObject.put("LOCATION", IpLocation.getInstance().getCountryCode());
                    jsonObject.put("USERNAME", username);

                    String encodedRequest = RequestEncoder.encodeRequest(jsonObject);

                    // Retry the request, giving up after 100 failed attempts, as the login does
                    boolean successful = false;
                    int count = 0;
                    while (!successful) {
                        try {
                            // Unlike the login loop, there is no break after success; setting
                            // successful ends the loop at its next check.
                            response = JsonDownloader.fetchJson(ServerConfig.getRegisterUrl() + encodedRequest);
                            successful = true;

                        } catch (Exception e) {

                            e.printStackTrace();

                            if (++count >= 100)
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            public void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // Whatever the reply, the user may register again; a success leaves the screen.
                registerButton.setEnabled(true);

                // Same reply shape as the login. Here a USERNAME_KEY action means the chosen name
                // was taken, so the username form stays visible and a toast explains why.
                if (jsonObject != null) {

                    try {
                        String status = jsonObject.getString(ResponseKeys.STATUS_KEY);
                        if (status.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {

                            JSONObject data = jsonObject.getJSONObject(ResponseKeys.DATA_KEY);

                            if (data.has("ACCESS_ID")) {

                                saveAccessData(data);

                            } else if (data.has("ACTION")) {

                                if (data.getString("ACTION").equalsIgnoreCase(ApiActions.USERNAME_KEY)) {

                                    loginContainer.setVisibility(View.GONE);
                                    userNameContainer.setVisibility(View.VISIBLE);

                                    Toast.makeText(AppContext.getContext(), "Username already taken, Please try again with Other name", Toast.LENGTH_LONG).show();

                                } else {
                                    Toast.makeText(AppContext.getContext(), "Unknown error", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(AppContext.getContext(), "Unknown error", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (Exception e) {
                        // Parse failures show a generic error toast, while the login path stays
                        // silent.
                        e.printStackTrace();

                        Toast.makeText(AppContext.getContext(), "Error occured !!", Toast.LENGTH_LONG).show();
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }
}
