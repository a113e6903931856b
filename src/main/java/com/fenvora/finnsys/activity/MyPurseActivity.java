/*
 * Two calls are chained under one progress dialog. The scheme lookup leaves the dialog up on
 * success and passes the first scheme found to the folio lookup. Whichever step ends the chain,
 * with a result, an error or a failure, dismisses the dialog. The folio step then swaps the
 * account details fragment into the container, passing the scheme JSON, the folio or "" and the
 * investor id used.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.fragment.MyPurseAccountDetailsFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * My Purse, the liquid fund (scheme 15587) the investor can redeem from instantly. Loads the
 * scheme from the scheme master (master.scheme.php, for the investor's gateway) and the investor's
 * folio in it (mypursefoliomaster, by the scheme's AMC), then shows them in
 * MyPurseAccountDetailsFragment in fragment_container; with no folio yet the fragment offers a
 * new one. The passbook is added over it in the same container, and back takes it off.
 */
public class MyPurseActivity extends AppCompatActivity {

    /**
     * Sent as "sid" to the scheme master and quoted in the not-found message.
     */
    private static final String MY_PURSE_SCHEME_ID = "15587";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purse);

        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());

        // Loaded only on first creation; after a recreation the fragment manager restores the
        // fragment already shown.
        if (savedInstanceState == null)
            getPurseInfo();
    }

    private void getPurseInfo() {
        // When offline, a dialog is shown and neither call is made.
        if (NetworkUtil.isConnectedToInternet(this)) {
            Map<String, Object> params = new HashMap<>();
            params.put("sid", MY_PURSE_SCHEME_ID);
            // The gateway name from the session selects which scheme master is searched.
            params.put("gwname", SessionUtil.getValueForKey(this, "GWNAME"));

            // Not dismissed on the success path here; getPurseFolio's callback closes it.
            Utility.showProgressDialog(this);

            RestClient.callFinnsysParent("master.scheme.php", params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response.body());
                            JSONArray jsonSchemeArray = jsonResponse.optJSONArray("result");
                            // Code 0 means success for this service, unlike the folio service,
                            // which also accepts 1. Only the first scheme in the result is used.
                            if (jsonResponse.getInt("code") == 0 && jsonSchemeArray != null && jsonSchemeArray.length() > 0) {
                                getPurseFolio(jsonSchemeArray.getJSONObject(0));
                            } else {
                                // Code 0 with an empty or missing result lands here, the same as
                                // any other code.
                                Utility.dismissProgressDialog();
                                DialogUtil.showErrorDialog(MyPurseActivity.this, getString(R.string.dialog_title_error),
                                        getString(R.string.error_generic_with_error_code) + "Scheme with ID " + MY_PURSE_SCHEME_ID
                                                + " not found for " + SessionUtil.getValueForKey(MyPurseActivity.this, "GWNAME"));
                            }
                        } catch (JSONException e) {
                            Utility.dismissProgressDialog();
                            DialogUtil.showErrorDialog(MyPurseActivity.this, getString(R.string.dialog_title_error),
                                    getString(R.string.error_generic_with_error_code) + e.getMessage());
                        }
                    } else
                        Utility.dismissProgressDialog();
                }

                @Override
                public void onResponseError() {
                    // Server errors only close the dialog here.
                    Utility.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    DialogUtil.showErrorDialog(MyPurseActivity.this, getString(R.string.dialog_title_error),
                            getString(R.string.error_generic_with_error_code) + t.getMessage());
                }
            }));
        } else {
            DialogUtil.showNoInternetConnectionDialog(this);
        }
    }

    /**
     * The investor's folio in the scheme's AMC: the selected member's in the individual view, the
     * first of the family's otherwise. None gives "", a folio still to be made.
     */
    private void getPurseFolio(JSONObject schemeMasterResult) {
        Map<String, Object> params = new HashMap<>();

        // Credentials are added only when stored in the session.
        if (SessionUtil.hasKey(this, "username"))
            params.put("log", SessionUtil.getValueForKey(this, "username"));
        if (SessionUtil.hasKey(this, "password"))
            params.put("pwd", SessionUtil.getValueForKey(this, "password"));

        params.put("svc", "mypursefoliomaster");
        // A scheme without AMC_ID sends an empty amcid.
        params.put("amcid", schemeMasterResult.optString("AMC_ID", ""));
        params.put("tojson", "1");

        String investorId = "";
        // Any value other than "true", including a missing key, means the family view. Then no
        // invid is sent and folioInvestorId stays "".
        if (Boolean.parseBoolean(SessionUtil.getValueForKey(this, "individualPortfolioView"))) {
            investorId = SessionUtil.getValueForKey(this, "currentInvestorId");
            params.put("invid", investorId);
        }
        // A final copy of the id, so the callback can hand it to the fragment.
        final String folioInvestorId = investorId;

        RestClient.callService(this, params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before the isFinishing check, so the dialog closes even when the
                // screen is on its way out.
                Utility.dismissProgressDialog();
                // Skipped while finishing, so no fragment transaction is committed on a closing
                // activity.
                if (response.body() != null && !isFinishing()) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response.body());
                        // Both 0 and 1 are accepted. When there is no results array, or it is
                        // empty, the folio stays "" and the fragment offers to open one.
                        if (jsonResponse.getInt("code") == 1 || jsonResponse.getInt("code") == 0) {
                            String folio = "";
                            JSONArray jsonFoliosArray = jsonResponse.optJSONArray("results");
                            if (jsonFoliosArray != null && jsonFoliosArray.length() > 0)
                                folio = jsonFoliosArray.getJSONObject(0).optString("folio");

                            // replace is used without a back stack entry, so back from this
                            // fragment leaves the activity.
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_container, MyPurseAccountDetailsFragment.newInstance(
                                            schemeMasterResult.toString(), folio, folioInvestorId))
                                    .commit();
                        } else {
                            // Any other code is shown as its number after the generic error text.
                            DialogUtil.showErrorDialog(MyPurseActivity.this, getString(R.string.dialog_title_error),
                                    getString(R.string.error_generic_with_error_code) + jsonResponse.getInt("code"));
                        }
                    } catch (JSONException e) {
                        // A parse error shows its message; no fragment is shown.
                        DialogUtil.showErrorDialog(MyPurseActivity.this, getString(R.string.dialog_title_error),
                                getString(R.string.error_generic_with_error_code) + e.getMessage());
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
                DialogUtil.showErrorDialog(MyPurseActivity.this, getString(R.string.dialog_title_error),
                        getString(R.string.error_generic_with_error_code) + t.getMessage());
            }
        }));
    }
}
