/*
 * Checks the ARN typed in, sends it through RestClient.callWrapper behind a progress dialog and
 * reads the JSON reply. A reply with code 1 has its first result saved by
 * SplashActivity.saveArnInfo before LoginActivity replaces this screen. Any other code, a parse
 * error or a failed call shows an error dialog and leaves the user here to try again.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for the advisor's ARN, looks it up as SplashActivity does and saves the advisor, then goes
 * on to login.
 */
public class ARNActivity extends AppCompatActivity {

    private EditText etArn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arn);

        etArn = findViewById(R.id.etArn);
        // Trimming first means an ARN of only spaces is treated as empty and gets the toast rather
        // than a network call.
        findViewById(R.id.btnProceed).setOnClickListener(view -> getARNInfo(etArn.getText().toString().trim()));
    }

    private void getARNInfo(final String arn) {
        if (TextUtils.isEmpty(arn)) {
            Toast.makeText(this, getString(R.string.arn_required), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.isConnectedToInternet(this)) {
            DialogUtil.showErrorDialog(this, getString(R.string.dialog_title_error),
                    getString(R.string.internet_connection_error));
            return;
        }

        Utility.showProgressDialog(this);
        RestClient.callWrapper(arn, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first in both callbacks so the progress dialog goes away however the
                // call ends.
                Utility.dismissProgressDialog();
                try {
                    // String.valueOf turns a null body into the text null, which is not a JSON
                    // object and so ends in the JSONException branch.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                    if (jsonObject.getInt("code") == 1) {
                        // Only the first result is saved; an empty result array throws
                        // JSONException and shows the generic error.
                        SplashActivity.saveArnInfo(ARNActivity.this, jsonObject.getJSONArray("result").getJSONObject(0));
                        startActivity(new Intent(ARNActivity.this, LoginActivity.class));
                        // Finishing here keeps Back on the login screen from returning to ARN
                        // entry.
                        finish();
                    } else {
                        DialogUtil.showErrorDialog(ARNActivity.this, getString(R.string.dialog_title_error),
                                "Unable to find ARN " + arn + ". Response code is " + jsonObject.getInt("code"));
                    }
                } catch (JSONException e) {
                    DialogUtil.showErrorDialog(ARNActivity.this, getString(R.string.dialog_title_error),
                            getString(R.string.error_generic_with_error_code) + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                DialogUtil.showErrorDialog(ARNActivity.this, getString(R.string.dialog_title_error),
                        getString(R.string.error_generic_with_error_code) + t.getMessage());
            }
        });
    }
}
