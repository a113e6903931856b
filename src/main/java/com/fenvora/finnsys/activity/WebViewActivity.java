/*
 * Displays one web page full-screen, with the activity title and the URL both read as string
 * extras from the launching intent.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page in the extra web_view_url, titled with the extra activity_title.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("activity_title"));
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps pages that the loaded page navigates to inside this WebView
        // instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("web_view_url"));
    }
}
