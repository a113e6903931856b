/*
 * Base activity for paying NSE orders. A subclass calls setup to show the total and wire the
 * purchase button, and calls clientMasterReport to load up to five bank accounts for the client
 * named by the "iin" extra. That report's callback fills bankList and bankDataList in parallel,
 * then hands control to the subclass's setupBankDropDown, or closes the activity when no account
 * is usable. A purchase tap runs a connectivity check, then isValidForm, then initiatePayment,
 * which builds a payment request from intent extras plus either the chosen mandate or the chosen
 * bank, and passes a successful result to onPurchaseSuccess.
 */
package com.fenvora.finnsys.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.nse.v2.NseV2RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.nse.v2.dto.payments.OrderPaymentDataDto;
import com.fenvora.finnsys.model.nse.v2.dto.reports.ClientMasterReportDataDto;
import com.fenvora.finnsys.model.nse.v2.request.payments.OrderPaymentRequest;
import com.fenvora.finnsys.model.nse.v2.request.reports.ClientMasterReportRequest;
import com.fenvora.finnsys.model.nse.v2.response.NseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Abstract Activity class for NSE purchase. Bank details are fetched from the client master report (v2) of the NSE API.
 */
public abstract class AbstractNsePurchaseActivity extends AppCompatActivity {

    /**
     * One map per usable bank account, keyed BANK_NAME, AC_TYPE, AC_NO, IFSC_CODE, BRANCH_CITY and
     * DEFAULT_BANK. Entry i describes the bank named at bankList index i, so a dropdown position
     * over bankList indexes this list directly.
     */
    protected List<Map<String, String>> bankDataList;
    protected List<String> bankList;
    /**
     * Position in bankDataList that initiatePayment reads for every non-mandate mode; it starts at
     * 0, which is the first usable account in report order.
     */
    protected int selectedBankIndex = 0;
    /**
     * Mandate labels picked by selectedIndex; each label is the key into acceptedOtmData, whose
     * inner map must hold MANDATE_ID. Neither is filled in this class, so the subclass must set
     * both before a MANDATE payment.
     */
    protected List<String> otmList;
    protected Map<String, Map<String, String>> acceptedOtmData;
    protected int selectedIndex = 0;
    /**
     * Filled by isValidForm only in UPI mode, yet sent by initiatePayment for every non-mandate
     * mode, so other modes send the empty default.
     */
    protected String vpa = "";

