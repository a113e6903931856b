/*
 * Shows the selected investor's profile and lets the user change the risk profile. The header and
 * the mobile, PAN and date of birth come from the session. The risk profile is first drawn from
 * the cached session value and then refreshed from the server; a successful reply overwrites the
 * cached keys and redraws the label. The change button opens the risk profile editor and closes
 * this screen.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Profile of the selected investor (name, email, mobile, PAN, date of birth from the session) with
 * the risk profile the server holds (svc home), and the way to change that risk profile
 * (CreateUpdateRiskProfileActivity, which comes back here when the change is saved).
 */
public class EditProfileActivity extends AppCompatActivity {

    /**
     * Written only by setRiskProfile, which runs once at start and again after each successful
     * fetch.
     */
    private TextView tvRiskProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        Utility.setHeader(this, findViewById(R.id.tvName), findViewById(R.id.tvEmail), findViewById(R.id.tvAdvisor));
        // The current investor id is compared with the logged-in investor id, ignoring case.
        // Mobile, PAN and date of birth are shown only when they match; for any other selected
        // member these fields stay blank.
        boolean primaryInvestor = Utility.getCurrentInvestorId(this).equalsIgnoreCase(Utility.getInvestorId(this));
        ((TextView) findViewById(R.id.tvMobile)).setText(primaryInvestor ? SessionUtil.getValueForKey(this, "mobile") : "");
        ((TextView) findViewById(R.id.tvPan)).setText(primaryInvestor ? SessionUtil.getValueForKey(this, "pan") : "");
        ((TextView) findViewById(R.id.tvDob)).setText(primaryInvestor ? SessionUtil.getValueForKey(this, "investorDob") : "");
        tvRiskProfile = findViewById(R.id.tvRiskProfile);
        // The cached value is drawn at once so the label is never empty while the fetch below is
        // running.
        setRiskProfile();

        findViewById(R.id.btnChangeRiskProfile).setOnClickListener(v -> {
            startActivity(new Intent(this, CreateUpdateRiskProfileActivity.class));
            // This screen is removed from the stack, so it never lies under the editor still
            // showing the old risk profile.
            finish();
        });

        // When it succeeds, this replaces what setRiskProfile just drew from the session.
        fetchRiskProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing or empty risk_name is shown as "Not Computed".
     */
    private void setRiskProfile() {
        String riskName = SessionUtil.getValueForKey(this, "risk_name");
        tvRiskProfile.setText(TextUtils.isEmpty(riskName) ? "Not Computed" : riskName);
        // The colour is chosen from the text actually shown, so the "Not Computed" placeholder
        // also gets a colour.
        tvRiskProfile.setTextColor(Utility.getUserRiskProfileColor(this, tvRiskProfile.getText().toString()));
    }

    private void fetchRiskProfile() {
        // When offline, the cached risk profile stays on screen and no dialog is shown.
        if (!NetworkUtil.isConnectedToInternet(this)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Credentials are sent only if they are stored in the session.
        if (SessionUtil.hasKey(this, "username"))
            params.put("log", SessionUtil.getValueForKey(this, "username"));
        if (SessionUtil.hasKey(this, "password"))
            params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        params.put("svc", "home");
        // The selected member's id is sent, so the risk profile fetched belongs to whoever is
        // shown here.
        params.put("invid", Utility.getCurrentInvestorId(this));

        RestClient.callService(this, params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An empty body leaves the cached value in place.
                if (response.body() == null) {
                    return;
                }
                try {
                    JSONObject responseObj = new JSONObject(response.body());
                    // Only code 1 is treated as success. A missing risk_name or risk_id is saved
                    // as "", which then shows as "Not Computed".
                    if (responseObj.getInt("code") == 1) {
                        SessionUtil.saveValueForKey(EditProfileActivity.this, "risk_name", responseObj.optString("risk_name", ""));
                        SessionUtil.saveValueForKey(EditProfileActivity.this, "risk_id", responseObj.optString("risk_id", ""));
                        setRiskProfile();
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed is only logged, and the cached value stays on
                    // screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError() {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        }));
    }
}
