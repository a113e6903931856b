package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;

/**
 * Mandates of a BSE account (extra iin, its client code), opened from SelectInvestorActivity. The
 * app has no BSE mandate service, so the screen names the account and says where its mandates are
 * registered.
 */
public class BseMandateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bse_mandate);
        getSupportActionBar().setTitle("Mandates");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        ((TextView) findViewById(R.id.tvBseClientCode)).setText("BSE client code - " + getIntent().getStringExtra("iin"));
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
