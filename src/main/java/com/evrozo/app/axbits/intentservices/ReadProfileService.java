/*
 * Loads the signed-in user's profile and then opens the home screen. fetchProfile requests the
 * account URL with an empty parameter object and retries every 5 seconds without limit, toasting
 * on each failure. A success status loads the reply's data into UserSession and sets
 * WallState.profileLoaded. Any other status stores the string "NULL" as both ids in AppPrefs. Home
 * opens whenever the reply has a status.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import unnamed.ApiActions;
import unnamed.App;
import unnamed.AppPrefs;
import unnamed.JsonDownloader;
import unnamed.Navigator;
import unnamed.RequestEncoder;
import unnamed.ResponseKeys;
import unnamed.ServerConfig;
import unnamed.ToastRunnable;
import unnamed.UserSession;
import unnamed.WallState;

public class ReadProfileService extends IntentService {
    public ReadProfileService() {
        super(ReadProfileService.class.getName());
    }

    public JSONObject fetchProfile() {
        JSONObject data = null;
        try {
            JSONObject auth = new JSONObject();
            String urlParams = RequestEncoder.encode(auth);
            boolean success = false;
            // Apart from an exception raised inside the catch block, such as an interrupted sleep,
            // only a successful fetch leaves this loop. An unreachable server keeps the service
            // here indefinitely.
            while (!success) {
                try {
                    data = JsonDownloader.fetchJson(ServerConfig.getAccountUrl() + urlParams);
                    success = true;
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(new ToastRunnable(App.getCurrentActivity(), "Unable to connect to server, Trying again in 5 seconds.."));
                    e.printStackTrace();
                    Thread.sleep(5000);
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
        JSONObject profileJSONObject = fetchProfile();
        if (profileJSONObject != null) {
            if (profileJSONObject.has(ResponseKeys.STATUS_KEY)) {
                try {
                    String status = profileJSONObject.getString(ResponseKeys.STATUS_KEY);
                    AppPrefs appPrefs = new AppPrefs(App.getCurrentActivity());
                    if (status.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                        JSONObject data = profileJSONObject.getJSONObject(ResponseKeys.DATA_KEY);
                        UserSession session = UserSession.getSession();
                        // profileLoaded is set only after loadProfile returns. An exception while
                        // loading leaves it unchanged and skips opening home.
                        session.loadProfile(data);
                        WallState.profileLoaded = true;
                        Navigator.openHome(App.getCurrentActivity());
                    } else if (status.equalsIgnoreCase(ApiActions.FAILURE_ACTION)) {
                        // The literal string "NULL" is stored, not a null reference; the
                        // unknown-status branch below does the same.
                        appPrefs.setAccessId("NULL");
                        appPrefs.setAuthId("NULL");
                        Navigator.openHome(App.getCurrentActivity());
                    } else {
                        appPrefs.setAccessId("NULL");
                        appPrefs.setAuthId("NULL");
                        Navigator.openHome(App.getCurrentActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
