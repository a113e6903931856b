/*
 * Shows InvestFragment with the title "Invest", reusing the activity_goals layout for its
 * fragment_container.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.fragment.InvestFragment;

/**
 * Where the advisor's app (Config.IS_ADMIN) adds products to an empty cart: the Invest tab's
 * fragment on a screen of its own.
 */
public class InvestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goals);
        getSupportActionBar().setTitle("Invest");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it, so no second copy is stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, InvestFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar arrow goes through onBackPressed, so it behaves exactly like the system
            // back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
