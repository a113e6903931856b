/*
 * Shows one scheme entirely from the intent extras; nothing is fetched here. The toolbar gets a
 * back arrow, the text views are filled from the extras, and the NAV change is coloured by its
 * sign.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;

/**
 * One scheme as its caller found it in the scheme master: extras schemeName, nav, navDate, change
 * (the day's NAV change in per cent, absent when unknown), riskName, schemeType, amcId, assetType
 * and sid.
 */
public class SchemeDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle("Fund Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        ((TextView) findViewById(R.id.tvSchemeName)).setText(getIntent().getStringExtra("schemeName"));
        ((TextView) findViewById(R.id.tvNav)).setText("₹" + getIntent().getStringExtra("nav"));
        ((TextView) findViewById(R.id.tvNavDate)).setText(getIntent().getStringExtra("navDate"));
        ((TextView) findViewById(R.id.tvRiskName)).setText(getIntent().getStringExtra("riskName"));
        ((TextView) findViewById(R.id.tvSchemeType)).setText(getIntent().getStringExtra("schemeType"));

        TextView tvChange = findViewById(R.id.tvChange);
        String change = getIntent().getStringExtra("change");
        // A missing "change" extra arrives as null, and an empty one as "". TextUtils.isEmpty
        // treats both alike, so both show "-" in the default colour.
        if (TextUtils.isEmpty(change)) {
            tvChange.setText("-");
        } else {
            tvChange.setText(change + "%");
            // Only a minus sign marks a fall: "-0.45" shows "-0.45%" in red, while "1.2" and "0"
            // show in green.
            tvChange.setTextColor(ContextCompat.getColor(this, change.contains("-") ? R.color.app_red : R.color.color_23BC26));
        }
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
