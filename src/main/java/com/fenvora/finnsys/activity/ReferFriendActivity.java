/*
 * Lets the user refer a friend by name, mobile number and optional e-mail, and sends the referral
 * to the backend referclient service. onCreate picks one of two layouts from Config flags, fills
 * the header through Utility.setHeader and wires the proceed button to submitReference.
 * submitReference checks connectivity and runs isValidClientData, which also copies the form into
 * fields. Only then does it build the request from those fields and the session credentials.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ReferFriendActivity extends AppCompatActivity {

    /**
     * Filled by isValidClientData from the form, then read when building the request and the
     * success message.
     */
    private String newClientName, newClientPhone, newClientEmail;
    private TextView tvGroupHeadName, tvGroupHeadEmail, tvAdvisor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either flag selects the common layout; otherwise the custom layout is loaded. Both
        // layouts must provide the view ids looked up below.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            setContentView(R.layout.activity_refer_friend);
        } else {
            setContentView(R.layout.custom_activity_refer_friend);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Refer a Friend");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        tvGroupHeadName = findViewById(R.id.tvGroupHeadName);
        tvGroupHeadEmail = findViewById(R.id.tvGroupHeadEmail);
        tvAdvisor = findViewById(R.id.tvAdvisor);
        TextView tvReferFriendDetails = findViewById(R.id.tvReferFriendDetails);
        tvReferFriendDetails.setText("Refer " + getString(R.string.app_name) + " to your friends & encourage them for investing for better future.");
        Utility.setHeader(this, tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);

        findViewById(R.id.rlProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReference();
            }
        });
    }

    /**
     * The toolbar's up arrow behaves like the back button; other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void submitReference() {
        if (NetworkUtil.isConnectedToInternet(this)) {
            // Validation must run first because it stores the form values in the fields read
            // below. On failure it has already shown a toast.
            if (isValidClientData()) {
                Utility.showProgressDialog(this);

                Map<String, Object> params = new HashMap<>();
                if (SessionUtil.hasKey(this, "username")) {
                    params.put("log", SessionUtil.getValueForKey(this, "username"));
                }
                if (SessionUtil.hasKey(this, "password")) {
                    params.put("pwd", SessionUtil.getValueForKey(this, "password"));
                }
                params.put("svc", "referclient");
                params.put("toname", newClientName);
                params.put("toemail", newClientEmail);
                params.put("tomob", newClientPhone);

                RestClient.callService(this, params, new GenericCallBackWrapper(this,
                        new GenericResponseInterface<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                Utility.dismissProgressDialog();
                                try {
                                    if (response.body() != null) {
                                        // The body is a JSON string. A code of 1 means the
                                        // referral was accepted, and any other code is shown in
                                        // the error dialog. A null body only dismisses the
                                        // progress dialog.
                                        JSONObject res = new JSONObject(response.body());

                                        if (res.getInt("code") == 1) {
                                            DialogUtil.showDialog(ReferFriendActivity.this, "Referral Success", "We have received your reference and will get in touch with " + newClientName + " soon.");
                                        } else {
                                            String failedMsg = getString(R.string.error_generic_with_error_code) + "API response code " + res.getInt("code");
                                            DialogUtil.showDialog(ReferFriendActivity.this,
                                                    getString(R.string.dialog_title_error), failedMsg);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Reached when the body is not JSON or has no integer code.
                                    e.printStackTrace();
                                    Toast.makeText(ReferFriendActivity.this,
                                            getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                }
                            }

                            // Only the progress dialog is dismissed here; no message is shown.
                            @Override
                            public void onResponseError() {
                                Utility.dismissProgressDialog();
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Utility.dismissProgressDialog();
                                Toast.makeText(ReferFriendActivity.this,
                                        getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            }
                        })
                );
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the three inputs into the fields and checks them in order, stopping at the first
     * failure with a toast. Values are not trimmed, so a name made only of spaces passes the empty
     * check.
     */
    private boolean isValidClientData() {

        newClientName = ((EditText) findViewById(R.id.new_client_name)).getText().toString();
        newClientPhone = ((EditText) findViewById(R.id.new_client_phone)).getText().toString();
        newClientEmail = ((EditText) findViewById(R.id.new_client_email)).getText().toString();

        if (TextUtils.isEmpty(newClientName)) {
            Toast.makeText(ReferFriendActivity.this, "Referred Name is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(newClientPhone)) {
            Toast.makeText(ReferFriendActivity.this, "Mobile Number is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The mobile number must be exactly 10 characters, so "98765" is rejected. Its characters
        // are not checked here.
        if (newClientPhone.length() != 10) {
            Toast.makeText(ReferFriendActivity.this, "Please enter a valid Mobile Number.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // E-mail is optional, but must be well-formed when given
        if (!TextUtils.isEmpty(newClientEmail)) {
            Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            if (!pattern.matcher(newClientEmail).matches()) {
                Toast.makeText(ReferFriendActivity.this, "Please enter a valid E Mail.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
