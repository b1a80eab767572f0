/*
 * Opens a WebView on whatever address Config.KEY_PASS holds when the screen is created, with
 * JavaScript enabled.
 */
package com.velvirio.edmc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends AppCompatActivity {

    private WebView wvWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        wvWeb = findViewById(R.id.wvWeb);
        wvWeb.getSettings().setJavaScriptEnabled(true);
        wvWeb.setWebViewClient(new WebViewClient());    // keep links inside the app
        wvWeb.loadUrl(Config.KEY_PASS);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when there is no earlier
        // page.
        if (wvWeb.canGoBack()) {
            wvWeb.goBack();
        } else {
            finish();
        }
    }
}
