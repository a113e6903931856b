/*
 * Tests the payment screen reached after orders are placed: each test puts pending orders in the
 * stub, opens NetBankingActivity with the payment mode, order ids and total, and presses purchase.
 * The stub's nse_payments and nse_orders rows then show what was sent, and the started intent is
 * checked for the gateway page and its URL. The session comes from NseFlow's @Before.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvora.finnsys.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NetBankingActivityTest extends NseFlow {

    private static NetBankingActivity open(String mode, String orderIds, double total) {
        // orderIds is a comma-joined list of orders already in the stub, and total should be their
        // sum; the wait ends when the page container becomes visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetBankingActivity.class)
                .putExtra("iin", IIN).putExtra("subTxnType", "N").putExtra("paymentMode", mode)
                .putExtra("orderIds", orderIds).putExtra("total", total);
        NetBankingActivity activity = Robolectric.buildActivity(NetBankingActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.page_container).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(NetBankingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void netBankingPaysFromTheChosenBankOnTheExchangePage() {
        // Pending orders of 5000 and 10000, so the total passed below is 15000.
        order("41900001", "5000");
        order("41900002", "10000");
        NetBankingActivity activity = open("NETBANKING", "41900001,41900002", 15000);
        // Before any choice, the first of the investor's banks is shown.
        assertEquals("HDFC BANK LTD", text(activity, R.id.bankName));
        assertEquals("50100012345678", text(activity, R.id.ac_num));

        activity.findViewById(R.id.bank_dropdown).performClick();
        // The dropdown opens a list dialog; item 1 is the second bank, whose name and IFSC then
        // replace the first's.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("ICICI BANK LTD", text(activity, R.id.bankName));
        assertEquals("ICIC0000021", text(activity, R.id.ifsc_code));
        activity.findViewById(R.id.btn_purchase).performClick();

        Intent gateway = waitForStart(activity);
        assertEquals(PaymentGatewayActivity.class.getName(), gateway.getComponent().getClassName());
        // The payment is stored under the same comma-joined ids sent as orderIds and must carry
        // the account of the bank picked, not the default.
        JsonObject payment = rows("nse_payments", "order_ids", "41900001,41900002").get(0);
        assertEquals("NETBANKING", payment.get("payment_mode").getAsString());
        assertEquals("002101567890", payment.get("bank_account_no").getAsString());
        assertEquals("15000", payment.get("amount").getAsString());
        // Paying moves the order from PAYMENT_PENDING, as order() creates it, to
        // PAYMENT_INITIATED.
        assertEquals("PAYMENT_INITIATED", rows("nse_orders", "trxn_order_id", "41900002").get(0).get("order_status").getAsString());
        // The gateway URL is the stub origin plus the pay path and the new payment id.
        String url = stub.origin() + "/nse/v2/payments/pay/" + payment.get("payment_id").getAsString();
        assertEquals(url, gateway.getStringExtra("payment_url"));

        // Opening the started intent checks that the gateway page shows the mode and amount and
        // loads that URL in its WebView.
        PaymentGatewayActivity page = Robolectric.buildActivity(PaymentGatewayActivity.class, gateway).setup().get();
        assertEquals("Net Banking", page.getSupportActionBar().getTitle());
        assertTrue(page.getSupportActionBar().getSubtitle().toString().startsWith("Rs 15,000"));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.gateway_webview)).getLastLoadedUrl());
    }

    @Test
    public void upiNeedsAWellFormedUpiId() {
        order("41900011", "2500");
        NetBankingActivity activity = open("UPI", "41900011", 2500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etVpa).getVisibility());

        activity.findViewById(R.id.btn_purchase).performClick();
        // An empty UPI ID is refused with a toast, and no payment row is made.
        assertEquals("UPI ID is required.", ShadowToast.getTextOfLatestToast());
        assertTrue(rows("nse_payments", "order_ids", "41900011").isEmpty());

        ((EditText) activity.findViewById(R.id.etVpa)).setText("ravi.kumar");
        activity.findViewById(R.id.btn_purchase).performClick();
        // An ID without a handle is refused in a message dialog, and still no payment row is made.
        assertEquals("Invalid UPI ID ravi.kumar", reply());
        assertTrue(rows("nse_payments", "order_ids", "41900011").isEmpty());

        ((EditText) activity.findViewById(R.id.etVpa)).setText("ravi.kumar@okhdfc");
        activity.findViewById(R.id.btn_purchase).performClick();
        Intent gateway = waitForStart(activity);
        // A well-formed ID reaches the gateway titled UPI and is saved on the payment row.
        assertEquals("UPI", gateway.getStringExtra("title"));
        assertEquals("ravi.kumar@okhdfc", rows("nse_payments", "order_ids", "41900011").get(0).get("vpa").getAsString());
    }
}
