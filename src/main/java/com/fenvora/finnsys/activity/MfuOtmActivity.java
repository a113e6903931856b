/*
 * Each passed-in OTM is drawn as a coloured text row, and the account's banks fill a spinner. On
 * tap, the limit and bank are checked and a perpetual mandate starting today is sent. On success,
 * the approval link and MMRN go to the gateway screen and this screen closes. Errors show a dialog
 * and keep the screen open, so the user can retry.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.mfu.MfuRestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.BankBean;
import com.fenvora.finnsys.model.OtmBean;
import com.fenvora.finnsys.model.mfu.mandates.MfuCreateMandateDto;
import com.fenvora.finnsys.model.mfu.mandates.MfuCreateMandateResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The OTMs (one-time mandates) of an MFU account, as SelectInvestorActivity hands them over (can,
 * bankList, otmList), and a new OTM on one of the account's banks: registered with MFU
 * (MfuRestClient.mfuCreateMandate), then approved by the investor in MfuPaymentGatewayActivity.
 */
public class MfuOtmActivity extends AppCompatActivity {

    /**
     * Never null after onCreate. Spinner positions index directly into this list, so the two must
     * stay in the same order.
     */
    private List<BankBean> bankList;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfu_otm);
        getSupportActionBar().setTitle("View OTMs");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        ((TextView) findViewById(R.id.tvOtmCan)).setText("CAN - " + getIntent().getStringExtra("can"));
        // The extras are cast without a check; a missing otmList gives null, which showOtms
        // handles.
        List<OtmBean> otmList = (List<OtmBean>) getIntent().getSerializableExtra("otmList");
        bankList = (List<BankBean>) getIntent().getSerializableExtra("bankList");
        // A missing bank list becomes empty. The spinner then has no items and createOtm stops
        // with the no-bank toast.
        if (bankList == null) {
            bankList = new ArrayList<>();
        }
        showOtms(otmList);

        List<String> banks = new ArrayList<>();
        for (BankBean bank : bankList) {
            // Each spinner label pairs the bank name with a masked account, e.g. account 12345678
            // shows as "xxxx5678".
            banks.add(bank.getBankName() + " - " + mask(bank.getBankAccountNo()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, banks);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.spOtmBank)).setAdapter(adapter);
        findViewById(R.id.rlCreateOtm).setOnClickListener(view -> createOtm());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showOtms(List<OtmBean> otmList) {
        LinearLayout llOtms = findViewById(R.id.llOtms);
        // A null or empty list shows the "no OTM" text and adds no rows.
        if (otmList == null || otmList.isEmpty()) {
            findViewById(R.id.tvNoOtm).setVisibility(View.VISIBLE);
            return;
        }
        for (OtmBean otm : otmList) {
            TextView tvOtm = new TextView(this);
            tvOtm.setPadding(0, 12, 0, 12);
            // Only status "1" counts as approved, drawn green; any other status is grey and reads
            // "Not approved yet".
            boolean approved = "1".equalsIgnoreCase(otm.getStatus());
            tvOtm.setTextColor(approved ? 0xFF2E7D32 : 0xFF616161);
            tvOtm.setText(otm.getBankName() + " - " + mask(otm.getBankAccountNo())
                    + "\nLimit Rs " + otm.getMaxAmount() + "   MMRN " + otm.getMmrn()
                    + "\n" + (approved ? "Approved" : "Not approved yet"));
            llOtms.addView(tvOtm);
        }
    }

    /**
     * Values that are null, empty or shorter than four characters come back unchanged. Longer ones
     * keep only their last four characters: "1234" gives "xxxx1234", and "987654321" gives
     * "xxxx4321".
     */
    private static String mask(String accountNo) {
        if (TextUtils.isEmpty(accountNo) || accountNo.length() < 4) {
            return accountNo;
        }
        return "xxxx" + accountNo.substring(accountNo.length() - 4);
    }

    private void createOtm() {
        String amount = ((EditText) findViewById(R.id.etOtmAmount)).getText().toString().trim();
        // getSelectedItemPosition gives -1 when the spinner is empty; the bounds check below
        // catches that before bankList.get.
        int position = ((Spinner) findViewById(R.id.spOtmBank)).getSelectedItemPosition();
        if (position < 0 || position >= bankList.size()) {
            Toast.makeText(this, "This account has no bank to create an OTM on.", Toast.LENGTH_LONG).show();
            return;
        }
        // An empty limit, or one that parses to zero or less, is rejected before any network
        // check.
        if (TextUtils.isEmpty(amount) || Long.parseLong(amount) <= 0) {
            Toast.makeText(this, "Please enter the OTM limit.", Toast.LENGTH_LONG).show();
            return;
        }
        // Connectivity is checked only after the input passes, so bad input gets its toast even
        // offline.
        if (!NetworkUtil.isConnectedToInternet(this)) {
            DialogUtil.showNoInternetConnectionDialog(this);
            return;
        }
        // Read again from the intent and kept final so the callback can pass the same CAN on to
        // the gateway.
        final String can = getIntent().getStringExtra("can");
        MfuCreateMandateDto dto = new MfuCreateMandateDto();
        dto.setArn(Config.getArn(this));
        dto.setEuin(SessionUtil.getValueForKey(this, "MFU_EUIN"));
        dto.setCan(can);
        // Using the same position in bankList maps the shown label to that bank's id.
        dto.setBankId(bankList.get(position).getBankId());
        dto.setAmount(amount);
        // Today's date in day-month-year form. The English locale keeps the digits and separators
        // fixed whatever the device language.
        dto.setStartDate(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
        // An empty end date is sent together with the perpetual flag "Y".
        dto.setEndDate("");
        dto.setPerpetualFlag("Y");

        // Both callback branches dismiss this dialog before showing anything else.
        Utility.showProgressDialog(this);
        MfuRestClient.mfuCreateMandate(dto, new Callback<MfuCreateMandateResponse>() {
            @Override
            public void onResponse(Call<MfuCreateMandateResponse> call, Response<MfuCreateMandateResponse> response) {
                Utility.dismissProgressDialog();
                MfuCreateMandateResponse body = response.body();
                // A null body, as on a non-success HTTP status, reports only the HTTP code.
                if (body == null) {
                    DialogUtil.showDialog(MfuOtmActivity.this, getString(R.string.dialog_title_error),
                            getString(R.string.error_generic_with_error_code) + "API response code - " + response.code());
                } else if (body.getCode() == 1) {
                    Intent intent = new Intent(MfuOtmActivity.this, MfuPaymentGatewayActivity.class);
                    intent.putExtra("isOtmRequest", true);
                    intent.putExtra("approveLink", body.getApproveLink());
                    intent.putExtra("can", can);
                    intent.putExtra("mmrn", body.getMmrn());
                    intent.putExtra("title", "Approve OTM");
                    startActivity(intent);
                    finish();
                } else {
                    // The message comes first, then each error on its own line after a dash. A
                    // reply with neither gives an empty dialog body.
                    StringBuilder sb = new StringBuilder();
                    if (body.getMessage() != null) {
                        sb.append(body.getMessage()).append("\n");
                    }
                    if (body.getErrors() != null) {
                        for (String error : body.getErrors()) {
                            sb.append("\n- ").append(error);
                        }
                    }
                    DialogUtil.showDialog(MfuOtmActivity.this, getString(R.string.dialog_title_error), sb.toString());
                }
            }

            @Override
            public void onFailure(Call<MfuCreateMandateResponse> call, Throwable t) {
                Utility.dismissProgressDialog();
                // Transport failures show the exception message after the generic error text.
                DialogUtil.showDialog(MfuOtmActivity.this, getString(R.string.dialog_title_error),
                        getString(R.string.error_generic_with_error_code) + t.getMessage());
            }
        });
    }
}
