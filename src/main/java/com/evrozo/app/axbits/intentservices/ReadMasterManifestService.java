/*
 * Fetches the startup manifest that configures and gates the app. fetchManifest tries each entry
 * of ServerUrls.urls in order, at most once each. Before each try it refreshes IpLocation from an
 * IP lookup and stores the current activity's locale country in LocaleInfo. A successful reply
 * goes to ServerConfig.parse, and the signature it names is checked with SignatureUtils.
 * ServerConfig.getAppStatus then sets WallState.appEnabled before MainActivity's update handler is
 * signalled. A failed signature check signals MainActivity's tampered handler instead and stops.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.evrozo.app.axbits.MainActivity;

import org.json.JSONObject;

import unnamed.ApiActions;
import unnamed.App;
import unnamed.JsonDownloader;
import unnamed.LocaleInfo;
import unnamed.Navigator;
import unnamed.RequestEncoder;
import unnamed.ResponseKeys;
import unnamed.ServerConfig;
import unnamed.ServerUrls;
import unnamed.SignatureUtils;
import unnamed.IpLocation;
import unnamed.ToastRunnable;
import unnamed.WallState;

public class ReadMasterManifestService extends IntentService {

    /**
     * Bound to the looper of the thread that constructs the service, which the platform does on
     * the main thread, so the toasts posted through it run there.
     */
    public Handler handler;

    public ReadMasterManifestService() {
        super(ReadMasterManifestService.class.getName());
        handler = new Handler();
    }

    public JSONObject fetchManifest() {
        JSONObject data = null;
        try {
            JSONObject auth = new JSONObject();
            auth.put("VERSION", "1.0");
            auth.put("PACKAGE_NAME", "com.example.app");
            String urlParams = RequestEncoder.encode(auth);
            boolean success = false;
            int triedTimes = 0;

            // triedTimes indexes ServerUrls.urls. With three urls a run makes at most three
            // attempts, one per url in order, with a 5-second pause after each failure.
            while (!success && triedTimes < ServerUrls.urls.length) {
                try {
                    // The IP lookup and locale reads sit inside this try. A failure there also
                    // counts as a failed attempt for the current url and moves on to the next one.
                    String res = RequestEncoder.readUrl("http://ip-api.com/json");
                    JSONObject jsonObject = new JSONObject(res);
                    IpLocation.getInstance().parse(jsonObject);
                    AppCompatActivity act = App.getCurrentActivity();
                    String currentCountry = act.getResources().getConfiguration().locale.getCountry();
                    LocaleInfo.getInstance().setCountryCode(currentCountry);
                    String currentCountryName = act.getResources().getConfiguration().locale.getDisplayCountry();
                    LocaleInfo.getInstance().setCountryName(currentCountryName);
                    data = JsonDownloader.fetchJson(ServerUrls.urls[triedTimes] + urlParams);
                    success = true;
                } catch (Exception e) {
                    handler.post(new ToastRunnable(this, "Unable to connect to server, Trying again in 5 seconds.."));
                    Thread.sleep(5000);
                    e.printStackTrace();
                }
                triedTimes++;
            }
            // Every url failed, so data is still null and onHandleIntent does nothing further
            // after this toast.
            if (!success) {
                handler.post(new ToastRunnable(this, "Unable to connect to server, Please connect to server and reopen the app"));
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
        JSONObject manifestJSONObject = fetchManifest();
        if (manifestJSONObject != null) {
            if (manifestJSONObject.has(ResponseKeys.STATUS_KEY)) {
                try {
                    String status = manifestJSONObject.getString(ResponseKeys.STATUS_KEY);
                    if (status.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                        JSONObject data = manifestJSONObject.getJSONObject(ResponseKeys.DATA_KEY);

                        ServerConfig.parse(data);
                        // The check runs after ServerConfig.parse because the expected signature
                        // comes from the manifest itself.
                        if (!new SignatureUtils().verifySignature(App.getCurrentActivity(), ServerConfig.getSignature())) {

                            MainActivity.tamperedHandler.obtainMessage().sendToTarget();
                            return;
                        }
                        //Handle app state
                        switch (ServerConfig.getAppStatus()) {
                            case 0:
                                WallState.appEnabled = false;
                                break;
                            case 1:
                                WallState.appEnabled = true;
                                break;
                            case 2:
                                WallState.appEnabled = false;
                                break;
                            case 3:
                                WallState.appEnabled = true;
                                Navigator.openHome(App.getCurrentActivity());
                                return;
                            case 4:
                                WallState.appEnabled = true;
                                break;

                        }
                        //Trigger UI changes
                        MainActivity.updateHandler.obtainMessage().sendToTarget();
                    } else if (status.equalsIgnoreCase(ApiActions.FAILURE_ACTION)) {

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
