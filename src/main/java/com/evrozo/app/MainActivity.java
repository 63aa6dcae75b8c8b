/*
 * Runs the start-up sequence off the main thread: loadConfig blocks until some config answers,
 * loadAccountStatus then fills the device, coin and fee stores, and loadList fetches the three
 * lists. Only after all of that does the home screen open. The static resultReceiver is how the
 * loader moves the progress bar, and each onCreate replaces it, so it always points at the newest
 * screen. An exception in the background sequence skips the steps after it but still leads to the
 * home screen, so some AppState lists may stay unset.
 */
package com.evrozo.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.evrozo.app.home.HomeActivity;
import com.iridiumgames.animaze.R;

import org.json.JSONObject;

import unnamed.ActiveDeviceState;
import unnamed.AnimeList;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.CoinsStore;
import unnamed.JsonLoader;
import unnamed.JsonRequestEncoder;
import unnamed.MonthlyFeesStore;

/**
 * The anime start-up screen, opened after sign-in and by a notification tap. It loads the remote
 * config (AppState.serviceUrl, then fallbackServiceUrl), the account status and the three
 * catalogue lists, moving its progress bar while JsonLoader downloads them, then opens the home
 * screen with this screen's extras (OPEN, DATA).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * JsonLoader.loadCachedJson reports to it: code 567 with "progress" 0-100 while a list
     * downloads, then 101 once that list is there.
     */
    public static ResultReceiver resultReceiver;

    public ProgressBar progressBar;
    /**
     * How many of the three lists are loaded; the bar shows the three as one.
     */
    public int listsLoaded = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The Handler is created in onCreate, so it belongs to the main thread's looper;
        // onReceiveResult therefore runs on the main thread and can touch the bar.
        resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Any other result code leaves the bar untouched.
                if (resultCode != 567) {
                    return;
                }
                int progress = resultData.getInt("progress");
                // 101 marks one list as complete. After the second list, listsLoaded is 2 and the
                // bar shows 2 * 100 / 3 = 66 (integer division); after the third list it shows
                // 100.
                if (progress == 101) {
                    listsLoaded++;
                    progressBar.setProgress(listsLoaded * 100 / 3);
                } else if (progress >= 0) {
                    // Within a list, its percentage counts as one third of the bar. With one list
                    // done and the second at 50, the bar shows (100 + 50) / 3 = 50. Negative
                    // values leave the bar where it is.
                    progressBar.setProgress((listsLoaded * 100 + progress) / 3);
                }
            }
        };
        // The receiver is assigned before load starts, so the first progress report already has
        // somewhere to go.
        load();
    }

    @SuppressLint("StaticFieldLeak")
    public final void load() {
        // THREAD_POOL_EXECUTOR runs this task beside other AsyncTasks rather than queueing it
        // behind them on the serial default executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    loadConfig();
                    loadAccountStatus();
                    // The order matters: the list paths and versions come from the config that
                    // loadConfig just read, and a failure on an earlier list skips the lists after
                    // it.
                    AppConfig config = AppConfig.getInstance();
                    AppState.recentList = loadList("recent_list", config.getRecentList(), config.getRecentListMd5());
                    AppState.animeList = loadList("anime_list", config.getAnimeList(), config.getAnimeListMd5());
                    AppState.hotList = loadList("hot_list", config.getHotList(), config.getHotListMd5());
                } catch (Exception e) {
                    // The exception is only logged; onPostExecute still runs and opens the home
                    // screen.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                // The notification's extras are passed on, so their target reaches the home
                // screen.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                // finish removes this screen, so back from the home screen does not return to it.
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks serviceUrl, then fallbackServiceUrl, for this package and version's config, and tries
     * the two again every 5 seconds until one answers.
     */
    public final void loadConfig() throws Exception {
        JSONObject request = new JSONObject();
        request.put("package", getPackageName());
        // The versionCode is sent so the server can answer per app version; an exception from put
        // or getPackageInfo leaves this method before any request is made.
        request.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        while (true) {
            for (String serviceUrl : new String[]{AppState.serviceUrl, AppState.fallbackServiceUrl}) {
                try {
                    // A read or parse failure falls through to the next URL. The AppConfig built
                    // here is not kept by this method; the later steps read the config through
                    // AppConfig.getInstance().
                    new AppConfig(new JSONObject(AppUtils.readUrlText(serviceUrl + JsonRequestEncoder.encodeRequest(request))), this);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The retries have no upper limit. An interrupt during the sleep throws out of this
            // method and ends the background sequence.
            Thread.sleep(5000);
        }
    }

    /**
     * The account's premium expiry, coins and price per day. Without an answer premium stays
     * inactive.
     */
    public final void loadAccountStatus() {
        try {
            // The request has the shape {"ACTION": "ACCOUNT_STATUS", "DATA": {"EMAIL",
            // "DEVICE_ID"}}.
            JSONObject data = new JSONObject();
            data.put("EMAIL", AppState.userEmail);
            data.put("DEVICE_ID", AppUtils.getDeviceId(this));
            JSONObject request = new JSONObject();
            request.put("ACTION", "ACCOUNT_STATUS");
            request.put("DATA", data);
            JSONObject status = new JSONObject(AppUtils.readUrlText(AppConfig.getInstance().getAccountStatusUrl() + JsonRequestEncoder.encodeRequest(request)));
            ActiveDeviceState.getInstance().update(status);
            // optInt and optLong give 0 when the reply lacks the field.
            CoinsStore.getInstance().setCoins(status.optInt("coins"));
            MonthlyFeesStore.getInstance().setCoinsPerDay(status.optLong("coins_per_day"));
        } catch (Exception e) {
            // On any failure the stores keep whatever they held before.
            e.printStackTrace();
        }
    }

    /**
     * A catalogue list (a keyed list of AnimeDetails), cached by JsonLoader under key until its
     * version changes. A path without "http" is relative to the config's base URL.
     */
    public final AnimeList loadList(String key, String path, String version) throws Exception {
        String url = path.startsWith("http") ? path : AppConfig.getInstance().getBaseUrl() + path;
        return new AnimeList(JsonLoader.loadCachedJson(this, url, key, version));
    }
}
