/*
 * Registers a local file with the server to obtain an attachment record, and reports the result to
 * the caller's ResultReceiver. onHandleIntent computes the file's md5, size and extension through
 * FileUtils. requestAttachmentId sends those values to the API URL and retries every 5 seconds
 * until a reply arrives or WallState reports that path as cancelled. On a success status the
 * reply's data gets the local path and size added and is returned as a string under "result" with
 * code 1100. Every other outcome sends 666 with an empty bundle.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.ResultReceiver;

import org.json.JSONObject;

import unnamed.ApiActions;
import unnamed.App;
import unnamed.AppPrefs;
import unnamed.FileUtils;
import unnamed.JsonDownloader;
import unnamed.NewsItem;
import unnamed.RequestEncoder;
import unnamed.ResponseKeys;
import unnamed.ServerConfig;
import unnamed.WallState;

public class GetNewAttachmentID extends IntentService {
    public GetNewAttachmentID() {
        super(GetNewAttachmentID.class.getName());
    }

    /**
     * The retry loop has no attempt limit. The cancellation check, run before each try, is the
     * only exit without a reply; it throws, so the method returns null.
     */
    public JSONObject requestAttachmentId(final String filePath, final String md5, final String len, final String documentType) {
        JSONObject data = null;
        try {
            JSONObject auth = new JSONObject();
            auth.put("MD5", md5);
            auth.put("SIZE", len);
            auth.put("DOCUMENT_TYPE", documentType);
            String urlParams = RequestEncoder.encode(auth);
            boolean success = false;
            while (!success) {
                if (WallState.isNotCancelled(filePath)) {
                    try {
                        data = JsonDownloader.fetchJson(ServerConfig.getApiUrl() + urlParams);
                        success = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An InterruptedException from this sleep escapes to the outer catch and
                        // ends the request with a null result.
                        Thread.sleep(5000);
                    }
                } else {
                    throw new Exception("CANCELLED");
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
        String filePath = intent.getExtras().getString("filePath");
        final Bundle resultBundle = new Bundle();
        ResultReceiver rec = intent.getParcelableExtra("resultReceiver");
        NewsItem item = null;
        try {
            item = FileUtils.computeFileInfo(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts as 666 and becomes 1100 only on the success branch. A missing file info, a null
        // reply or a parse error therefore all reach the receiver as 666.
        int res_code = 666;
        if (item != null) {
            JSONObject newDetails = requestAttachmentId(filePath, item.getMd5(), item.getSize(), item.getExtension());
            if (newDetails != null) {
                if (newDetails.has(ResponseKeys.STATUS_KEY)) {
                    try {
                        String status = newDetails.getString(ResponseKeys.STATUS_KEY);
                        AppPrefs appPrefs = new AppPrefs(App.getCurrentActivity());
                        if (status.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                            JSONObject data = newDetails.getJSONObject(ResponseKeys.DATA_KEY);
                            // The receiver gets the server's data with the local FILE_PATH and
                            // FILE_SIZE merged into it.
                            data.put("FILE_PATH", filePath);
                            data.put("FILE_SIZE", item.getSize());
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
        }
        // Reached on every path once the extras are read, so the intent must carry a
        // resultReceiver extra.
        rec.send(res_code, resultBundle);
    }
}
