/*
 * Lets the user choose one of four risk profiles and saves the choice through RestClient's generic
 * service call. The profile starts as 2, or as the session's "risk_id" when one is stored, and
 * each radio button click updates riskProfileType. The proceed button posts that value. On
 * success, a launch that carried a "recommendation_type" extra goes on to fetch recommended funds,
 * store them in the session and open SearchResultsActivity with the matching category's schemes;
 * any other launch opens EditProfileActivity. Both requests share the same credential parameters
 * and progress-dialog handling.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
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

public class CreateUpdateRiskProfileActivity extends AppCompatActivity {

    /**
     * The four buttons are kept mutually exclusive by the click listeners, which clear all of them
     * through unSelectAll before checking one.
     */
    private RadioButton rbAggressive, rbConservative, rbModerate, rbVeryAggressive;

    /**
     * Profile id sent as "pr_id" and as "risk_id": 1 conservative, 2 moderate, 3 aggressive, 4
     * very aggressive, per the mapping in init.
     */
    private int riskProfileType = 2;
    /**
     * Compared against each recommended category's "catg_id"; stays "1" unless the launching
     * Intent supplies another value.
     */
    private String recommendationType = "1";

    /**
     * Filled once from onCreate by Utility.setHeader.
     */
    private TextView tvGroupHeadName, tvAdvisor, tvGroupHeadEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI) {
            setContentView(R.layout.custom_activity_create_update_risk_profile);
        } else {
            setContentView(R.layout.activity_create_update_risk_profile);
        }
        // Installing the toolbar has to come before getSupportActionBar below, so that the calls
        // configure this toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Create / Update Risk Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        tvGroupHeadName = findViewById(R.id.tvGroupHeadName);
        tvGroupHeadEmail = findViewById(R.id.tvGroupHeadEmail);
        tvAdvisor = findViewById(R.id.tvAdvisor);
        Utility.setHeader(this, tvGroupHeadName, tvGroupHeadEmail,tvAdvisor);
        init();
    }
    private void init() {

        // The extra both replaces the default category here and later decides whether a successful
        // save fetches recommendations.
        if (getIntent() != null && getIntent().hasExtra("recommendation_type")) {
            recommendationType = getIntent().getStringExtra("recommendation_type");
        }

        rbConservative = findViewById(R.id.rbConservative);
        rbModerate = findViewById(R.id.rbModerate);
        rbAggressive = findViewById(R.id.rbAggressive);
        rbVeryAggressive = findViewById(R.id.rbVeryAggressive);

        // With no stored risk id, no button starts checked while riskProfileType stays 2, so
        // proceeding without a click submits moderate; an unrecognised stored id also falls back
        // to moderate.
        if(!TextUtils.isEmpty(SessionUtil.getValueForKey(this, "risk_id"))) {
            final String riskId = SessionUtil.getValueForKey(this, "risk_id");
            switch (riskId) {
                case "1":
                    rbConservative.setChecked(true);
                    riskProfileType = 1;
                    break;
                case "2":
                    rbModerate.setChecked(true);
                    riskProfileType = 2;
                    break;
                case "3":
                    rbAggressive.setChecked(true);
                    riskProfileType = 3;
                    break;
                case "4":
                    rbVeryAggressive.setChecked(true);
                    riskProfileType = 4;
                    break;
                default:
                    rbModerate.setChecked(true);
                    riskProfileType = 2;
                    break;
            }
        }

        // Each of the four listeners follows the same pattern: clear all, check its own button,
        // set its profile id.
        rbConservative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unSelectAll();
                rbConservative.setChecked(true);
                riskProfileType = 1;
            }
        });
        rbModerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unSelectAll();
                rbModerate.setChecked(true);
                riskProfileType = 2;
            }
        });
        rbAggressive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unSelectAll();
                rbAggressive.setChecked(true);
                riskProfileType = 3;
            }
        });
        rbVeryAggressive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unSelectAll();
                rbVeryAggressive.setChecked(true);
                riskProfileType = 4;
            }
        });

        // Proceeding sends whatever riskProfileType holds at that moment, with no extra
        // confirmation.
        findViewById(R.id.rlProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRiskProfile();
            }
        });

    }

    /**
     * Clears every button so the one checked next is the only one selected.
     */
    private void unSelectAll() {
        rbConservative.setChecked(false);
        rbModerate.setChecked(false);
        rbAggressive.setChecked(false);
        rbVeryAggressive.setChecked(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every touch goes to Utility.dispatchTouchEvent first and is then dispatched normally, so
     * that helper cannot consume the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Utility.dispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Checks connectivity before showing any dialog, so offline taps only toast.
     */
    private void changeRiskProfile() {

        if (!NetworkUtil.isConnectedToInternet(this)) {
            Toast.makeText(CreateUpdateRiskProfileActivity.this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Values are mixed: strings for flags and credentials, an int for "pr_id"; credentials go
        // in only when stored in the session.
        final Map<String, Object> params = new HashMap<>();
        if (SessionUtil.hasKey(this, "username"))
            params.put("log", SessionUtil.getValueForKey(this, "username"));
        if (SessionUtil.hasKey(this, "password"))
            params.put("pwd", SessionUtil.getValueForKey(this, "password"));

        // "svc" selects the server operation; "chg_profile" and "tojson" are always "1".
        params.put("svc", "riskprofiling.change");
        params.put("chg_profile", "1");
        params.put("tojson", "1");
        params.put("pr_id", riskProfileType);

        Utility.showProgressDialog(CreateUpdateRiskProfileActivity.this);

        RestClient.callService(this, params, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Dismissed before parsing, so every outcome ends without this dialog;
                // getRecommendedFunds then shows its own.
                Utility.dismissProgressDialog();

                if (response.body() != null) {
                    try {
                        JSONObject responseJson = new JSONObject(response.body());
                        // getInt throws JSONException when "code" is missing or not numeric, which
                        // lands in the catch and shows the generic error.
                        if (responseJson.getInt("code") == 1) {
                            // Started for a recommendation: show the funds recommended for the new
                            // profile; otherwise back to the profile.
                            if (getIntent() != null && getIntent().hasExtra("recommendation_type")) {
                                getRecommendedFunds();
                            } else {
                                // finish removes this screen so going back from the profile does
                                // not return here.
                                startActivity(new Intent(CreateUpdateRiskProfileActivity.this, EditProfileActivity.class));
                                finish();
                            }

                        } else {
                            Toast.makeText(CreateUpdateRiskProfileActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException je) {
                        Toast.makeText(CreateUpdateRiskProfileActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        je.printStackTrace();
                    }
                }
            }

            // Only dismisses the dialog; no message is shown from this method.
            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(CreateUpdateRiskProfileActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();

                Utility.dismissProgressDialog();
            }
        }));
    }

    /**
     * Sends the same stored credentials with service "fundrecom" and the just-saved profile id as
     * an int.
     */
    private void getRecommendedFunds() {

        final Map<String, Object> params = new HashMap<>();
        if (SessionUtil.hasKey(this, "username"))
            params.put("log", SessionUtil.getValueForKey(this, "username"));
        if (SessionUtil.hasKey(this, "password"))
            params.put("pwd", SessionUtil.getValueForKey(this, "password"));

        params.put("svc", "fundrecom");
        params.put("risk_id", riskProfileType);

        Utility.showProgressDialog(CreateUpdateRiskProfileActivity.this);

        RestClient.callService(this, params, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                Utility.dismissProgressDialog();

                if (response.body() != null) {
                    try {
                        JSONObject responseJson = new JSONObject(response.body());
                        // Any other code ends with the dialog gone and no message, leaving this
                        // screen open.
                        if (responseJson.getInt("code") == 1) {
                            // getJSONArray throws JSONException when "recom" is missing or not an
                            // array, so that case jumps to the catch and neither saves nor
                            // navigates.
                            JSONArray recomArray = responseJson.getJSONArray("recom");
                            if (recomArray != null) {
                                SessionUtil.saveValueForKey(CreateUpdateRiskProfileActivity.this, "recommended_funds", recomArray.toString());
                            }

                            // Reads the list back from the session rather than using recomArray
                            // directly.
                            showAvailableSchemes();

                        }

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
            }
        }));
    }


    /**
     * Scans every stored category for one whose "catg_id" matches recommendationType ignoring
     * case, then opens SearchResultsActivity with that category's "schemelist" as a JSON string
     * and finishes. For type "1" and stored categories with ids "2" then "1", the second
     * category's list is opened. With no match or no list, nothing happens and no message is
     * shown.
     */
    private void showAvailableSchemes() {
        if (SessionUtil.hasKey(this, "recommended_funds")) {
            try {
                JSONArray catgArray = new JSONArray(SessionUtil.getValueForKey(this, "recommended_funds"));
                for (int i = 0; i < catgArray.length(); i++) {
                    JSONObject catgObj = catgArray.getJSONObject(i);
                    // optString returns an empty string when "catg_id" is absent, so such entries
                    // never match a non-empty type.
                    if (catgObj.optString("catg_id").equalsIgnoreCase(recommendationType)) {
                        JSONArray schemelist = catgObj.optJSONArray("schemelist");
                        if (schemelist != null) {
                            Intent searchResultsIntent = new Intent(this, SearchResultsActivity.class);
                            searchResultsIntent.putExtra("scheme_ids", schemelist.toString());
                            searchResultsIntent.putExtra("recommendation_type", recommendationType);
                            startActivity(searchResultsIntent);
                            finish();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
