/*
 * Shows one character's detail screen. onCreate reads the name, Japanese name, cover, role and
 * remote URL from the intent extras, initViews binds the widgets and the progress receiver, and
 * populateViews fills the header. When a remote URL is given, loadHtml requests a popup ad and, in
 * a serial background task, fetches a JSON object whose HTML value is rendered with clickable
 * links. The static progressReceiver passes progress results to the progress bar in the same way
 * as on the anime screen.
 */
package com.evrozo.app.home;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.iridiumgames.animaze.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppConfig;
import unnamed.CircleTransform;
import unnamed.ActiveDeviceState;
import unnamed.JsonLoader;
import unnamed.AdRequestFactory;

public class CharacterInformationActivity extends AppCompatActivity {
    /**
     * Filled from the intent extras in onCreate; a null animeName means populateViews never runs.
     */
    private String animeName, japaneseName, coverUrl, characterRole, remoteUrl;
    private Toolbar toolbar;
    private ImageView coverView;
    private TextView titleView, roleView;
    private View htmlContainer, loadingContainer;
    private TextView htmlView;
    private ProgressBar progressBar;
    private CharacterInformationActivity activity;
    private InterstitialAd popupAd;
    /**
     * Static, so the receiver built by the most recent initViews call is the one any sender
     * reaches.
     */
    public static ResultReceiver progressReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_details);
        this.activity = this;
        popupAd = new InterstitialAd(this);
        popupAd.setAdUnitId(getResources().getString(R.string.am_character_detail_popup));
        popupAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppState.interstitialLoaded = true;
                // Sets the shared interstitialLoaded flag and shows the ad as soon as it loads,
                // unless the device is active.
                if (!ActiveDeviceState.getInstance().isActive())
                    getPopupAd(CharacterInformationActivity.this).show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ActiveDeviceState.getInstance().isActive();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
        if (getIntent().getExtras() != null) {
            animeName = getIntent().getExtras().getString("ANIME_NAME");
            // The Japanese name defaults to an empty string, so Html.fromHtml in populateViews
            // never receives null from a missing extra.
            japaneseName = getIntent().getExtras().getString("ANIME_JAPANESE_NAME", "");
            coverUrl = getIntent().getExtras().getString("COVER_URL");
            characterRole = getIntent().getExtras().getString("CHARACTER_ROLE");
            remoteUrl = getIntent().getExtras().getString("REMOTE_URL");
        }

        initViews();
        // The header is filled and the HTML loaded only when the ANIME_NAME extra is present.
        if (animeName != null) {
            populateViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.activity = this;
    }

    @SuppressLint("StaticFieldLeak")
    private void loadHtml() {
        // A popup ad is requested on every call while the device is inactive, with no check of
        // adLoaded or interstitialLoaded as on the anime screen.
        if (!ActiveDeviceState.getInstance().isActive()) {
            popupAd.loadAd(AdRequestFactory.createRequest());
        }
        new AsyncTask<Void, Void, Void>() {
            private String html = null;

            @Override
            protected Void doInBackground(Void... params) {
                if (html != null) {
                    html = html;
                } else {
                    String urlStr;
                    // A URL not starting with "http" is joined to getMalBaseUrl; a full URL is
                    // used as it is.
                    if (!getRemoteUrl().startsWith("http")) {
                        urlStr = AppConfig.getInstance().getMalBaseUrl() + getRemoteUrl();
                    } else {
                        urlStr = getRemoteUrl();
                    }
                    try {
                        JSONObject json = JsonLoader.fetchJson(urlStr);
                        // "</html>" is appended to the fetched HTML value. On an IO or JSON error
                        // html stays null and the loading view keeps showing.
                        html = (json.getString("HTML") + "</html>");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (html != null) {
                    getHtmlView().setText(Html.fromHtml(html));
                    getLoadingView().setVisibility(View.GONE);
                    getHtmlContainer().setVisibility(View.VISIBLE);
                    // LinkMovementMethod makes the links in the rendered HTML clickable.
                    getHtmlView().setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private String getRemoteUrl() {
        return remoteUrl;
    }

    private TextView getHtmlView() {
        return htmlView;
    }

    private View getHtmlContainer() {
        return htmlContainer;
    }

    private View getLoadingView() {
        return loadingContainer;
    }

    private void initViews() {
        // Set a Toolbar to replace the ActionBar.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        htmlView = findViewById(R.id.htmlview);
        htmlContainer = findViewById(R.id.htmlview_container);
        titleView = findViewById(R.id.anime_title_full_text);
        coverView = findViewById(R.id.anime_cover_url);
        // The role text goes into the view with the genre_text id.
        roleView = findViewById(R.id.genre_text);
        loadingContainer = findViewById(R.id.loading_container);
        progressBar = findViewById(R.id.progress_bar);
        // new Handler() is created on the main thread, so progress results are delivered on the UI
        // thread.
        progressReceiver = new CharacterProgressReceiver(new Handler());

    }

    private void populateViews() {
        getSupportActionBar().setTitle(animeName);
        titleView.setText(Html.fromHtml(japaneseName));
        roleView.setText(characterRole);
        // The cover URL is used as given, with no base image URL added in front, and is cropped to
        // a circle.
        if (coverUrl != null) {
            Picasso.with(this.activity).
                    load(coverUrl).
                    transform(new CircleTransform(this.activity)).
                    placeholder(R.drawable.loading).
                    error(R.drawable.launcher).
                    into(coverView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }
        // Without a remote URL no HTML or ad is requested.
        if (remoteUrl != null) {
            this.loadHtml();
        }
    }

    /**
     * Progress only moves forward: at 40, an update of 30 is ignored and an update of 55 is
     * applied.
     */
    public void updateProgress(int progress) {
        if (progressBar.getProgress() < progress) {
            progressBar.setProgress(progress);
        }
    }

    private InterstitialAd getPopupAd(CharacterInformationActivity aThis) {
        return this.popupAd;
    }

    public class CharacterProgressReceiver extends ResultReceiver {

        public CharacterProgressReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // 678 marks a progress update
            if (resultCode == 678) {
                // getInt returns 0 when the key is missing, and negative values are dropped before
                // updateProgress.
                int progress = resultData.getInt("progress");
                if (progress >= 0) {
                    updateProgress(progress);
                }
            }
        }

    }
}
