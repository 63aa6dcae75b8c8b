/*
 * Signs a user in on the service's worker thread. onHandleIntent reads the USERNAME and PASSWORD
 * extras, and login sends them as encoded URL parameters to the base server URL, retrying a failed
 * fetch up to 100 times. On a success status the returned access and auth ids are stored in
 * AppPrefs, followed accounts are added to WallLocalStore, and the home screen opens. On a failure
 * status the ids are cleared, a toast is posted to the main thread, and home still opens. AppPrefs
 * and Navigator both use whichever activity App reports as current.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import org.json.JSONObject;

import unnamed.App;
import unnamed.AppPrefs;
import unnamed.ApiActions;
import unnamed.JsonDownloader;
import unnamed.Navigator;
import unnamed.RequestEncoder;
import unnamed.ResponseKeys;
import unnamed.ServerConfig;
import unnamed.ToastRunnable;
import unnamed.WallLocalStore;

public class AuthService extends IntentService {
    public AuthService() {
        super(AuthService.class.getName());
    }

    /**
     * Returns the server's parsed JSON reply, or null if every attempt threw, because data is only
     * assigned by a fetch that completes.
     */
    public JSONObject login(String username, String password) {
        JSONObject data = null;
        try {
            JSONObject auth = new JSONObject();
            auth.put("USERNAME", username);
            auth.put("PASSWORD", password);
            String urlParams = RequestEncoder.encode(auth);
            boolean success = false;
            int triedTimes = 0;
            while (!success) {
                try {
                    data = JsonDownloader.fetchJson(ServerConfig.getBaseUrl() + urlParams);
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    triedTimes++;
                    // Failures count up from 1, so the hundredth consecutive exception sets
                    // success only to end the loop, leaving data null.
                    if (triedTimes >= 100) {
                        success = true;
                    }
                }
            }
        } catch (Exception e) {
            try {
                data.put(ResponseKeys.STATUS_KEY, false);
            } catch (Exception nE) {
            }
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // The intent must carry extras holding USERNAME and PASSWORD; both are read before any
        // network call.
        JSONObject authResponse = login(intent.getExtras().getString("USERNAME"), intent.getExtras().getString("PASSWORD"));
        if (authResponse != null) {
            if (authResponse.has(ResponseKeys.STATUS_KEY)) {
                try {
                    String status = authResponse.getString(ResponseKeys.STATUS_KEY);
                    if (status.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                        JSONObject data = authResponse.getJSONObject(ResponseKeys.DATA_KEY);
                        String accessId = data.getString("ACCESS_ID");
                        String authId = data.getString("AUTH_ID");
                        if (data.has("FOLLOWING")) {
                            // FOLLOWING is one string of entries joined by slashes. Each entry
                            // keeps the text after its first '@', and an entry with no '@' is kept
                            // whole because indexOf gives -1. For example, "a@bob/carl" adds "bob"
                            // and "carl".
                            String[] followings = data.getString("FOLLOWING").split("/");
                            for (String following : followings) {
                                int loc = following.indexOf("@");
                                String value = following.substring(loc + 1);
                                WallLocalStore.getInstance().addFollowing(value);
                            }
                        }
                        AppPrefs appPrefs = new AppPrefs(App.getCurrentActivity());
                        appPrefs.setAccessId(accessId);
                        appPrefs.setAuthId(authId);
                        Navigator.openHome(App.getCurrentActivity());
                    } else if (status.equalsIgnoreCase(ApiActions.FAILURE_ACTION)) {
                        AppPrefs appPrefs = new AppPrefs(App.getCurrentActivity());
                        appPrefs.setAccessId(null);
                        appPrefs.setAuthId(null);
                        // The toast goes through a main-looper Handler because onHandleIntent runs
                        // on the IntentService worker thread, not the UI thread.
                        new Handler(Looper.getMainLooper()).post(new ToastRunnable(App.getCurrentActivity(), "Wrong username or password"));
                        Navigator.openHome(App.getCurrentActivity());
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}
