package com.selvebex.android.noctuasdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Shows a quest or reward page. The page may ask to bind the account through the "Noctua"
 * JavaScript object; the activity then finishes with the page's URL, role and server.
 */
public class NoctuaWebViewActivity extends Activity {
    private WebView webView;
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages reach bindAccount as Noctua.bindAccount(); only methods marked
        // @JavascriptInterface are visible to the page.
        webView.addJavascriptInterface(this, "Noctua");
        setContentView(webView);
        // The url extra is read once here; roleId and serverId are read only when the page asks to
        // bind.
        currentUrl = getIntent().getStringExtra("url");
        webView.loadUrl(currentUrl);
    }

    /**
     * The WebView calls this on its own background thread, not the main thread.
     */
    @JavascriptInterface
    public void bindAccount() {
        Intent result = new Intent()
                .putExtra("do_bind_account", true)
                .putExtra("current_url", currentUrl)
                .putExtra("role_id", getIntent().getStringExtra("roleId"))
                .putExtra("server_id", getIntent().getStringExtra("serverId"));
        // The caller sees RESULT_OK only from a bind request; leaving with back gives the default
        // RESULT_CANCELED.
        setResult(RESULT_OK, result);
        finish();
    }
}
