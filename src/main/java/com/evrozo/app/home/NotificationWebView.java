/*
 * Displays a notification's web page inside the app, with a blocking progress dialog until the
 * page finishes loading. onCreate reads the extras, then initToolbar finds the web view and sets
 * up the toolbar, then loadPage shows the dialog, starts the load and installs a client whose
 * page-finished callback closes the dialog. initToolbar must run before loadPage, since loadPage
 * uses the web view it finds.
 */
package com.evrozo.app.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iridiumgames.animaze.R;

/**
 * Shows the page at the "DATA" extra's URL, with the "TITLE" extra as the toolbar title. Both stay
 * null when the intent has no extras; without a title the toolbar keeps its default one.
 */
public class NotificationWebView extends AppCompatActivity {
    public NotificationWebView activity;
    public WebView webView;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public String title;
    public String url;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_webview);
        activity = this;
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("TITLE");
            url = getIntent().getExtras().getString("DATA");
        }
        initToolbar();
        loadPage();

    }

    public final void initToolbar() {
        webView = (WebView) findViewById(R.id.webview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (title != null) {
            // Html.fromHtml renders markup and entities in the title as styled text rather than
            // showing them raw.
            getSupportActionBar().setTitle(Html.fromHtml(title));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    /**
     * Tolerates being called before any dialog has been created.
     */
    public final void dismissProgress() {
        if(progressDialog != null)
        progressDialog.dismiss();
    }

    public final void loadPage() {
        showProgress();
        // A null URL, from an intent without extras, is passed to loadUrl unchanged.
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }
        });
    }
    public final void showProgress() {
        if (progressDialog == null) {
            // Created once, indeterminate, then reused by later calls.
            progressDialog = ProgressDialog.show(activity, "Processing", "please wait while we process your request", true);
        } else {
            progressDialog.show();
        }
    }
}
