package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Utility;

/**
 * Payment step of an NSE purchase: shows the payment page of the exchange (the "payment_url" extra,
 * the link that the order payment call returned) in a WebView, titled with the "title" extra
 * (Net Banking or UPI) and the amount from "totalAmount" as subtitle.
 */
public class PaymentGatewayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setSubtitle("Rs " + Utility.currencyFormat(getIntent().getDoubleExtra("totalAmount", 0)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        WebView gateway = findViewById(R.id.gateway_webview);
        gateway.getSettings().setJavaScriptEnabled(true);
        // Pages, redirects included, stay in this WebView.
        gateway.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
        gateway.loadUrl(getIntent().getStringExtra("payment_url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
