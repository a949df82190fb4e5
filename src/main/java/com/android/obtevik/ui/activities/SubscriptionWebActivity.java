package com.android.obtevik.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the operator's consent page for a pack in a WebView. The page answers through the
 * JavaScript object "COM_REPLY" (COM_REPLY.reply(message)); the message goes back to the caller
 * as the result extra KEY_REPLY_MESSAGE. Leaving with back returns no data.
 */
public class SubscriptionWebActivity extends AppCompatActivity {
    public static final String KEY_REPLY_MESSAGE = "COM_REPLY";
    private static final String KEY_URL = "url";

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, SubscriptionWebActivity.class).putExtra(KEY_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // Registered under KEY_REPLY_MESSAGE, so renaming that constant renames both the page's
        // COM_REPLY object and the result extra.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void reply(final String message) {
                // JavaScript interface calls arrive on a WebView thread, not the UI thread, so
                // setResult and finish are posted back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, new Intent().putExtra(KEY_REPLY_MESSAGE, message));
                        finish();
                    }
                });
            }
        }, KEY_REPLY_MESSAGE);
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}