    /**
     * This method sets the total payable amount in the "total_amount" view of an inheritor layout and sets onclick of purchase button.
     * Concrete class must call super.setup() if declare the same method to initialize the same.
     */
    protected void setup() {
        TextView totalAmount = findViewById(R.id.total_amount);
        // A missing "total" extra is formatted as 0. Unlike the purchase button, total_amount is
        // not null-checked, so every inheriting layout must contain it.
        totalAmount.setText(Utility.currencyFormat(getIntent().getDoubleExtra("total", 0)));
        TextView mPurchase = findViewById(R.id.btn_purchase);
        // The purchase button is optional; a layout without it gets no click handler and never
        // reaches initiatePayment through here.
        if (mPurchase != null) {
            mPurchase.setOnClickListener(view -> {
                // Connectivity is checked before validation, so an offline user sees only the
                // connection toast and never the UPI ID prompt.
                if (NetworkUtil.isConnectedToInternet(AbstractNsePurchaseActivity.this)) {
                    if (isValidForm()) {
                        initiatePayment();
                    }
                } else {
                    Toast.makeText(AbstractNsePurchaseActivity.this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Method to get banks associated with iin/folio in order to make payment from.
     */
    protected void clientMasterReport() {
        ClientMasterReportRequest clientMasterReportRequest = new ClientMasterReportRequest();
        clientMasterReportRequest.setArn(Config.getArn(this));
        // Credentials are copied from the session only when the key exists; a missing key leaves
        // that request field unset.
        if (SessionUtil.hasKey(this, "username")) {
            clientMasterReportRequest.setUsername(SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            clientMasterReportRequest.setPassword(SessionUtil.getValueForKey(this, "password"));
        }
        ClientMasterReportDataDto clientMasterReportDataDto = new ClientMasterReportDataDto();
        // The "iin" extra is the client code whose bank accounts the report returns.
        clientMasterReportDataDto.setClientCode(getIntent().getStringExtra("iin"));
        clientMasterReportRequest.setData(clientMasterReportDataDto);
        // The progress dialog opened here is dismissed as the first step of both onResponse and
        // onFailure, so every outcome closes it.
        Utility.showProgressDialog(this);
        NseV2RestClient.clientMasterReport(clientMasterReportRequest, new Callback<NseResponse>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call<NseResponse> call, Response<NseResponse> response) {
                Utility.dismissProgressDialog();
                if (response.body() != null) {
                    if (response.body().getCode() == 1) {
                        // The payload is expected to be a map whose "report_data" list has, as its
                        // first entry, a flat map of fields numbered 1 to 5 for each bank slot.
                        Map<String, List<Map<String, String>>> data = (Map<String, List<Map<String, String>>>) response.body().getData();
                        List<Map<String, String>> report = data.get("report_data");
                        Map<String, String> reportData = report.get(0);
                        // Both lists are rebuilt on each successful response, so a repeated report
                        // call replaces the previous banks rather than appending to them.
                        bankDataList = new ArrayList<>();
                        bankList = new ArrayList<>();
                        // A slot is kept only when its account number is non-blank after trimming.
                        // For example, if account_no_2 is "  " and account_no_3 is filled, slot 3
                        // becomes index 1 in both lists, so list positions need not match the slot
                        // numbers.
                        if (!TextUtils.isEmpty(reportData.get("account_no_1").trim())) {
                            bankList.add(reportData.get("bank_name_1"));
                            Map<String, String> bankData = new HashMap<>();
                            bankData.put("BANK_NAME", reportData.get("bank_name_1"));
                            bankData.put("AC_TYPE", reportData.get("account_type_1"));
                            bankData.put("AC_NO", reportData.get("account_no_1"));
                            bankData.put("IFSC_CODE", reportData.get("ifsc_code_1"));
                            bankData.put("BRANCH_CITY", reportData.get("bank_branch_1"));
                            bankData.put("DEFAULT_BANK", reportData.get("default_bank_flag_1"));
                            bankDataList.add(bankData);
                        }
                        if (!TextUtils.isEmpty(reportData.get("account_no_2").trim())) {
                            bankList.add(reportData.get("bank_name_2"));
                            Map<String, String> bankData = new HashMap<>();
                            bankData.put("BANK_NAME", reportData.get("bank_name_2"));
                            bankData.put("AC_TYPE", reportData.get("account_type_2"));
                            bankData.put("AC_NO", reportData.get("account_no_2"));
                            bankData.put("IFSC_CODE", reportData.get("ifsc_code_2"));
                            bankData.put("BRANCH_CITY", reportData.get("bank_branch_2"));
                            bankData.put("DEFAULT_BANK", reportData.get("default_bank_flag_2"));
                            bankDataList.add(bankData);
                        }
                        if (!TextUtils.isEmpty(reportData.get("account_no_3").trim())) {
                            bankList.add(reportData.get("bank_name_3"));
                            Map<String, String> bankData = new HashMap<>();
                            bankData.put("BANK_NAME", reportData.get("bank_name_3"));
                            bankData.put("AC_TYPE", reportData.get("account_type_3"));
                            bankData.put("AC_NO", reportData.get("account_no_3"));
                            bankData.put("IFSC_CODE", reportData.get("ifsc_code_3"));
                            bankData.put("BRANCH_CITY", reportData.get("bank_branch_3"));
                            bankData.put("DEFAULT_BANK", reportData.get("default_bank_flag_3"));
                            bankDataList.add(bankData);
                        }
                        if (!TextUtils.isEmpty(reportData.get("account_no_4").trim())) {
                            bankList.add(reportData.get("bank_name_4"));
                            Map<String, String> bankData = new HashMap<>();
                            bankData.put("BANK_NAME", reportData.get("bank_name_4"));
                            bankData.put("AC_TYPE", reportData.get("account_type_4"));
                            bankData.put("AC_NO", reportData.get("account_no_4"));
                            bankData.put("IFSC_CODE", reportData.get("ifsc_code_4"));
                            bankData.put("BRANCH_CITY", reportData.get("bank_branch_4"));
                            bankData.put("DEFAULT_BANK", reportData.get("default_bank_flag_4"));
                            bankDataList.add(bankData);
                        }
                        if (!TextUtils.isEmpty(reportData.get("account_no_5").trim())) {
                            bankList.add(reportData.get("bank_name_5"));
                            Map<String, String> bankData = new HashMap<>();
                            bankData.put("BANK_NAME", reportData.get("bank_name_5"));
                            bankData.put("AC_TYPE", reportData.get("account_type_5"));
                            bankData.put("AC_NO", reportData.get("account_no_5"));
                            bankData.put("IFSC_CODE", reportData.get("ifsc_code_5"));
                            bankData.put("BRANCH_CITY", reportData.get("bank_branch_5"));
                            bankData.put("DEFAULT_BANK", reportData.get("default_bank_flag_5"));
                            bankDataList.add(bankData);
                        }
                        // With no usable slot, the user is told and the activity finishes, because
                        // no bank can be chosen for payment.
                        if (!bankList.isEmpty()) {
                            setupBankDropDown();
                        } else {
                            Toast.makeText(AbstractNsePurchaseActivity.this, "You do not have any supported bank associated with your account.", Toast.LENGTH_LONG).show();
                            AbstractNsePurchaseActivity.this.finish();
                            return;
                        }
                    } else {
                        // A body with a code other than 1 is an API-level error, and the server's
                        // message is shown as is.
                        DialogUtil.showDialog(AbstractNsePurchaseActivity.this, "Error", response.body().getMessage());
                        return;
                    }
                } else {
                    // A null body, such as on a non-2xx HTTP status, is reported with the HTTP
                    // status code appended to the generic error text.
                    String errorMessage = getString(R.string.error_generic_with_error_code) + "API response code - " + response.code();
                    DialogUtil.showDialog(AbstractNsePurchaseActivity.this, getString(R.string.dialog_title_error), errorMessage);
                    return;
                }
            }

            @Override
            public void onFailure(Call<NseResponse> call, Throwable t) {
                Utility.dismissProgressDialog();
                // Transport failures, such as no network or a parse error, show the throwable's
                // message after the generic error text.
                String errorMessage = getString(R.string.error_generic_with_error_code) + t.getMessage();
                DialogUtil.showDialog(AbstractNsePurchaseActivity.this, getString(R.string.dialog_title_error), errorMessage);
            }
        });
    }

    /**
     * Abstract method declaring setup of bank dropdown.
     */
    protected abstract void setupBankDropDown();

    /**
     * Method to validate form data; for UPI payment mode a UPI ID is required.
     */
    protected boolean isValidForm() {
        boolean isValidForm = true;
        // The mode is compared case-insensitively; any mode other than UPI passes validation
        // without checks.
        if ("UPI".equalsIgnoreCase(getIntent().getStringExtra("paymentMode"))) {
            // In UPI mode the layout must contain etVpa; the value is stored in vpa so
            // initiatePayment can send it.
            vpa = ((EditText) findViewById(R.id.etVpa)).getText().toString();
            if (TextUtils.isEmpty(vpa)) {
                Toast.makeText(this, "UPI ID is required.", Toast.LENGTH_LONG).show();
                isValidForm = false;
            }
        }
        return isValidForm;
    }

    /**
     * Builds the order-payment request from the ARN, the session credentials, and the paymentMode,
     * iin and orderIds extras. It then adds either the mandate ID or the bank details and posts
     * the request, passing the returned data to onPurchaseSuccess only when the response code is
     * 1.
     */
    protected void initiatePayment() {
        OrderPaymentRequest orderPaymentRequest = new OrderPaymentRequest();
        orderPaymentRequest.setArn(Config.getArn(this));
        if (SessionUtil.hasKey(this, "username")) {
            orderPaymentRequest.setUsername(SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            orderPaymentRequest.setPassword(SessionUtil.getValueForKey(this, "password"));
        }
        OrderPaymentDataDto orderPaymentDataDto = new OrderPaymentDataDto();
        orderPaymentDataDto.setPaymentMode(getIntent().getStringExtra("paymentMode"));
        orderPaymentDataDto.setClientCode(getIntent().getStringExtra("iin"));
        orderPaymentDataDto.setOrderIds(getIntent().getStringExtra("orderIds"));
        // MANDATE mode sends only the mandate ID. The bank account, IFSC code, callback URL and
        // UPI ID are left unset, and the bank selection is ignored.
        if ("MANDATE".equalsIgnoreCase(getIntent().getStringExtra("paymentMode"))) {
            String mandate = otmList.get(selectedIndex);
            orderPaymentDataDto.setMandateId(acceptedOtmData.get(mandate).get("MANDATE_ID"));
        } else {
            // Every other mode needs bankDataList to be loaded, so clientMasterReport must have
            // succeeded before the purchase button is tapped.
            Map<String, String> bankInfo = bankDataList.get(selectedBankIndex);
            orderPaymentDataDto.setBankAccountNo(bankInfo.get("AC_NO"));
            orderPaymentDataDto.setIfscCode(bankInfo.get("IFSC_CODE"));
            // The callback URL is the configured base URL with "txn.return.html" appended.
            orderPaymentDataDto.setCallbackUrl(URLConstants.getBaseUrl(this) + "txn.return.html");
            orderPaymentDataDto.setVpa(vpa);
        }
        orderPaymentRequest.setData(orderPaymentDataDto);
        Utility.showProgressDialog(this);
        NseV2RestClient.orderPayment(orderPaymentRequest, new Callback<NseResponse>() {
            @Override
            public void onResponse(Call<NseResponse> call, Response<NseResponse> response) {
                Utility.dismissProgressDialog();
                if (response.body() != null) {
                    if (response.body().getCode() == 1) {
                        // The response data is passed on unconverted; its shape is for the
                        // subclass to handle.
                        onPurchaseSuccess(response.body().getData());
                    } else {
                        DialogUtil.showDialog(AbstractNsePurchaseActivity.this, "Error", response.body().getMessage());
                    }
                } else {
                    // As in the report call, a null body is shown with the HTTP status code, and
                    // no success handler runs.
                    String errorMessage = getString(R.string.error_generic_with_error_code) + "API response code - " + response.code();
                    DialogUtil.showDialog(AbstractNsePurchaseActivity.this, getString(R.string.dialog_title_error), errorMessage);
                }
            }

            @Override
            public void onFailure(Call<NseResponse> call, Throwable t) {
                Utility.dismissProgressDialog();
                // A network or conversion failure shows the throwable's message after the generic
                // error text, and the user stays on this screen to retry.
                String errorMessage = getString(R.string.error_generic_with_error_code) + t.getMessage();
                DialogUtil.showDialog(AbstractNsePurchaseActivity.this, getString(R.string.dialog_title_error), errorMessage);
            }
        });
    }

    /**
     * Method to execute when purchase/payment is successful.
     *
     * @param orderPaymentData as payment data returned by the API
     */
    protected abstract void onPurchaseSuccess(Object orderPaymentData);
}
