/*
 * Fetches schemes once in onCreate and lists them. The presence of "scheme_ids" picks the mode:
 * the ids are joined into a comma-separated "sid", and the title comes from recommendationTitle;
 * otherwise the search text goes as "sname" under a fixed title. Both modes add the session's
 * GWNAME and pass the map to fetchSchemes, which posts it through RestClient.callFinnsysParent. A
 * successful reply replaces the schemes array, which SchemeAdapter reads for its row count and
 * each row's text. Tapping a row copies that scheme's master fields into the extras
 * SchemeDetailActivity reads.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists schemes from the scheme master (master.scheme.php): those in the "scheme_ids" extra (a
 * JSON array of scheme ids, e.g. a recommendation's schemelist, titled with its category when
 * "recommendation_type" names one) or those whose name matches the "search_text" extra. A scheme
 * opens SchemeDetailActivity.
 */
public class SearchResultsActivity extends AppCompatActivity {

    private RecyclerView rvSchemes;
    private TextView tvNoData;
    /**
     * Empty until a successful reply, so the list starts with no rows. A reply replaces it rather
     * than appending to it.
     */
    private JSONArray schemes = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        rvSchemes = findViewById(R.id.rvSchemes);
        tvNoData = findViewById(R.id.tvNoData);
        rvSchemes.setLayoutManager(new LinearLayoutManager(this));
        // Set before fetchSchemes, because the reply calls notifyDataSetChanged through
        // getAdapter().
        rvSchemes.setAdapter(new SchemeAdapter());

        Map<String, Object> params = new HashMap<>();
        // Only the presence of the extra picks the mode, not its value.
        if (getIntent().hasExtra("scheme_ids")) {
            setTitle(recommendationTitle(getIntent().getStringExtra("recommendation_type")));
            try {
                JSONArray ids = new JSONArray(getIntent().getStringExtra("scheme_ids"));
                // Commas go only between ids. For example, ["101","205",7] becomes "101,205,7",
                // since getString turns the number into text.
                StringBuilder sid = new StringBuilder();
                for (int i = 0; i < ids.length(); i++) {
                    if (sid.length() > 0)
                        sid.append(",");
                    sid.append(ids.getString(i));
                }
                params.put("sid", sid.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            setTitle("Search Results");
            // A missing search text is sent as an empty string rather than left out.
            params.put("sname", getIntent().getStringExtra("search_text") == null ? "" : getIntent().getStringExtra("search_text"));
        }
        // Added in both modes, taken from the saved session.
        params.put("gwname", SessionUtil.getValueForKey(this, "GWNAME"));
        fetchSchemes(params);
    }

    /**
     * The recommended category's name from the cached recommended_funds, or "Recommended Funds".
     */
    private String recommendationTitle(String recommendationType) {
        // Without a type, or without the cached list, the default title is used straight away.
        if (!TextUtils.isEmpty(recommendationType) && SessionUtil.hasKey(this, "recommended_funds")) {
            try {
                JSONArray categories = new JSONArray(SessionUtil.getValueForKey(this, "recommended_funds"));
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    // The id match ignores case, and the first category with a non-empty name
                    // wins. A matching category with a blank name is skipped, and the loop keeps
                    // looking.
                    if (category.optString("catg_id").equalsIgnoreCase(recommendationType)
                            && !TextUtils.isEmpty(category.optString("catg_name"))) {
                        return category.optString("catg_name");
                    }
                }
            } catch (JSONException e) {
                // A cached list that can't be parsed falls back to the default title below.
                e.printStackTrace();
            }
        }
        return "Recommended Funds";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchSchemes(Map<String, Object> params) {
        // When offline, only a toast shows. No request is sent, and the empty-state view is not
        // shown.
        if (!NetworkUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Utility.showProgressDialog(this);
        RestClient.callFinnsysParent("master.scheme.php", params, new GenericCallBackWrapper<String>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                if (response.body() != null) {
                    try {
                        JSONObject responseJson = new JSONObject(response.body());
                        // The scheme master answers code 0 on success.
                        if (responseJson.getInt("code") == 0) {
                            // This service puts the list under "result", not "results".
                            schemes = responseJson.getJSONArray("result");
                            rvSchemes.getAdapter().notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Also runs when the code is not 0 or the body fails to parse; the label then
                // shows only if no earlier data was loaded.
                tvNoData.setVisibility(schemes.length() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                // On a network failure, only a toast shows, and the list and empty label keep
                // their state.
                Toast.makeText(SearchResultsActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        }));
    }

    private class SchemeAdapter extends RecyclerView.Adapter<SchemeAdapter.SchemeViewHolder> {

        @Override
        public int getItemCount() {
            return schemes.length();
        }

        @Override
        public SchemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SchemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(SchemeViewHolder holder, int position) {
            // optJSONObject gives null for an entry that is not an object, and such a row is left
            // unbound.
            final JSONObject scheme = schemes.optJSONObject(position);
            if (scheme == null)
                return;
            holder.tvSchemeName.setText(scheme.optString("SCHEME_NAME"));
            // With NAV "45.67" and NAV_DATE "d", this reads "NAV ₹45.67 (d)".
            holder.tvNav.setText("NAV ₹" + scheme.optString("NAV") + " (" + scheme.optString("NAV_DATE") + ")");
            holder.tvRisk.setText(scheme.optString("RISK_NAME"));
            // Set on every bind, so a recycled row opens the scheme now shown in it.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(SearchResultsActivity.this, SchemeDetailActivity.class);
                intent.putExtra("schemeName", scheme.optString("SCHEME_NAME"));
                intent.putExtra("amcId", scheme.optString("AMC_ID"));
                intent.putExtra("assetType", scheme.optString("ASSET_TYPE_ID"));
                intent.putExtra("schemeType", scheme.optString("SCHEME_TYPE"));
                // isNull is true for a missing field and for JSON null alike, so the extra is left
                // out and SchemeDetailActivity shows "-".
                if (!scheme.isNull("CHANGE")) {
                    intent.putExtra("change", scheme.optString("CHANGE"));
                }
                intent.putExtra("nav", scheme.optString("NAV"));
                intent.putExtra("navDate", scheme.optString("NAV_DATE"));
                intent.putExtra("riskName", scheme.optString("RISK_NAME"));
                // The upper-case master field names become the camel-case extra names that
                // SchemeDetailActivity reads.
                intent.putExtra("sid", scheme.optString("SCHEME_ID"));
                startActivity(intent);
            });
        }

        private class SchemeViewHolder extends RecyclerView.ViewHolder {

            private TextView tvSchemeName, tvNav, tvRisk;

            private SchemeViewHolder(View itemView) {
                super(itemView);
                tvSchemeName = itemView.findViewById(R.id.tvSchemeName);
                tvNav = itemView.findViewById(R.id.tvNav);
                tvRisk = itemView.findViewById(R.id.tvRisk);
            }
        }
    }
}
