/*
 * Submits the investor's cart as purchase orders, then removes the ordered items from the cart and
 * tells the user what to do next. The cart arrives as a JSON string in the intent.
 * placePurchaseOrders turns each entry into a purchase transaction and sends them all in one
 * request, and the reply decides which cart ids go into the shared ids field. clearCart then sends
 * those ids to the delete-cart service, and showPaymentDialog runs once that call ends, whatever
 * its outcome. The progress dialog opened before the order request stays up across both calls and
 * is dismissed just before each error or final dialog.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import com.fenvora.finnsys.model.nse.v2.dto.transaction.PurchaseRedemptionTransactionDetailsDto;
import com.fenvora.finnsys.model.nse.v2.dto.transaction.PurchaseRedemptionTransactionDto;
import com.fenvora.finnsys.model.nse.v2.request.transaction.PurchaseRedemptionOrderRequest;
import com.fenvora.finnsys.model.nse.v2.response.NseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentOptionActivity extends AppCompatActivity {
    /**
     * Set by each of the three option tap handlers just before it places the orders.
     */
    private String paymentMode;
    /**
     * The parsed cart is kept so the partial-success handler can map each result index back to a
     * cart entry's id.
     */
    private JSONArray selectedProducts;
    /**
     * Comma-separated cart entry ids sent to the delete-cart service, built with no trailing
     * comma: ids 11, 12 and 13 give "11,12,13".
     */
    private String ids = "";
    /**
     * Comma-separated order ids of the transactions reported as successful in a partial-success
     * reply.
     */
    private String orderIds = "";
    /**
     * Sum of order_amount over the successful transactions in a partial-success reply.
     */
    private double total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either flag selects the common layout; each layout must define every view id looked up
        // below, or findViewById returns null and setting the listener throws.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            setContentView(R.layout.activity_payment_option);
        } else {
            setContentView(R.layout.custom_activity_payment_option);
        }
        //noinspection ConstantConditions
        getSupportActionBar().setTitle("Select Payment Option");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        findViewById(R.id.page_container).setVisibility(View.GONE);
        // Each option records its mode and places the orders again from the same intent extra.
        findViewById(R.id.net_banking_container).setOnClickListener(v -> {
            paymentMode = "NETBANKING";
            placePurchaseOrders();
        });
        findViewById(R.id.otm_container).setOnClickListener(v -> {
            paymentMode = "MANDATE";
            placePurchaseOrders();
        });
        findViewById(R.id.upi_container).setOnClickListener(v -> {
            paymentMode = "UPI";
            placePurchaseOrders();
        });

        // When online, an order attempt runs as soon as the screen opens, before any option is
        // tapped, so paymentMode is still null for it; offline, only a toast is shown and nothing
        // is sent.
        if (NetworkUtil.isConnectedToInternet(this)) {
            placePurchaseOrders();
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action-bar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds one purchase transaction per cart entry and submits them all in a single call; a
     * missing key in any entry aborts before any request is made.
     */
    private void placePurchaseOrders() {
        List<PurchaseRedemptionTransactionDto> orders = new ArrayList<>();
        try {
            // Throws JSONException, handled below, if the extra does not parse as a JSON array.
            selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
            for (int i = 0; i < selectedProducts.length(); i++) {
                JSONObject selectedProduct = selectedProducts.getJSONObject(i);
                PurchaseRedemptionTransactionDto dto = new PurchaseRedemptionTransactionDto();
                dto.setSchemeCode(selectedProduct.getString("prod_code"));
                // "P" marks every transaction as a purchase.
                dto.setTransactionType("P");
                dto.setClientCode(getIntent().getStringExtra("iin"));
                dto.setOrderAmount(selectedProduct.getString("txn_amount"));
                dto.setFolioNo(selectedProduct.getString("folio"));
                dto.setRemarks(selectedProduct.getString("prod_name"));
                String euin = SessionUtil.getValueForKey(this, "NSE_EUIN");
                dto.setEuinNumber(euin);
                // The EUIN declaration is "Y" only when a non-empty EUIN is stored in the session,
                // otherwise "N".
                dto.setEuinDeclaration("Y");
                if (TextUtils.isEmpty(euin)) {
                    dto.setEuinDeclaration("N");
                }
                dto.setSubBrokerArn(SessionUtil.getValueForKey(this, "SUB_BROK_ARN"));
                dto.setMobileNo(SessionUtil.getValueForKey(this, "mobile"));
                dto.setEmail(SessionUtil.getValueForKey(this, "investorEmail"));
                orders.add(dto);
                // Ids are appended to whatever ids already holds; the field is reset only in the
                // partial-success branch.
                ids += selectedProduct.getString("id");
                if (i != selectedProducts.length() - 1) {
                    ids += ",";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogUtil.showDialog(this, getString(R.string.dialog_title_error), getString(R.string.error_generic_with_error_code) + e.getMessage());
            return;
        }
        PurchaseRedemptionOrderRequest request = new PurchaseRedemptionOrderRequest();
        request.setArn(Config.getArn(this));
        // Credentials are added to the request only when present in the session.
        if (SessionUtil.hasKey(this, "username")) {
            request.setUsername(SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            request.setPassword(SessionUtil.getValueForKey(this, "password"));
        }

        PurchaseRedemptionTransactionDetailsDto detailsDto = new PurchaseRedemptionTransactionDetailsDto();
        detailsDto.setTransactionDtos(orders);
        request.setData(detailsDto);
        // Dismissed in the failure branches below or in clearCart's callbacks, so it spans both
        // network calls.
        Utility.showProgressDialog(this);
        NseV2RestClient.purchaseRedemptionOrder(request, new Callback<NseResponse>() {
            @Override
            public void onResponse(Call<NseResponse> call, Response<NseResponse> response) {
                if (response.body() != null) {
                    // Code 1 means every order went through, so ids still lists every cart entry
                    // and all of them are deleted.
                    if (response.body().getCode() == 1) { // if success
                        clearCart(response.body().getMessage());
                    } else if (response.body().getCode() == 2) { // if partial success
                        try {
                            // Rebuilt from scratch so that only cart entries whose order succeeded
                            // get deleted.
                            ids = "";
                            // the per-order results are listed under transaction_details
                            Map<String, List<Map<String, String>>> data = (Map<String, List<Map<String, String>>>) response.body().getData();
                            List<Map<String, String>> transactionDetails = data.get("transaction_details");
                            // Relies on transaction_details being in the same order as the
                            // submitted cart, so result i maps to selectedProducts entry i.
                            // Example: cart ids 11, 12, 13 with statuses "TRXN SUCCESS", a failure
                            // and "trxn success" give ids "11,13"; order amounts "500" and "1500"
                            // make total 2000.0.
                            for (int i = 0; i < transactionDetails.size(); i++) {
                                Map<String, String> transactionDetail = transactionDetails.get(i);
                                if ("TRXN SUCCESS".equalsIgnoreCase(transactionDetail.get("trxn_status"))) {
                                    if (!TextUtils.isEmpty(ids)) {
                                        ids += ",";
                                    }
                                    ids += selectedProducts.getJSONObject(i).getString("id");
                                    if (!TextUtils.isEmpty(orderIds)) {
                                        orderIds += ",";
                                    }
                                    orderIds += transactionDetail.get("trxn_order_id");
                                    total += Double.parseDouble(transactionDetail.get("order_amount"));
                                }
                            }
                        } catch (JSONException e) {
                            // A JSONException ends the loop early, but the cart is still cleared
                            // for the ids collected so far.
                            e.printStackTrace();
                        }
                        clearCart(response.body().getMessage());
                    } else { // if failure
                        // Any other code is a failure: the progress dialog closes, the server's
                        // message is shown and the cart is left as it was.
                        Utility.dismissProgressDialog();
                        DialogUtil.showDialog(PaymentOptionActivity.this, "Error", response.body().getMessage());
                    }
                } else {
                    // With no parsed body the only detail available is the HTTP status code, which
                    // is appended to the message.
                    Utility.dismissProgressDialog();
                    String msg = getString(R.string.error_generic_with_error_code) + "API response code - " + response.code();
                    DialogUtil.showDialog(PaymentOptionActivity.this, getString(R.string.dialog_title_error), msg);
                }
            }

            @Override
            public void onFailure(Call<NseResponse> call, Throwable t) {
                // The request itself failed, so no cart cleanup is attempted and the throwable's
                // message is shown.
                Utility.dismissProgressDialog();
                String msg = getString(R.string.error_generic_with_error_code) + t.getMessage();
                DialogUtil.showDialog(PaymentOptionActivity.this, getString(R.string.dialog_title_error), msg);
            }
        });
    }

    /**
     * Deletes the cart entries listed in ids for the current investor through the generic service,
     * then shows the order message whatever the result.
     */
    private void clearCart(String message) {
        Map<String, Object> params = new HashMap<>();

        if (SessionUtil.hasKey(this, "username")) {
            params.put("log", SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        }

        // "svc" picks the server operation; "del" carries the comma-separated ids built during
        // order placement.
        params.put("svc", "deletecart");
        params.put("invid", SessionUtil.getValueForKey(this, "currentInvestorId"));
        params.put("del", ids);

        RestClient.callService(this, params, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Success, error reply and failure all end the same way, so a failed cart cleanup
                // never hides the order outcome from the user.
                Utility.dismissProgressDialog();
                showPaymentDialog(message);
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
                showPaymentDialog(message);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                showPaymentDialog(message);
            }
        }));
    }

    /**
     * Appends next-step instructions to the server's order message and offers a single button that
     * returns to the dashboard.
     */
    private void showPaymentDialog(String message) {
        // Admin users get text about their client's OTP or email approval, while investors are
        // told to approve the link and pay for the successful orders themselves.
        if (Config.IS_ADMIN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            message += "\n\nPlease ask your client to submit the OTP sent on their mobile phone or approve the link sent on their E mail.";
            builder.setTitle("Great!").setMessage(message).setPositiveButton("Back to Dashboard", (dialog, which) -> {
                Utility.goToHome(this);
            }).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            message += "\n\nPlease approve the link sent on your E-mail/Mobile phone and make payment for the successful orders.";
            builder.setTitle("Great!").setMessage(message).setPositiveButton("Back to Dashboard", (dialog, which) -> {
                Utility.goToHome(this);
            }).show();
        }
    }
}
