/*
 * Shows a support form that sends a subject and message about the user's advisor to the server and
 * then replaces the form with a thank-you panel. onCreate picks the layout, sets up the toolbar
 * and the advisor header, and calls init, which wires up the fields, the text watchers and the
 * submit button. Two QueryTextWatcher instances recolour the submit button whenever either field
 * changes, while the click handler separately checks that both fields are filled before raiseQuery
 * posts the request. A caller can open the screen straight on the thank-you panel by passing the
 * "is_query_submitted" extra.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SupportActivity extends AppCompatActivity {

    /**
     * Bound in init. The watchers and the click handler read etSubject and etDetails directly.
     */
    private EditText etSubject, etAdvisorName, etDetails;
    /**
     * rlProceed is both the submit button and the view recoloured by the watchers; rlThanks
     * replaces it and llMain once a query has been sent.
     */
    private RelativeLayout rlProceed, rlThanks;
    private LinearLayout llMain;
    private TextView tvGroupHeadName, tvGroupHeadEmail, tvAdvisor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The common layout is used both for the common build and for custom builds that reuse the
        // common UI.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            setContentView(R.layout.activity_support);
        } else {
            setContentView(R.layout.custom_activity_support);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Support");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        tvGroupHeadName = findViewById(R.id.tvGroupHeadName);
        tvGroupHeadEmail = findViewById(R.id.tvGroupHeadEmail);
        tvAdvisor = findViewById(R.id.tvAdvisor);

        // Fills the header views shown above the form before init wires up the rest.
        Utility.setHeader(this, tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);

        init();
    }

    /**
     * Must run after setContentView, because every lookup here depends on the chosen layout
     * defining these ids.
     */
    private void init() {

        etAdvisorName = findViewById(R.id.etAdvisorName);
        etSubject = findViewById(R.id.etSubject);
        etDetails = findViewById(R.id.etDetails);

        rlProceed = findViewById(R.id.rlProceed);
        rlThanks = findViewById(R.id.rlThanks);
        llMain = findViewById(R.id.llMain);
        // The advisor name is display-only: focus and clicks are turned off, so the field shows
        // the session's advisor_name but cannot be edited.
        etAdvisorName.setFocusableInTouchMode(false);
        etAdvisorName.setFocusable(false);
        etAdvisorName.setClickable(false);
        etAdvisorName.setText(SessionUtil.getValueForKey(this, "advisor_name"));

        // Each watcher tests both fields, so typing in either one updates the button state for the
        // pair.
        etSubject.addTextChangedListener(new QueryTextWatcher());
        etDetails.addTextChangedListener(new QueryTextWatcher());

        // The green or grey colour does not block clicks, so validation is repeated here.
        findViewById(R.id.rlProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty does not trim, so a subject of a single space passes this
                // check and is sent.
                if (TextUtils.isEmpty(etSubject.getText().toString())) {
                    Toast.makeText(SupportActivity.this, "Please enter Subject", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etDetails.getText().toString())) {
                    Toast.makeText(SupportActivity.this, "Please enter details", Toast.LENGTH_SHORT).show();
                } else {
                    raiseQuery();
                }
            }
        });

        // Opening with is_query_submitted=true hides the form and shows the thank-you panel
        // without sending anything.
        if (getIntent() != null && getIntent().getBooleanExtra("is_query_submitted", false)) {
            rlProceed.setVisibility(View.GONE);
            llMain.setVisibility(View.GONE);
            rlThanks.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the query to the server with the "mailtoadmin" service and shows a progress dialog
     * until one of the three callbacks dismisses it.
     */
    private void raiseQuery() {
        if (NetworkUtil.isConnectedToInternet(SupportActivity.this)) {
            final Map<String, Object> map = new HashMap<>();
            // Each credential is added only if the session holds it, so a missing one is left out
            // of the map rather than sent as null.
            if (SessionUtil.hasKey(this, "username")) {
                map.put("log", SessionUtil.getValueForKey(this, "username"));
            }
            if (SessionUtil.hasKey(this, "password")) {
                map.put("pwd", SessionUtil.getValueForKey(this, "password"));
            }
            map.put("svc", "mailtoadmin");
            map.put("subject", etSubject.getText().toString());
            map.put("body", etDetails.getText().toString());
            // Each callback below dismisses this dialog first, whichever way the call ends.
            Utility.showProgressDialog(SupportActivity.this);
            RestClient.callService(SupportActivity.this, map, new GenericCallBackWrapper(SupportActivity.this, new GenericResponseInterface<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    // A null body dismisses the dialog and shows nothing, leaving the form as it
                    // was.
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Only code 1 counts as success and switches to the thank-you panel;
                            // any other code, or a body that cannot be parsed, shows the generic
                            // error toast.
                            if (jsonObject.getInt("code") == 1) {
                                rlProceed.setVisibility(View.GONE);
                                llMain.setVisibility(View.GONE);
                                rlThanks.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(SupportActivity.this,
                                        SupportActivity.this.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SupportActivity.this,
                                    SupportActivity.this.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    Toast.makeText(SupportActivity.this,
                            SupportActivity.this.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }

                // Only the dialog is dismissed here; the reporting of this error is left to
                // GenericCallBackWrapper.
                @Override
                public void onResponseError() {
                    Utility.dismissProgressDialog();
                }
            }));
        } else {
            // Without a connection no request is built and the form stays filled in.
            Toast.makeText(SupportActivity.this, getString(R.string.internet_connection_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner class, so it can read both fields and the button of the enclosing activity.
     */
    private class QueryTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Green only when both fields are non-empty; clearing either field turns it grey
            // again. Example: subject "Fees" with empty details stays grey until the details field
            // gets a character.
            if (!TextUtils.isEmpty(etSubject.getText().toString()) && !TextUtils.isEmpty(etDetails.getText().toString())) {
                rlProceed.setBackgroundDrawable(ContextCompat.getDrawable(SupportActivity.this, R.drawable.bg_btn_green_rouded_corners));
            } else {
                rlProceed.setBackgroundDrawable(ContextCompat.getDrawable(SupportActivity.this, R.drawable.bg_btn_grey_rounded_corners));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
