/*
 * Takes a fund name from the user and opens SearchResultsActivity to look it up. Only a proceed
 * tap triggers the search; the back arrow returns to the previous screen.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;

/**
 * Scheme search: the typed name is looked up by SearchResultsActivity (extra "search_text").
 */
public class SearchActivity extends AppCompatActivity {

    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle("Search Funds");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        etSearch = findViewById(R.id.etSearch);

        findViewById(R.id.rlProceed).setOnClickListener(v -> {
            // Trimmed, so a name made only of spaces gets the toast and no search starts.
            String text = etSearch.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(SearchActivity.this, "Please enter a fund name", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(SearchActivity.this, SearchResultsActivity.class);
                intent.putExtra("search_text", text);
                // This screen is not finished, so Back from the results returns here with the
                // typed text still in place.
                startActivity(intent);
            }
        });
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
