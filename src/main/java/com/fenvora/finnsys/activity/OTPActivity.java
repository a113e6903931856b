/*
 * Verifies the one-time code the user types for the phone number that the previous login step
 * passed in. onCreate reads the phone and email extras, shows both with the email masked, and
 * wires the button to verifyOTP. verifyOTP rejects empty input and a missing connection, then
 * sends the phone number, the code, a device type and the Firebase token through
 * RestClient.callLogin. On code 1, every key of the reply's "result" object is copied into the
 * session as a string, and the app restarts at SplashActivity in a fresh task. Any other code, a
 * parse error or a network failure shows an error dialog and leaves the user here to retry.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Second step of login: shows where the OTP went, verifies it with master.login.asp and saves the
 * session the reply holds, then starts the app again as a logged-in user (SplashActivity).
 */
public class OTPActivity extends AppCompatActivity {

    /**
     * Kept as a field because verifyOTP sends it; it is null if the extra was not passed.
     */
    private String phoneNumber;
    private EditText etOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        phoneNumber = getIntent().getStringExtra("phoneNumber");
        String email = getIntent().getStringExtra("email");
        ((TextView) findViewById(R.id.tvOtpSentTo)).setText(getString(R.string.otp_sent_to, phoneNumber,
                EmailMasker.maskEmail(email)));
        etOtp = findViewById(R.id.etOtp);
        findViewById(R.id.btnVerify).setOnClickListener(view -> verifyOTP());
    }

    private void verifyOTP() {
        // Trimmed, so input made only of spaces counts as empty and is rejected below.
        String otp = etOtp.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            Toast.makeText(this, getString(R.string.otp_required), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the request is sent; both callbacks dismiss it before doing anything else.
        Utility.showProgressDialog(this);
        Map<String, Object> request = new HashMap<>();
        request.put("mob", phoneNumber);
        request.put("otp", otp);
        request.put("dtyp", "A");
        request.put("did", Utility.getFirebaseToken(this));
        RestClient.callLogin(this, request, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                try {
                    // String.valueOf turns a null body into the text "null", which JSONObject
                    // rejects, so an empty reply ends in the catch dialog rather than a
                    // NullPointerException.
                    JSONObject reply = new JSONObject(String.valueOf(response.body()));
                    if (reply.getInt("code") == 1) {
                        JSONObject session = reply.getJSONObject("result");
                        // Copies every key of "result" into the session as it stands, using the
                        // server's key names, so later screens read those names. getString turns
                        // numbers and booleans into text.
                        for (Iterator<String> keys = session.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            SessionUtil.saveValueForKey(OTPActivity.this, key, session.getString(key));
                        }
                        Intent intent = new Intent(OTPActivity.this, SplashActivity.class);
                        // Clearing the task removes this screen and the earlier login screens, so
                        // Back from the restarted app does not return to the code entry.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // Prefers the server's "message". Without one, it appends the numeric code
                        // to the generic error text; for code 2, "2" is appended.
                        DialogUtil.showDialog(OTPActivity.this, getString(R.string.dialog_title_error),
                                reply.optString("message", getString(R.string.error_generic_with_error_code) + reply.getInt("code")));
                    }
                } catch (JSONException e) {
                    // Also reached when "code" or "result" is missing from the reply, not only
                    // when the body isn't JSON.
                    DialogUtil.showDialog(OTPActivity.this, getString(R.string.dialog_title_error),
                            getString(R.string.error_generic_with_error_code) + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                DialogUtil.showDialog(OTPActivity.this, getString(R.string.dialog_title_error),
                        getString(R.string.error_generic_with_error_code) + t.getMessage());
            }
        });
    }
}
