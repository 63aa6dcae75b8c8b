/*
 * Asks the server to delete one post. onHandleIntent reads the POST_ID extra, and deletePost
 * encodes it into the delete-post URL and fetches the JSON reply, retrying up to 100 times on
 * exceptions. A confirmation toast is posted to the main thread only when the status matches the
 * success action and the reply's data echoes a POST_ID. A failure status, a missing status or a
 * null reply produce no visible result.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import org.json.JSONObject;

import unnamed.ApiActions;
import unnamed.App;
import unnamed.JsonDownloader;
import unnamed.RequestEncoder;
import unnamed.ResponseKeys;
import unnamed.ServerConfig;
import unnamed.ToastRunnable;

public class DeletePostService extends IntentService {
    public DeletePostService() {
        super(DeletePostService.class.getName());
    }

    /**
     * Returns null when all 100 attempts throw, since data is only assigned by a successful fetch.
     */
    public JSONObject deletePost(String post_id) {
        JSONObject data = null;
        try {
            JSONObject auth = new JSONObject();
            auth.put("POST_ID", post_id);
            String urlParams = RequestEncoder.encode(auth);
            boolean success = false;
            int triedTimes = 0;
            while (!success) {
                try {
                    data = JsonDownloader.fetchJson(ServerConfig.getDeletePostUrl() + urlParams);
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    triedTimes++;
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
        JSONObject newDetails = deletePost(intent.getExtras().getString("POST_ID"));

        if (newDetails != null) {
            if (newDetails.has(ResponseKeys.STATUS_KEY)) {
                try {
                    String status = newDetails.getString(ResponseKeys.STATUS_KEY);
                    if (status.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                        JSONObject data = newDetails.getJSONObject(ResponseKeys.DATA_KEY);
                        // A success status alone does not show the toast; the data object must
                        // also contain POST_ID.
                        if (data.has("POST_ID")) {
                            // Posted through a main-looper Handler because this code runs on the
                            // IntentService worker thread.
                            new Handler(Looper.getMainLooper()).post(new ToastRunnable(App.getCurrentActivity(), "Deleted successfully!!"));
                        }
                    } else if (status.equalsIgnoreCase(ApiActions.FAILURE_ACTION)) {

                    }
                } catch (Exception e) {

                }
            }
        }
    }

}
