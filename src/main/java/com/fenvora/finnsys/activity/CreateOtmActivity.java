/*
 * Collects bank-mandate details for an account passed in through the launching Intent and submits
 * one mandate registration through NseV2RestClient. onCreate fills the bank fields from Intent
 * extras and wires three picker dialogs, which store a code string in a field while showing the
 * chosen label. The create button runs createMandate, which calls validateData to read the holder
 * name and amount from the screen. It then hides the form and builds the request from session
 * credentials, extras and the picked codes. Any error response or failure puts the form back.
 * Picks must be made before submitting, since validation reads the fields the dialogs set.
 */
package com.fenvora.finnsys.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.nse.v2.NseV2RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.nse.v2.dto.registration.MandateRegistrationDetailsDto;
import com.fenvora.finnsys.model.nse.v2.dto.registration.MandateRegistrationDto;
import com.fenvora.finnsys.model.nse.v2.request.registration.MandateRegistrationRequest;
import com.fenvora.finnsys.model.nse.v2.response.NseResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateOtmActivity extends AppCompatActivity {

    /**
     * Hold the picked codes and the values last read by validateData; each stays null until its
     * dialog pick or validation sets it, and TextUtils.isEmpty treats that null as empty.
     */
    private String accHolder, accountType, mandateType, achAmount, channelType;
    /**
     * When true, validateData skips the numeric parse and the minimum-amount check, so any
     * non-empty amount text passes.
     */
    private boolean viewOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags false selects the custom layout, and either flag true selects the common one,
        // so every view id used below has to exist in both layouts.
        if (!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI) {
            setContentView(R.layout.custom_activity_create_otm);
        } else {
            setContentView(R.layout.activity_create_otm);
        }

        // No toolbar is installed here, so these calls rely on the window's own action bar; a null
        // from getSupportActionBar would throw.
        getSupportActionBar().setTitle("Create OTM");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        // Defaults to false when the extra is absent, which turns on the full amount check.
        viewOnly = getIntent().getBooleanExtra("viewOnly", false);

        ((TextView) findViewById(R.id.bank_name)).setText(getIntent().getStringExtra("BANK_NAME"));
        ((TextView) findViewById(R.id.acc_no)).setText(getIntent().getStringExtra("AC_NO"));
        ((EditText) findViewById(R.id.holder1)).setText(getIntent().getStringExtra("iinName"));
        ((TextView) findViewById(R.id.branch_name)).setText(getIntent().getStringExtra("BRANCH_CITY"));
        ((TextView) findViewById(R.id.ifsc)).setText(getIntent().getStringExtra("IFSC_CODE"));

        // Each tap builds a fresh dialog, and a later pick overwrites the code stored by an
        // earlier one.
        findViewById(R.id.account_type_dropdown).setOnClickListener(v -> showAccountTypeDialog());

        findViewById(R.id.mandate_type_dropdown).setOnClickListener(v -> showMandateTypeDialog());
        findViewById(R.id.channel_type_dropdown).setOnClickListener(v -> showChannelTypeDialog());

        // All validation and the network call happen only from this button; nothing is submitted
        // automatically.
        findViewById(R.id.create_otm).setOnClickListener(v -> createMandate());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adapter positions map one-to-one onto the codes in the switch, so labels and cases must move
     * together; tapping the third row (which = 2) stores "NE" and shows "NRE Account".
     */
    private void showAccountTypeDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        builderSingle.setTitle("Select Account Type");

        adapter.add("Savings Account");
        adapter.add("Current Account");
        adapter.add("NRE Account");
        adapter.add("NRO Account");

        // Cancelling leaves accountType and the displayed label as they were.
        builderSingle.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        builderSingle.setAdapter(adapter, (dialog, which) -> {
            switch (which) {
                case 0:
                    accountType = "SB";
                    break;
                case 1:
                    accountType = "CB";
                    break;
                case 2:
                    accountType = "NE";
                    break;
                case 3:
                    accountType = "NO";
                    break;
                default:
                    break;
            }
            ((TextView) findViewById(R.id.account_type)).setText(adapter.getItem(which));
            dialog.dismiss();
        });
        builderSingle.show();
    }

    /**
     * Offers a single row, so position 0 is the only pick and stores "E"; a label added to the
     * adapter without a matching case would display but leave mandateType at its previous value.
     */
    private void showMandateTypeDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        builderSingle.setTitle("Select Mandate Type");
        adapter.add("Online/E-Mandate");

        builderSingle.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        builderSingle.setAdapter(adapter, (dialog, which) -> {
            switch (which) {
                case 0:
                    mandateType = "E";
                    break;
            }
            ((TextView) findViewById(R.id.mandate_type)).setText(adapter.getItem(which));
            dialog.dismiss();
        });
        builderSingle.show();
    }

    /**
     * Maps "Net Banking" to "NET" and "Debit Card" to "DC" by adapter position, like the other
     * pickers.
     */
    private void showChannelTypeDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        builderSingle.setTitle("Select Verification Mode");
        adapter.add("Net Banking");
        adapter.add("Debit Card");

        builderSingle.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        builderSingle.setAdapter(adapter, (dialog, which) -> {
            switch (which) {
                case 0:
                    channelType = "NET";
                    break;
                case 1:
                    channelType = "DC";
                    break;
            }
            ((TextView) findViewById(R.id.channel_type)).setText(adapter.getItem(which));
            dialog.dismiss();
        });
        builderSingle.show();
    }

    /**
     * Validation runs first so achAmount is freshly read, then connectivity is checked; both
     * return before the form is hidden, so an early exit leaves the screen untouched.
     */
    private void createMandate() {
        if (!validateData()) return;

        if (!NetworkUtil.isConnectedToInternet(this)) {
            Toast.makeText(CreateOtmActivity.this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Hiding the form and button during the request stops a second submit; every non-success
        // path below reverses these three visibility changes.
        findViewById(R.id.page_container).setVisibility(View.GONE);
        findViewById(R.id.create_otm).setVisibility(View.GONE);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        MandateRegistrationRequest registrationRequest = new MandateRegistrationRequest();
        // Credentials are set only when stored in the session; otherwise those request fields are
        // left unset.
        registrationRequest.setArn(Config.getArn(this));
        if (SessionUtil.hasKey(this, "username"))
            registrationRequest.setUsername(SessionUtil.getValueForKey(CreateOtmActivity.this, "username"));
        if (SessionUtil.hasKey(this, "password"))
            registrationRequest.setPassword(SessionUtil.getValueForKey(CreateOtmActivity.this, "password"));

        // The request carries a list, but this screen always sends exactly one mandate wrapped in
        // the details object.
        List<MandateRegistrationDto> mandateRegistrationDtos = new ArrayList<>();
        MandateRegistrationDto mandateRegistrationDto = new MandateRegistrationDto();
        // Client code, account number and IFSC come straight from the extras, the same values
        // shown on screen.
        mandateRegistrationDto.setClientCode(getIntent().getStringExtra("iin"));
        mandateRegistrationDto.setAmount(achAmount);
        mandateRegistrationDto.setMandateType(mandateType);
        mandateRegistrationDto.setAccountNo(getIntent().getStringExtra("AC_NO"));
        mandateRegistrationDto.setAccountType(accountType);

        mandateRegistrationDto.setIfscCode(getIntent().getStringExtra("IFSC_CODE"));

        // Mandate starts tomorrow and ends 39 years after that
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year, so from the last day of a month the start is the
        // first of the next; adding 39 years to a 29 February start lands on 28 February when the
        // target year is not a leap year.
        calendar.add(Calendar.DATE, 1);
        // Formats with the device's default locale and time zone.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        mandateRegistrationDto.setStartDate(df.format(calendar.getTime()));
        calendar.add(Calendar.YEAR, 39);
        mandateRegistrationDto.setEndDate(df.format(calendar.getTime()));

        mandateRegistrationDtos.add(mandateRegistrationDto);

        MandateRegistrationDetailsDto dto = new MandateRegistrationDetailsDto();
        dto.setMandateRegistrationDtos(mandateRegistrationDtos);

        registrationRequest.setData(dto);

        // The progress dialog is shown in addition to the in-layout progress bar, and each
        // callback path dismisses it.
        Utility.showProgressDialog(this);
        NseV2RestClient.mandateRegistration(registrationRequest, new Callback<NseResponse>() {
            @Override
            public void onResponse(Call<NseResponse> call, Response<NseResponse> response) {
                // Retrofit gives a null body for non-2xx replies, so that branch reports
                // response.code() instead of a server message.
                if (response.body() != null) {
                    // Only code 1 counts as success; any other code shows the server's message and
                    // restores the form.
                    if (response.body().getCode() == 1) {
                        Utility.dismissProgressDialog();
                        String message = response.body().getMessage()
                                + "\nPlease approve the OTP link sent on your Email/Mobile No to complete Mandate registration.";

                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateOtmActivity.this);
                        // Not cancelable, so Close is the only way out and it goes home; the form
                        // stays hidden on this path.
                        builder.setCancelable(false);
                        builder.setTitle("Success")
                                .setMessage(message)
                                .setPositiveButton("Close", (dialog, which) -> {
                                    Utility.goToHome(CreateOtmActivity.this);
                                })
                                .show();

                    } else {
                        Utility.dismissProgressDialog();
                        findViewById(R.id.page_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.create_otm).setVisibility(View.VISIBLE);
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        DialogUtil.showDialog(CreateOtmActivity.this, "Error", response.body().getMessage());
                    }

                } else {
                    Utility.dismissProgressDialog();
                    findViewById(R.id.page_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.create_otm).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    // The HTTP status is appended to the generic error text, giving the user a
                    // code to report.
                    final String message = getString(R.string.error_generic_with_error_code) + "API response code - " + response.code();
                    DialogUtil.showDialog(CreateOtmActivity.this, getString(R.string.dialog_title_error), message);
                }
            }

            @Override
            public void onFailure(Call<NseResponse> call, Throwable t) {
                Utility.dismissProgressDialog();
                findViewById(R.id.page_container).setVisibility(View.VISIBLE);
                findViewById(R.id.create_otm).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                // If the throwable has no message, string concatenation appends the text "null".
                final String message = getString(R.string.error_generic_with_error_code) + t.getMessage();
                DialogUtil.showDialog(CreateOtmActivity.this, getString(R.string.dialog_title_error), message);
            }
        });
    }

    /**
     * Reads holder name and amount into fields on every call, then checks holder, account type,
     * mandate type and amount in that order; the first failure shows a toast and returns false.
     * The channel type pick is not checked here.
     */
    private boolean validateData() {
        accHolder = ((EditText) findViewById(R.id.holder1)).getText().toString();
        achAmount = ((EditText) findViewById(R.id.amount)).getText().toString();

        if (TextUtils.isEmpty(accHolder)) {
            Toast.makeText(this, "Account Holder Name is required.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(accountType)) {
            Toast.makeText(this, "Please select an Account Type.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(mandateType)) {
            Toast.makeText(this, "Please select a Mandate Type.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(achAmount)) {
            Toast.makeText(this, "ACH amount is required.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!viewOnly) {
            final double amt;
            try {
                // The parsed value is used only for this check; the request carries achAmount as
                // the typed text.
                amt = Double.parseDouble(achAmount);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Please enter a valid ACH amount.", Toast.LENGTH_SHORT).show();
                return false;
            }
            // totalAmount defaults to 0 when the extra is missing, so then any non-negative amount
            // passes; an equal amount also passes, e.g. a total of 5000 accepts "5000" but rejects
            // "4999.5".
            final double totalAmount = getIntent().getDoubleExtra("totalAmount", 0);
            if (amt < totalAmount) {
                Toast.makeText(this, "ACH amount must be greator than '" + totalAmount + "'.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }


        return true;
    }
}
