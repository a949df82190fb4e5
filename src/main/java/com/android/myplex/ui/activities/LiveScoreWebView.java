package com.android.myplex.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page given in the "url" extra (about, terms, FAQ) inside the app.
 */
public class LiveScoreWebView extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Links on the page open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // No WebView state is saved, so every onCreate, rotation included, loads the page again
        // from the extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
