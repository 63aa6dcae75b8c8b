/*
 * Publishes a new post and reports the outcome to the caller's ResultReceiver. createPost trims
 * the summary, wraps it in a JSON object and encrypts it with Encryptor. It then hashes the
 * encrypted bytes with Hasher and turns the hash into a string with ByteUtils. That string is sent
 * as SUMMARY, together with the attachment id and a one-element location array from IpLocation, in
 * a single attempt. On a success status the reply's data is returned as a string under "result"
 * with code 1100; anything else sends 666 with an empty bundle.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.ResultReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiActions;
import unnamed.App;
import unnamed.AppPrefs;
import unnamed.ByteUtils;
import unnamed.Encryptor;
import unnamed.Hasher;
import unnamed.IpLocation;
import unnamed.JsonDownloader;
import unnamed.RequestEncoder;
import unnamed.ResponseKeys;
import unnamed.ServerConfig;

public class NewPostService extends IntentService {
    public NewPostService() {
        super(NewPostService.class.getName());
    }

    /**
     * Returns null if the fetch throws, because that exception is caught and logged without
     * assigning data. A null summary fails at trim and also returns null.
     */
    public JSONObject createPost(String summary, String attachmentId) {
        JSONObject data = null;
        try {
            summary = summary.trim();
            JSONObject summaryNode = new JSONObject();
            summaryNode.put("SUMMARY", summary);
            byte[] encryptedSummary = Encryptor.encrypt(summaryNode.toString());
            byte[] hash = Hasher.hash(encryptedSummary);
            // Only this string derived from the hash goes into the request; encryptedSummary is
            // not sent itself.
            String hashesAndSummaryStr = ByteUtils.decodeBytesDefault(hash);
            JSONArray location = new JSONArray();
            IpLocation ipLocation = IpLocation.getInstance();
            // LOCATION is an array holding one string, whatever IpLocation currently reports.
            location.put(ipLocation.getLocationString());
            JSONObject auth = new JSONObject();
            auth.put("SUMMARY", hashesAndSummaryStr);
            auth.put("ATTACHMENT_ID", attachmentId);
            auth.put("LOCATION", location);
            String urlParams = RequestEncoder.encode(auth);
            try {
                data = JsonDownloader.fetchJson(ServerConfig.getListUrl() + urlParams);

            } catch (Exception e) {
                e.printStackTrace();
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
        String summary = intent.getExtras().getString("SUMMARY");
        String attachmentId = intent.getExtras().getString("ATTACHMENT_ID");
        final Bundle resultBundle = new Bundle();
        ResultReceiver rec = intent.getParcelableExtra("RESULT_RECEIVER");
        JSONObject newDetails = createPost(summary, attachmentId);
        int res_code = 666;
        if (newDetails != null) {
            if (newDetails.has(ResponseKeys.STATUS_KEY)) {
                try {
                    String status = newDetails.getString(ResponseKeys.STATUS_KEY);
                    AppPrefs appPrefs = new AppPrefs(App.getCurrentActivity());
                    if (status.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                        JSONObject data = newDetails.getJSONObject(ResponseKeys.DATA_KEY);
                        // 1100 is set only on this branch, so a failure status, a missing status
                        // or a parse error leave the 666 set above.
                        res_code = 1100;
                        try {
                            resultBundle.putSerializable("result", data.toString());
                        } catch (Exception e) {

                        }
                    } else if (status.equalsIgnoreCase(ApiActions.FAILURE_ACTION)) {

                    }
                } catch (Exception e) {

                }
            }
        }
        // Reached on every path once the extras are read, so the intent must carry a
        // RESULT_RECEIVER extra.
        rec.send(res_code, resultBundle);
    }
}
