/*
 * Shows the page at the URL from the DATA intent extra in a WebView, with a progress dialog that
 * opens when loading starts and closes when the client reports the page finished.
 */
package com.evrozo.app.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iridiumgames.animaze.R;

public class IndependentWebViewActivity extends AppCompatActivity {
    public WebView webView;
    public String pageUrl;
    /**
     * Context for the progress dialog, set in onCreate before loadPage runs.
     */
    public IndependentWebViewActivity activityRef;
    public ProgressDialog progressDialog;

    public final void bindWebView() {
        webView = (WebView) findViewById(R.id.webview);
    }

    public final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public final void loadPage() {
        showProgress();
        // The client is set right after loadUrl; its onPageFinished hides the dialog.
        webView.loadUrl(pageUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }
        });
    }

    public final void showProgress() {
        if (progressDialog == null) {
            // The first call creates an indeterminate dialog; later calls show the same one again.
            progressDialog = ProgressDialog.show(activityRef, "Processing", "please wait while we process your request", true);
        } else {
            progressDialog.show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.independent_webview);
        activityRef = IndependentWebViewActivity.this;
        if (getIntent().getExtras() != null) {
            getIntent().getExtras().getString("TITLE");
            pageUrl = getIntent().getExtras().getString("DATA");
        }
        bindWebView();
        loadPage();
    }
}
