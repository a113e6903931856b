/*
 * Shows a payment or mandate-approval page in a WebView, then polls the backend until the order or
 * mandate reaches a final status. The intent chooses the path. With isOtmRequest set, the activity
 * loads approveLink and polls mandate status; otherwise it loads payment_url and polls order
 * status. Each finished page load cancels the shared timer. It then checks status at once when the
 * URL contains the gateway handler path, or waits five seconds through startTimer. A check that
 * finds no final status restarts the timer, so polling goes on until a dialog is shown or a check
 * ends it. An approved order leads to clearCart, which sends a notification and shows the success
 * dialog.
 */
package com.fenvora.finnsys.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.api.mfu.MfuRestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.mfu.mandates.MfuGetMandateStatusResponse;
import com.fenvora.finnsys.model.mfu.transactions.MfuOrderStatusResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MfuPaymentGatewayActivity extends AppCompatActivity {
    /**
     * Read once in onCreate. The page listener and the timer use it to choose between mandate
     * checks and order checks.
     */
    private boolean isOtmRequest;
    /**
     * The only pending delayed status check. startTimer, page loads and onDestroy cancel it before
     * replacing or leaving it, so at most one countdown runs at a time.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_gateway);

        this.getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white);
        this.getSupportActionBar().setHomeAsUpIndicator(upArrow);

        WebView gateway = findViewById(R.id.gateway_webview);
        gateway.getSettings().setJavaScriptEnabled(true);
        isOtmRequest = getIntent().getBooleanExtra("isOtmRequest", false);

        // Runs after every page the WebView finishes loading, so each page either triggers a check
        // at once or starts a fresh five-second wait.
        gateway.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                // Cancelling first stops a countdown started for an earlier page from firing a
                // second, overlapping status check.
                if (timer != null) {
                    timer.cancel();
                }
                if (isOtmRequest) {
                    // A URL containing this handler path triggers an immediate mandate check. Any
                    // other page only schedules one five seconds later.
                    if (url.contains("EPayeezNetResHandler.do")) {
                        getMandateStatus();
                    }
                    else {
                        startTimer();
                    }
                }
                else {
                    String webRedirectionPath = "CalinMFUPGResponseHandler.do";
                    if (url.contains(webRedirectionPath)) {
                        // Passing false means the timed-check approval skip in getOrderStatus does
                        // not apply to this immediate check.
                        getOrderStatus(false);
                    }
                    else {
                        startTimer();
                    }
                }
            }

        });

        // Only one of the two URL extras is read, depending on the mode.
        if (isOtmRequest) {
            gateway.loadUrl(getIntent().getStringExtra("approveLink"));
        }
        else {
            gateway.loadUrl(getIntent().getStringExtra("payment_url"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Makes the toolbar up arrow behave exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown so no status check is started after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Schedules a single check five seconds from now. onTick does nothing, and onFinish runs the
     * check for the current mode, always with totalCheck true for orders. Callers that find no
     * final status call this again, which forms the polling loop.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                if (isOtmRequest) {
                    getMandateStatus();
                }
                else {
                    getOrderStatus(true);
                }
            }
        }.start();
    }

    /**
     * Queries order status using the orderReferenceNumber and can extras. totalCheck is true only
     * when the timer fired and false when the handler page loaded. Without a connection nothing is
     * sent and no timer is set, so polling stops without a message.
     */
    private void getOrderStatus(boolean totalCheck) {
        if (NetworkUtil.isConnectedToInternet(this)) {
            MfuRestClient.mfuOrderStatus(getIntent().getStringExtra("orderReferenceNumber"), getIntent().getStringExtra("can"), new Callback<MfuOrderStatusResponse>() {
                @Override
                public void onResponse(Call<MfuOrderStatusResponse> call, Response<MfuOrderStatusResponse> response) {
                    // Retrofit gives a null body for an unsuccessful HTTP status, so the code is
                    // shown and no further check is scheduled.
                    MfuOrderStatusResponse statusResponse = response.body();
                    if (statusResponse == null) {
                        DialogUtil.showDialog(MfuPaymentGatewayActivity.this, getString(R.string.dialog_title_error),
                                getString(R.string.error_generic_with_error_code) + "API response code - " + response.code());
                        return;
                    }
                    // Any code other than 1 leaves the screen as it is, with no dialog and no
                    // further check.
                    if (statusResponse.getCode() == 1) {
                        // On timed re-checks, a non-DM lumpsum order is never completed as approved here
                        boolean skipApproval = totalCheck && "N".equalsIgnoreCase(getIntent().getStringExtra("subTxnType")) && !"DM".equalsIgnoreCase(getIntent().getStringExtra("paymentMode"));
                        if (!skipApproval && "Approved".equalsIgnoreCase(statusResponse.getStatus())) {
                            // Clear from cart
                            clearCart();
                        }
                        else {
                            // Rejected or Canceled is final: the dialog's button sends the user
                            // home and the timer is not restarted.
                            if ("Rejected".equalsIgnoreCase(statusResponse.getStatus())
                                    || "Canceled".equalsIgnoreCase(statusResponse.getStatus())) {
                                new AlertDialog.Builder(MfuPaymentGatewayActivity.this)
                                        .setTitle("Transaction failed!")
                                        .setMessage("Oops! your Transaction could not be completed due to an error.")
                                        .setPositiveButton("Back to Dashboard", (dialog, which) -> Utility.goToHome(MfuPaymentGatewayActivity.this))
                                        .show();
                                return;
                            }
                            // An approved order left to the gateway's response page is not checked again
                            if (!"Approved".equalsIgnoreCase(statusResponse.getStatus())) {
                                startTimer();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<MfuOrderStatusResponse> call, Throwable throwable) {
                    // A transport failure only shows an error dialog, and polling ends because no
                    // timer is restarted.
                    String errorMessage = getString(R.string.error_generic_with_error_code) + throwable.getMessage();
                    DialogUtil.showDialog(MfuPaymentGatewayActivity.this, getString(R.string.dialog_title_error), errorMessage);
                }
            });
        }
    }

    /**
     * Checks the mandate identified by the can and mmrn extras. The listed codes in
     * getMmrnAggrStatus or getMmrnRegStatus end polling with a success or failure dialog whose
     * button finishes this activity. Any other status schedules another check in five seconds.
     */
    private void getMandateStatus() {
        if (NetworkUtil.isConnectedToInternet(this)) {
            MfuRestClient.mfuGetMandateStatus(getIntent().getStringExtra("can"), getIntent().getStringExtra("mmrn"), new Callback<MfuGetMandateStatusResponse>() {
                @Override
                public void onResponse(Call<MfuGetMandateStatusResponse> call, Response<MfuGetMandateStatusResponse> response) {
                    MfuGetMandateStatusResponse statusResponse = response.body();
                    if (statusResponse == null) {
                        DialogUtil.showDialog(MfuPaymentGatewayActivity.this, getString(R.string.dialog_title_error),
                                getString(R.string.error_generic_with_error_code) + "API response code - " + response.code());
                        return;
                    }
                    if (statusResponse.getCode() == 1) {
                        // The success test runs first, so an aggregator status of PA or AK wins
                        // even when the registration status is CL or PR.
                        if ("PA".equalsIgnoreCase(statusResponse.getMmrnAggrStatus())
                                || "AK".equalsIgnoreCase(statusResponse.getMmrnAggrStatus())) {
                            new AlertDialog.Builder(MfuPaymentGatewayActivity.this)
                                    .setTitle("Request Successful!")
                                    .setMessage("Your OTM creation request is successfully submitted to the bank. Please wait for the OTM to be approved before submitting a SIP.")
                                    .setPositiveButton("Close", (dialog, which) -> finish())
                                    .show();
                        }
                        else if ("CL".equalsIgnoreCase(statusResponse.getMmrnRegStatus())
                                || "PR".equalsIgnoreCase(statusResponse.getMmrnRegStatus())
                                || "RA".equalsIgnoreCase(statusResponse.getMmrnAggrStatus())
                                || "PR".equalsIgnoreCase(statusResponse.getMmrnAggrStatus())
                                || "PF".equalsIgnoreCase(statusResponse.getMmrnAggrStatus())
                                || "AC".equalsIgnoreCase(statusResponse.getMmrnAggrStatus())) {
                            new AlertDialog.Builder(MfuPaymentGatewayActivity.this)
                                    .setTitle("Request failed!")
                                    .setMessage("Oops! your OTM creation request failed due to an error.")
                                    .setPositiveButton("Close", (dialog, which) -> finish())
                                    .show();
                        }
                        else {
                            // Covers every other status, including null values, because
                            // equalsIgnoreCase on a literal returns false for null.
                            startTimer();
                        }
                    }
                }

                @Override
                public void onFailure(Call<MfuGetMandateStatusResponse> call, Throwable throwable) {
                    String errorMessage = getString(R.string.error_generic_with_error_code) + throwable.getMessage();
                    DialogUtil.showDialog(MfuPaymentGatewayActivity.this, getString(R.string.dialog_title_error), errorMessage);
                }
            });
        }
    }

    /**
     * Removes the items listed in the ids extra from the server cart through the deletecart
     * service. All three callbacks send the notification and show the success dialog, so the user
     * sees success whatever the deletion result. Without a connection neither step happens.
     */
    private void clearCart() {
        if (NetworkUtil.isConnectedToInternet(this)) {
            Map<String, Object> params = new HashMap<>();
            // Credentials are added only when the session holds them; svc, invid and del are
            // always sent.
            if (SessionUtil.hasKey(this, "username")) {
                params.put("log", SessionUtil.getValueForKey(this, "username"));
            }
            if (SessionUtil.hasKey(this, "password")) {
                params.put("pwd", SessionUtil.getValueForKey(this, "password"));
            }
            params.put("svc", "deletecart");
            params.put("invid", SessionUtil.getValueForKey(this, "currentInvestorId"));
            params.put("del", getIntent().getStringExtra("ids"));

            RestClient.callService(this, params, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    sendSuccessNotification();
                    showSuccessDialog();
                }

                @Override
                public void onResponseError() {
                    sendSuccessNotification();
                    showSuccessDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    sendSuccessNotification();
                    showSuccessDialog();
                }
            }));
        }
    }

    /**
     * The only button goes to the dashboard through Utility.goToHome rather than back to the
     * gateway page.
     */
    private void showSuccessDialog() {
        new AlertDialog.Builder(MfuPaymentGatewayActivity.this)
                .setTitle("Transaction successful!")
                .setMessage("Congratulations! you have successfully completed the Transaction.")
                .setPositiveButton("Back to Dashboard", (dialog, which) -> Utility.goToHome(MfuPaymentGatewayActivity.this))
                .show();
    }

    /**
     * Results of this call are only printed, and nothing else waits on it. txnType is Lumpsum only
     * when subTxnType is N, and SIP for any other or missing value.
     */
    private void sendSuccessNotification() {
        String txnType = "SIP";
        if ("N".equalsIgnoreCase(getIntent().getStringExtra("subTxnType"))) {
            txnType = "Lumpsum";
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
        params.put("ntitle", "Your " + txnType + " order submitted");
        // totalAmount defaults to 0 when the extra is absent, and the body then formats that zero.
        params.put("nbody", "Transaction cart of Rs " + Utility.currencyFormat(getIntent().getDoubleExtra("totalAmount", 0)) + " under " + txnType + " has been submitted. The updates will reflect in your app within 3 days.");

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
