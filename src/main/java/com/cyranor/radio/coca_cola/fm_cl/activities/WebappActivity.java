package com.cyranor.radio.coca_cola.fm_cl.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyranor.radio.coca_cola.fm_cl.R;

/**
 * Shows the WEBAPP_URL extra (a tablet webapp tab, the terms or the privacy notice) in a WebView;
 * links open inside it.
 */
public class WebappActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webapp);

        WebView webViewApp = (WebView) findViewById(R.id.wbvWebapp);
        webViewApp.getSettings().setJavaScriptEnabled(true);
        webViewApp.setWebViewClient(new WebViewClient());
        webViewApp.loadUrl(getIntent().getStringExtra("WEBAPP_URL"));
    }
}
