/*
 * Places mutual-fund redemption or switch orders for the cart items passed in the launching
 * Intent, then removes those items from the cart and tells the user to approve. The subTxnType
 * extra picks the path: "R" first fetches the client master report to choose a bank account and
 * then builds redemption orders, while anything else builds switch orders directly. Both order
 * calls share one callback, which decides which cart ids to delete and calls clearCart, and
 * clearCart in turn shows the success dialog and sends a client notification. The
 * selectedProducts, accountNumber and ids fields carry state between these asynchronous steps.
 */
package com.fenvora.finnsys.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.api.nse.v2.NseV2RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.nse.v2.dto.reports.ClientMasterReportDataDto;
import com.fenvora.finnsys.model.nse.v2.dto.transaction.PurchaseRedemptionTransactionDetailsDto;
import com.fenvora.finnsys.model.nse.v2.dto.transaction.PurchaseRedemptionTransactionDto;
import com.fenvora.finnsys.model.nse.v2.dto.transaction.SwitchTransactionDetailsDto;
import com.fenvora.finnsys.model.nse.v2.dto.transaction.SwitchTransactionDto;
import com.fenvora.finnsys.model.nse.v2.request.reports.ClientMasterReportRequest;
import com.fenvora.finnsys.model.nse.v2.request.transaction.PurchaseRedemptionOrderRequest;
import com.fenvora.finnsys.model.nse.v2.request.transaction.SwitchOrderRequest;
import com.fenvora.finnsys.model.nse.v2.response.NseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedeemSwitchActivity extends AppCompatActivity {

    /**
     * Cart items parsed from the selectedProducts extra by placeRedemptionOrders or
     * placeSwitchOrders; the order callback reads it by position to map each returned transaction
     * back to its cart id.
     */
    private JSONArray selectedProducts;
    /**
     * Bank account chosen in clientMasterReport and set on every redemption order; switch orders
     * do not use it. It stays null if the report gives neither a non-blank first account nor a
     * flagged one.
     */
    private String accountNumber;
    /**
     * Comma-separated cart item ids to delete, sent as the del parameter by clearCart; the order
     * builders append to it and the partial-success branch rebuilds it.
     */
    private String ids = "";

    /**
     * Shared by the redemption and switch order calls. Code 1 deletes every submitted item, code 2
     * deletes only the succeeded ones, and any other code or a missing body shows an error. On
     * codes 1 and 2 the progress dialog stays up until clearCart's call completes.
     */
    private Callback<NseResponse> callback = new Callback<NseResponse>() {
        @Override
        public void onResponse(Call<NseResponse> call, Response<NseResponse> response) {
            if (response.body() != null) {
                if (response.body().getCode() == 1) {
                    clearCart(response.body().getMessage());
                } else if (response.body().getCode() == 2) {
                    // Partial success: only the successful transactions are removed from the cart
                    try {
                        ids = "";
                        // Treats transaction_details as listing results in the same order as
                        // selectedProducts, so entry i belongs to cart item i. Example: ids 11, 12
                        // and 13 with statuses TRXN SUCCESS, failed and TRXN SUCCESS give ids
                        // "11,13".
                        List<Map<String, Object>> res = (List<Map<String, Object>>) ((Map<String, Object>) response.body().getData()).get("transaction_details");
                        for (int i = 0; i < res.size(); i++) {
                            if ("TRXN SUCCESS".equalsIgnoreCase((String) res.get(i).get("trxn_status"))) {
                                // The comma goes before every id after the first, so no trailing
                                // comma is left.
                                if (!TextUtils.isEmpty(ids)) {
                                    ids += ",";
                                }
                                ids += selectedProducts.getJSONObject(i).getString("id");
                            }
                        }
                    } catch (JSONException e) {
                        // If transaction_details is longer than selectedProducts, getJSONObject
                        // throws; ids keeps what was collected so far and clearCart still runs
                        // below.
                        e.printStackTrace();
                    }
                    clearCart(response.body().getMessage());
                } else {
                    Utility.dismissProgressDialog();
                    DialogUtil.showDialog(RedeemSwitchActivity.this, "Error", response.body().getMessage());
                }
            } else {
                Utility.dismissProgressDialog();
                // A null body leaves no server message, so the HTTP status code is appended to the
                // generic error text instead.
                String failedMsg = getString(R.string.error_generic_with_error_code) + "API response code - " + response.code();
                DialogUtil.showDialog(RedeemSwitchActivity.this,
                        getString(R.string.dialog_title_error), failedMsg);
            }
        }

        @Override
        public void onFailure(Call<NseResponse> call, Throwable t) {
            // Network or conversion failure: the throwable's message is shown in place of a status
            // code.
            Utility.dismissProgressDialog();
            String failedMsg = getString(R.string.error_generic_with_error_code) + t.getMessage();
            DialogUtil.showDialog(RedeemSwitchActivity.this,
                    getString(R.string.dialog_title_error), failedMsg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_switch);
        // Without connectivity only a toast is shown and no order is placed.
        if (NetworkUtil.isConnectedToInternet(this)) {
            // Only the redemption path needs a bank account, so it goes through clientMasterReport
            // first; any other subTxnType, including a missing one, is treated as a switch.
            if ("R".equalsIgnoreCase(getIntent().getStringExtra("subTxnType"))) {
                getSupportActionBar().setTitle("Redemption in progress");
                clientMasterReport();
            } else {
                getSupportActionBar().setTitle("Switch in progress");
                placeSwitchOrders();
            }
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the client's master record by the iin extra to pick the bank account for
     * redemption. Only a code 1 response continues to placeRedemptionOrders; every other outcome
     * ends with an error dialog.
     */
    protected void clientMasterReport() {
        ClientMasterReportRequest clientMasterReportRequest = new ClientMasterReportRequest();
        clientMasterReportRequest.setArn(Config.getArn(this));

        // Credentials are added only when present in the session, so the request can go out
        // without them.
        if (SessionUtil.hasKey(this, "username")) {
            clientMasterReportRequest.setUsername(SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            clientMasterReportRequest.setPassword(SessionUtil.getValueForKey(this, "password"));
        }

        ClientMasterReportDataDto clientMasterReportDataDto = new ClientMasterReportDataDto();
        clientMasterReportDataDto.setClientCode(getIntent().getStringExtra("iin"));
        clientMasterReportRequest.setData(clientMasterReportDataDto);

        Utility.showProgressDialog(this);

        NseV2RestClient.clientMasterReport(clientMasterReportRequest, new Callback<NseResponse>() {
            @Override
            public void onResponse(Call<NseResponse> call, Response<NseResponse> response) {
                // Dismissed before placeRedemptionOrders runs, because that method shows its own
                // progress dialog for the order call.
                Utility.dismissProgressDialog();

                if (response.body() != null) {
                    if (response.body().getCode() == 1) {
                        // Only the first report_data record is used.
                        List<Map<String, String>> res = (List<Map<String, String>>) ((Map<String, Object>) response.body().getData()).get("report_data");
                        Map<String, String> reportData = res.get(0);

                        // First account by default, overridden by any account flagged as default bank
                        if (!TextUtils.isEmpty(Objects.toString(reportData.get("account_no_1"), "").trim())) {
                            accountNumber = reportData.get("account_no_1");
                        }
                        // Each later flagged account overwrites the previous choice, so the
                        // highest-numbered flagged account wins. Example: YES on accounts 2 and 4
                        // gives account_no_4, and no flags give account_no_1. Objects.toString
                        // turns a missing key into an empty string before trimming.
                        if (!TextUtils.isEmpty(Objects.toString(reportData.get("account_no_2"), "").trim()) && "YES".equalsIgnoreCase(reportData.get("default_bank_flag_2"))) {
                            accountNumber = reportData.get("account_no_2");
                        }
                        if (!TextUtils.isEmpty(Objects.toString(reportData.get("account_no_3"), "").trim()) && "YES".equalsIgnoreCase(reportData.get("default_bank_flag_3"))) {
                            accountNumber = reportData.get("account_no_3");
                        }
                        if (!TextUtils.isEmpty(Objects.toString(reportData.get("account_no_4"), "").trim()) && "YES".equalsIgnoreCase(reportData.get("default_bank_flag_4"))) {
                            accountNumber = reportData.get("account_no_4");
                        }
                        if (!TextUtils.isEmpty(Objects.toString(reportData.get("account_no_5"), "").trim()) && "YES".equalsIgnoreCase(reportData.get("default_bank_flag_5"))) {
                            accountNumber = reportData.get("account_no_5");
                        }

                        placeRedemptionOrders();
                    } else {
                        DialogUtil.showDialog(RedeemSwitchActivity.this, "Error",
                                response.body().getMessage());
                    }
                } else {
                    String failedMsg = getString(R.string.error_generic_with_error_code) + "API response code - " + response.code();
                    DialogUtil.showDialog(RedeemSwitchActivity.this,
                            getString(R.string.dialog_title_error), failedMsg);
                }
            }

            @Override
            public void onFailure(Call<NseResponse> call, Throwable t) {
                Utility.dismissProgressDialog();

                String failedMsg = getString(R.string.error_generic_with_error_code) + t.getMessage();
                DialogUtil.showDialog(RedeemSwitchActivity.this,
                        getString(R.string.dialog_title_error), failedMsg);
            }
        });
    }

    /**
     * Builds one redemption order per cart item, appends each item's id to ids, and submits the
     * whole batch in one request handled by callback. A malformed item aborts the batch with an
     * error dialog before any request is sent.
     */
    private void placeRedemptionOrders() {
        List<PurchaseRedemptionTransactionDto> orders = new ArrayList<>();
        try {
            selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
            for (int i = 0; i < selectedProducts.length(); i++) {
                JSONObject prod = selectedProducts.getJSONObject(i);
                PurchaseRedemptionTransactionDto order = new PurchaseRedemptionTransactionDto();
                order.setSchemeCode(prod.getString("prod_code"));
                order.setTransactionType("R");
                order.setClientCode(getIntent().getStringExtra("iin"));
                order.setOrderAmount(prod.getString("txn_amount"));
                order.setFolioNo(prod.getString("folio"));
                order.setRemarks(prod.getString("prod_name"));
                // EUIN is read for each item; the declaration is Y when it is non-empty and N
                // otherwise.
                String euin = SessionUtil.getValueForKey(this, "NSE_EUIN");
                order.setEuinNumber(euin);
                order.setEuinDeclaration("Y");
                if (TextUtils.isEmpty(euin)) {
                    order.setEuinDeclaration("N");
                }
                // all_units and txn_units are passed through as strings from the cart item,
                // alongside txn_amount.
                order.setAllUnits(prod.getString("all_units"));
                order.setRedemptionUnits(prod.getString("txn_units"));
                order.setSubBrokerArn(SessionUtil.getValueForKey(this, "SUB_BROK_ARN"));
                // Null when clientMasterReport found no account.
                order.setAccountNo(accountNumber);
                order.setMobileNo(SessionUtil.getValueForKey(this, "mobile"));
                order.setEmail(SessionUtil.getValueForKey(this, "investorEmail"));
                orders.add(order);

                // Joined with commas and no trailing separator, so ids 5 and 7 give "5,7". Because
                // the string is appended to, it must be empty when this loop starts.
                ids += prod.getString("id");
                if (i != selectedProducts.length() -1) {
                    ids += ",";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogUtil.showDialog(this, getString(R.string.dialog_title_error), getString(R.string.error_generic_with_error_code) + e.getMessage());
            return;
        }

        PurchaseRedemptionOrderRequest purchaseRedemptionOrderRequest = new PurchaseRedemptionOrderRequest();
        purchaseRedemptionOrderRequest.setArn(Config.getArn(this));

        if (SessionUtil.hasKey(this, "username")) {
            purchaseRedemptionOrderRequest.setUsername(SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            purchaseRedemptionOrderRequest.setPassword(SessionUtil.getValueForKey(this, "password"));
        }

        PurchaseRedemptionTransactionDetailsDto purchaseRedemptionTransactionDetailsDto = new PurchaseRedemptionTransactionDetailsDto();
        purchaseRedemptionTransactionDetailsDto.setTransactionDtos(orders);
        purchaseRedemptionOrderRequest.setData(purchaseRedemptionTransactionDetailsDto);

        // Dismissed by the callback's error paths or when clearCart's call completes.
        Utility.showProgressDialog(this);
        NseV2RestClient.purchaseRedemptionOrder(purchaseRedemptionOrderRequest, callback);
    }

    /**
     * Same flow as placeRedemptionOrders but for switches: each item supplies a source scheme
     * (prod_code) and a target scheme (tgt_prod_code), and no bank account is set.
     */
    private void placeSwitchOrders() {
        List<SwitchTransactionDto> orders = new ArrayList<>();
        try {
            selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
            for (int i = 0; i < selectedProducts.length(); i++) {
                JSONObject prod = selectedProducts.getJSONObject(i);
                SwitchTransactionDto order = new SwitchTransactionDto();
                order.setFromSchemeCode(prod.getString("prod_code"));
                order.setToSchemeCode(prod.getString("tgt_prod_code"));
                order.setClientCode(getIntent().getStringExtra("iin"));
                order.setAmount(prod.getString("txn_amount"));
                order.setUnits(prod.getString("txn_units"));
                order.setAllUnits(prod.getString("all_units"));
                order.setFolioNo(prod.getString("folio"));
                // The remark is the target scheme's name, whereas redemptions use the source
                // scheme's name.
                order.setRemarks(prod.getString("tgt_prod_name"));
                String euin = SessionUtil.getValueForKey(this, "NSE_EUIN");
                order.setEuinNumber(euin);
                order.setEuinDeclaration("Y");
                if (TextUtils.isEmpty(euin)) {
                    order.setEuinDeclaration("N");
                }
                order.setSubBrokerArn(SessionUtil.getValueForKey(this, "SUB_BROK_ARN"));
                order.setMobileNo(SessionUtil.getValueForKey(this, "mobile"));
                order.setEmail(SessionUtil.getValueForKey(this, "investorEmail"));
                orders.add(order);
                ids += prod.getString("id");
                if (i != selectedProducts.length() -1) {
                    ids += ",";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SwitchOrderRequest switchOrderRequest = new SwitchOrderRequest();
        switchOrderRequest.setArn(Config.getArn(this));

        if (SessionUtil.hasKey(this, "username")) {
            switchOrderRequest.setUsername(SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            switchOrderRequest.setPassword(SessionUtil.getValueForKey(this, "password"));
        }

        SwitchTransactionDetailsDto switchTransactionDetailsDto = new SwitchTransactionDetailsDto();
        switchTransactionDetailsDto.setTransactionDtos(orders);
        switchOrderRequest.setData(switchTransactionDetailsDto);

        Utility.showProgressDialog(this);
        NseV2RestClient.switchOrder(switchOrderRequest, callback);
    }

    /**
     * Asks the deletecart service to remove the cart items listed in ids for the current investor.
     * The result is not inspected. Success, error and failure all dismiss the progress dialog and
     * show the success dialog with the order API's message, because this runs only after the order
     * call returned code 1 or 2.
     */
    private void clearCart(String message) {
        Map<String, Object> params = new HashMap<>();
        if (SessionUtil.hasKey(this, "username")) {
            params.put("log", SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        }
        params.put("svc", "deletecart");
        params.put("invid", SessionUtil.getValueForKey(this, "currentInvestorId"));
        params.put("del", ids);

        RestClient.callService(this, params, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                showTransactionInitiationSuccess(message);
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
                showTransactionInitiationSuccess(message);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                showTransactionInitiationSuccess(message);
            }
        }));
    }

    /**
     * Sends the client notification, then shows a dialog whose text depends on Config.IS_ADMIN.
     * Admins are told to have the client submit the OTP or approve the link; other users are told
     * to approve it themselves. The button returns to home through Utility.goToHome.
     */
    private void showTransactionInitiationSuccess(String message) {
        sendSuccessNotification();
        if (Config.IS_ADMIN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = message + "\n\nPlease ask your client to submit the OTP sent on their mobile phone or approve the link sent on their E mail.";
            builder.setTitle("Great!")
                    .setMessage(msg)
                    .setPositiveButton("Back to Dashboard", (dialog, which) -> Utility.goToHome(this))
                    .show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = message + "\n\nPlease approve the link sent on your E-mail/Mobile phone to complete the transaction.";
            builder.setTitle("Great!")
                    .setMessage(msg)
                    .setPositiveButton("Back to Dashboard", (dialog, which) -> Utility.goToHome(this))
                    .show();
        }
    }

    /**
     * Posts a msgtoclient message whose title and body name the order type: Redeem for subTxnType
     * R, Switch otherwise. The outcome is only printed to standard output and does not affect the
     * dialog already shown.
     */
    private void sendSuccessNotification() {
        String type = "";
        if ("R".equalsIgnoreCase(getIntent().getStringExtra("subTxnType"))) {
            type = "Redeem";
        } else {
            type = "Switch";
        }

        Map<String, Object> params = new HashMap<>();
        if (SessionUtil.hasKey(this, "username")) {
            params.put("log", SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        }
        params.put("svc", "msgtoclient");
        params.put("msgtyp", 3);
        params.put("ntitle", "Your " + type + " order approval pending");
        params.put("nbody", "Tansaction cart under " + type + " has been processed. Please check your email and approve it.");
        RestClient.callService(this, params, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                System.out.println("done");
            }

            @Override
            public void onResponseError() {
                System.out.println("fail");
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                System.out.println("fail");
            }
        }));
    }
}
