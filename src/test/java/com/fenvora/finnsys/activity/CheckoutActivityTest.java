/*
 * Runs the checkout screen under Robolectric against the shared stub server and checks which
 * screen a confirmed cart leads to and what that screen is given. confirm builds the launch
 * intent, sets the activity up and clicks the confirm row; target and waitForStart then read the
 * intent it started. The MFU cases go further: they open the gateway page from that intent, have
 * the investor approve, and read the client message the server recorded. Each test logs in against
 * the stub's origin before any screen is built.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CheckoutActivityTest extends AppTest {

    /**
     * Two purchase rows of 5000 and 10000, so a confirmed checkout should total 15000; ids 7001
     * and 7002 are the rows the MFU purchase test expects gone from the cart.
     */
    private static final String CART = "[{\"id\":7001,\"sub_txn_type\":\"N\",\"prod_name\":\"Fund A\",\"txn_amount\":\"5000\"},"
            + "{\"id\":7002,\"sub_txn_type\":\"N\",\"prod_name\":\"Fund B\",\"txn_amount\":\"10000\"}]";

    /** Starts the screen as SelectInvestorActivity does for an account and confirms. */
    private CheckoutActivity confirm(String subTxnType, String selectedProducts, String extra, String value) {
        // An iin and an investor name go on every intent; the gateway is chosen only by the
        // optional extra.
        Intent intent = new Intent().putExtra("iin", "5011000001").putExtra("iinName", "Ravi Kumar")
                .putExtra("selectedProducts", selectedProducts).putExtra("subTxnType", subTxnType);
        // With no extra the default routing is used; passing "can" with a value is what sends a
        // switch or redemption to the MFU screen.
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        // setup() takes the activity through create, start and resume, so the confirm view exists
        // and can take the click.
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        activity.findViewById(R.id.rlConfirm).performClick();
        return activity;
    }

    private static String target(CheckoutActivity activity) {
        // Only the class name of the started intent is compared, so the routing tests need no
        // knowledge of its extras.
        return waitForStart(activity).getComponent().getClassName();
    }

    @Test
    public void nsePurchaseGoesToPaymentWithCartAndTotal() {
        SelectInvestorActivityTest.login(stub.origin());
        CheckoutActivity activity = confirm("N", CART, null, null);
        // 5000 plus 10000 gives 15000, shown with digit grouping and two decimals.
        assertEquals("Total: Rs 15,000.00", ((TextView) activity.findViewById(R.id.tvCheckoutTotal)).getText().toString());
        Intent payment = waitForStart(activity);
        assertEquals(PaymentOptionActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("5011000001", payment.getStringExtra("iin"));
        assertEquals(CART, payment.getStringExtra("selectedProducts"));
        // The total travels as a double extra; the default of 0 makes a missing extra fail, and
        // 0.001 is the allowed difference.
        assertEquals(15000, payment.getDoubleExtra("total", 0), 0.001);
    }

    @Test
    public void eachGatewayAndTypeGoesToItsScreen() {
        SelectInvestorActivityTest.login(stub.origin());
        // Sub-transaction type "S" goes to the OTM screen; "R" and "W" without a CAN go to the
        // redeem/switch screen.
        assertEquals(OtmActivity.class.getName(), target(confirm("S", SelectInvestorActivityTest.cartOf("S"), null, null)));
        assertEquals(RedeemSwitchActivity.class.getName(), target(confirm("R", SelectInvestorActivityTest.cartOf("R"), null, null)));
        assertEquals(RedeemSwitchActivity.class.getName(), target(confirm("W", SelectInvestorActivityTest.cartOf("W"), null, null)));
        CheckoutActivity mfu = confirm("W", SelectInvestorActivityTest.cartOf("W"), "can", "MFU0190011");
        Intent intent = waitForStart(mfu);
        assertEquals(MfuRedeemSwitchActivity.class.getName(), intent.getComponent().getClassName());
        // The CAN is forwarded unchanged to the MFU screen.
        assertEquals("MFU0190011", intent.getStringExtra("can"));
    }

    /** An MFU order placed from the checkout on a CAN and approved by the investor: the message sent to the client. */
    private static String mfuOrderApproved(String can, String subTxnType) throws Exception {
        MfuRedeemSwitchActivityTest.loggedIn(stub);
        // Message count taken before ordering, so the new message is the entry at that index.
        int messages = MfuPaymentGatewayActivityTest.clientMessages();
        Intent intent = MfuRedeemSwitchActivityTest.checkoutIntent(stub, can, subTxnType);
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        activity.findViewById(R.id.rlConfirm).performClick();
        Intent gateway = waitForStart(activity);
        MfuPaymentGatewayActivity page = Robolectric.buildActivity(MfuPaymentGatewayActivity.class, gateway).setup().get();
        // The investor approves on the payment_url the checkout handed to the gateway page.
        MfuPaymentGatewayActivityTest.investorActs(page, gateway.getStringExtra("payment_url"), "approve");
        assertEquals("Congratulations! you have successfully completed the Transaction.", waitForDialog());
        // Waits for exactly one new client message rather than any change in the list.
        waitFor(() -> MfuPaymentGatewayActivityTest.clientMessages() == messages + 1);
        // Reads the body of the message added by this order; the lookup is by the index noted
        // before ordering.
        return stub.data.getAsJsonArray("client_messages").get(messages).getAsJsonObject().get("body").getAsString();
    }

    @Test
    public void mfuPurchaseOfTwoSchemesIsPlacedAndApproved() throws Exception {
        String message = mfuOrderApproved("MFU0190011", "N");
        assertTrue(message, message.contains("Rs 15,000.00 under Lumpsum"));
        // Both placed rows must have left the cart; either one remaining fails the test.
        assertFalse(MfuPaymentGatewayActivityTest.inCart("7001") || MfuPaymentGatewayActivityTest.inCart("7002"));
    }

    @Test
    public void mfuSipThroughTheApprovedOtmIsPlacedAndApproved() throws Exception {
        String message = mfuOrderApproved("MFU0190011", "S");
        assertTrue(message, message.contains("Rs 2,000.00 under SIP"));
        // The SIP row 7003 is removed from the cart once approved.
        assertFalse(MfuPaymentGatewayActivityTest.inCart("7003"));
    }
}
