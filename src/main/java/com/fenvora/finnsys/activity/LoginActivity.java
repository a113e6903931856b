/*
 * Runs the phone-number sign-in screen: it shows the advisor's stored contact details, checks the
 * typed number and sends it to the login endpoint to ask for a one-time code. The screen layout
 * comes from flags in Config, and the advisor text comes from SessionUtil values saved earlier.
 * Pressing proceed validates the number into a field, checks connectivity, then sends the request
 * through RestClient. A code of 1 in the reply opens OTPActivity with the number and the returned
 * email; any other outcome shows an error dialog.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set only by isValidPhone, then read by requestOTP and its callback when building the request
     * and the OTPActivity extras.
     */
    private String phoneNumber;
    private TextView tvAdvisorName;
    private TextView tvAddress;
    private TextView tvEmail;
    private TextView tvWebsite;
    private TextView tvMobile;
    private ImageView imgCross;
    private EditText phone_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either flag selects the shared layout; otherwise the custom layout is used, so both
        // layouts must define every view id looked up below.
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            setContentView(R.layout.activity_login);
        } else {
            setContentView(R.layout.custom_activity_login);
        }

        tvAdvisorName = findViewById(R.id.tvAdvisorName);
        tvAddress = findViewById(R.id.tvAddress);
        tvEmail = findViewById(R.id.tvEmail);
        tvWebsite = findViewById(R.id.tvWebsite);
        tvMobile = findViewById(R.id.tvMobile);
        imgCross = findViewById(R.id.imgCross);
        phone_num = findViewById(R.id.phone_num);

        // Values come from the session store; whatever a key holds is shown as is.
        tvAdvisorName.setText(SessionUtil.getValueForKey(this, "advisor_name"));
        tvAddress.setText(SessionUtil.getValueForKey(this, "advisor_address"));
        tvEmail.setText(SessionUtil.getValueForKey(this, "advisor_email"));
        tvWebsite.setText(SessionUtil.getValueForKey(this, "advisor_website"));
        tvMobile.setText(SessionUtil.getValueForKey(this, "advisor_mobile"));

        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());

        // Shows the clear button only while the field has text.
        phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(phone_num.getText().toString().length() > 0) {
                    imgCross.setVisibility(View.VISIBLE);
                } else {
                    imgCross.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Setting empty text also fires the watcher above, which hides the button as well.
        imgCross.setOnClickListener(view -> {
            phone_num.setText("");
            imgCross.setVisibility(View.GONE);
        });

        findViewById(R.id.tvPrivacy).setOnClickListener(view -> {
            openPrivacyPolicy();
        });

        findViewById(R.id.rlProceed).setOnClickListener(view -> requestOTP());
    }

    private void openPrivacyPolicy() {
        // With Config.IS_COMMON set, the fixed disclaimer page is opened; otherwise the base URL
        // from URLConstants plus privacy.php is opened.
        String url = URLConstants.getBaseUrl(this) + "privacy.php";
        String disclaimerUrl = "https://vendor.example/app/disclaimer.html";
        Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
        intent.putExtra("activity_title", "Privacy Policy");
        intent.putExtra("web_view_url", Config.IS_COMMON? disclaimerUrl: url);
        startActivity(intent);
    }

    private void requestOTP() {

        // Validation runs before the connectivity check, so an offline user still gets the number
        // toasts first.
        if (isValidPhone()) {

            if (NetworkUtil.isConnectedToInternet(this)) {

                // Both onResponse and onFailure dismiss this dialog, so no outcome of the call
                // leaves it showing.
                Utility.showProgressDialog(LoginActivity.this);

                Map<String, Object> jsonRequest = new HashMap<>();
                jsonRequest.put("mob", phoneNumber);
                jsonRequest.put("dtyp", "A");
                jsonRequest.put("dver", "6.3.16");
                jsonRequest.put("dbn", 112);
                // The device id sent is the Firebase token returned by Utility.
                jsonRequest.put("did", Utility.getFirebaseToken(this));

                RestClient.callLogin(this, jsonRequest, new Callback<String>() {

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        Utility.dismissProgressDialog();

                        // With a null body the dialog is already gone and nothing else is shown;
                        // a body that can't be read is shown as an error.
                        if (response.body() != null) {

                            try {

                                JSONObject responseJson = new JSONObject(response.body());
                                // getInt throws JSONException when "code" is missing or not
                                // numeric, which leads to the catch branch below.
                                int responseCode = responseJson.getInt("code");

                                // Only code 1 counts as success. For example, a reply code of 0
                                // shows the generic error text with 0 appended.
                                if (responseCode == 1) {

                                    Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
                                    intent.putExtra("phoneNumber", phoneNumber);
                                    // An empty string is passed when the reply has no email.
                                    intent.putExtra("email", responseJson.optString("email",""));
                                    startActivity(intent);
                                } else {
                                    String errorMessage = getString(R.string.error_generic_with_error_code)+ responseJson.getInt("code");
                                    DialogUtil.showDialog(LoginActivity.this, getString(R.string.dialog_title_error), errorMessage);
                                }

                            } catch (JSONException je) {
                                je.printStackTrace();
                                // The parser's exception message is appended to the generic error
                                // text.
                                DialogUtil.showDialog(LoginActivity.this, getString(R.string.dialog_title_error), getString(R.string.error_generic_with_error_code) + je.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                        Utility.dismissProgressDialog();

                        // Covers transport failures such as no route or timeout, using the
                        // throwable's message.
                        String errorMessage = getString(R.string.error_generic_with_error_code)+ t.getMessage();
                        DialogUtil.showDialog(LoginActivity.this, getString(R.string.dialog_title_error), errorMessage);
                    }
                });
            } else {

                Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the field's text in phoneNumber as a side effect and returns whether it may be sent.
     * Only the length is checked, not which characters are used: "98765" fails with a length of 5,
     * while any 10 characters pass.
     */
    private boolean isValidPhone() {

        // Reads the same view as the phone_num field by id, so the number checked is the one
        // currently on screen.
        phoneNumber = ((EditText) findViewById(R.id.phone_num)).getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {

            Toast.makeText(this, "Mobile number is required.", Toast.LENGTH_SHORT).show();
            return false;
        } else {

            if (phoneNumber.length() != 10) {

                Toast.makeText(this, "Please enter a valid mobile number.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
