/*
 * Helpers shared with the other activity tests, plus tests of the redemption and switch order
 * screen. loggedIn saves the session keys the screens read and comes first in each test;
 * checkoutIntent rebuilds the checkout intent from the stub's cart and CAN rows, checkout confirms
 * it in CheckoutActivity, and placeOrder runs MfuRedeemSwitchActivity until it starts the approval
 * screen. Tests then find the order the stub recorded by its reference number and check the
 * request fields the screen sent, or override the order route and check the error dialog and that
 * no screen was started.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.model.InvestorIinBean;
import com.fenvora.finnsys.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MfuRedeemSwitchActivityTest extends AppTest {

    /** The session keys a logged-in user has (as LoginRoutes answers for ravi.kumar) and the MFU EUIN. */
    static void loggedIn(StubServer stub) {
        save("username", "ravi.kumar");
        save("password", "Rk#2024");
        save("groupId", "501");
        save("investorId", "9001");
        save("currentInvestorId", "9001");
        save("arn", "112233");
        // The app's base address becomes the stub server's origin, so the screens' requests reach
        // the stub.
        save("COMPANY_WEBSITE", stub.origin());
        save("MFU_EUIN", "E112233");
    }

    /** A GET on the stand-in, as a browser (the investor on a platform page) would make it. */
    static String get(String url) throws Exception {
        // getInputStream throws an IOException for an error status, so a failing request fails the
        // calling test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole body and decodes it as UTF-8.
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * The intent SelectInvestorActivity starts CheckoutActivity with for the cart items of one type
     * on a CAN (the cart rows as CartFragment passes them on).
     */
    static Intent checkoutIntent(StubServer stub, String can, String subTxnType) throws Exception {
        // The cart service answers JSON whose "results" array holds the cart rows with their
        // sub_txn_type.
        JsonObject cart = JsonParser.parseString(get(stub.origin()
                + "/finnsys/app/master.service.asp?svc=getcart&log=ravi.kumar&pwd=Rk%232024&invid=9001")).getAsJsonObject();
        JsonArray selected = new JsonArray();
        for (JsonElement row : cart.getAsJsonArray("results")) {
            // Keeps only the rows of the requested type, so a checkout carries one transaction
            // type.
            if (subTxnType.equals(row.getAsJsonObject().get("sub_txn_type").getAsString())) {
                selected.add(row);
            }
        }
        JsonObject canRow = null;
        synchronized (stub.data) {
            // The loop has no break, so the last matching row wins; with no match canRow stays
            // null and the conversion below fails.
            for (JsonElement row : stub.data.getAsJsonArray("mfu_cans")) {
                if (can.equals(row.getAsJsonObject().get("CAN_ID").getAsString())) {
                    canRow = row.getAsJsonObject();
                }
            }
        }
        // The Gson row is converted to org.json so InvestorIinBean can read it.
        InvestorIinBean account = new InvestorIinBean("MFU", new JSONObject(canRow.toString()));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CheckoutActivity.class);
        intent.putExtra("iin", can);
        intent.putExtra("iinName", account.getInvestorName());
        intent.putExtra("can", can);
        // A single holding ("SI") is sent as not joint; any other holding is joint and also
        // carries the holder list.
        if ("SI".equals(account.getHolding())) {
            intent.putExtra("jointHolderFlag", "N");
        } else {
            intent.putExtra("jointHolderFlag", "Y");
            intent.putExtra("holderList", (Serializable) account.getHolderList());
        }
        // Only types "N" and "S" carry the bank and OTM lists.
        if ("N".equals(subTxnType) || "S".equals(subTxnType)) {
            intent.putExtra("bankList", (Serializable) account.getBankList());
            intent.putExtra("otmList", (Serializable) account.getOtmList());
        }
        intent.putExtra("selectedProducts", selected.toString());
        intent.putExtra("subTxnType", subTxnType);
        return intent;
    }

    /** The intent CheckoutActivity sends on confirming them. */
    static Intent checkout(StubServer stub, String can, String subTxnType) throws Exception {
        Intent intent = checkoutIntent(stub, can, subTxnType);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        checkout.findViewById(R.id.rlConfirm).performClick();
        // The confirm tap starts the next screen synchronously; this helper only fits types that
        // checkout sends to the redemption screen, "R" and "W" in these tests.
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertEquals(MfuRedeemSwitchActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Places the order as MfuRedeemSwitchActivity does and returns the intent of the approval screen. */
    static Intent placeOrder(StubServer stub, String can, String subTxnType) throws Exception {
        MfuRedeemSwitchActivity activity = Robolectric.buildActivity(MfuRedeemSwitchActivity.class,
                checkout(stub, can, subTxnType)).setup().get();
        // The screen places the order when it opens and starts the approval screen only after the
        // order's answer, so the test waits for the start.
        Intent gateway = waitForStart(activity);
        assertEquals(MfuPaymentGatewayActivity.class.getName(), gateway.getComponent().getClassName());
        return gateway;
    }

    private static JsonObject recordedOrder(String orderNo) {
        synchronized (stub.data) {
            for (JsonElement order : stub.data.getAsJsonArray("mfu_orders")) {
                if (orderNo.equals(order.getAsJsonObject().get("orderReferenceNumber").getAsString())) {
                    return order.getAsJsonObject();
                }
            }
        }
        // A missing order fails the test with the reference number in its message.
        throw new AssertionError("no order " + orderNo);
    }

    @Test
    public void redemptionOnJointCanSendsBothHoldersAndOpensApproval() throws Exception {
        loggedIn(stub);
        Intent gateway = placeOrder(stub, "MFU0190012", "R");

        String orderNo = gateway.getStringExtra("orderReferenceNumber");
        // The approval link is the stub's approve URL for this order number.
        assertEquals(stub.origin() + "/mfu/v1/transactions/approve?orderNo=" + orderNo, gateway.getStringExtra("payment_url"));
        // The ids extra joins the cart row ids of the order with commas.
        assertEquals("7004,7005", gateway.getStringExtra("ids"));
        assertEquals("MFU0190012", gateway.getStringExtra("can"));
        assertEquals("R", gateway.getStringExtra("subTxnType"));

        JsonObject order = recordedOrder(orderNo);
        assertEquals("R", order.get("txnType").getAsString());
        // The stub keeps the order pending until the investor acts on the approval page.
        assertEquals("Pending", order.get("status").getAsString());
        JsonObject request = order.getAsJsonObject("request");
        assertEquals("Y", request.get("jointHolderFlag").getAsString());
        // Both holders go with their PANs, the primary first.
        assertEquals("[{\"type\":\"PRI\",\"pan\":\"ABCPK1234F\"},{\"type\":\"SEC\",\"pan\":\"ABCPK5678G\"}]",
                request.get("holders").toString());
        JsonObject units = request.getAsJsonArray("schemes").get(0).getAsJsonObject();
        // Five fields of the first scheme are joined with spaces so one assertion shows them all.
        assertEquals("1101 FV1011 90 U 10", units.get("schemeCode").getAsString() + " " + units.get("folioNo").getAsString()
                + " " + units.get("folioCheckDigit").getAsString() + " " + units.get("txnVolumeType").getAsString()
                + " " + units.get("txnVolume").getAsString());
        assertEquals("E", request.getAsJsonArray("schemes").get(1).getAsJsonObject().get("txnVolumeType").getAsString());
    }

    @Test
    public void switchOnSingleCanSendsArnAndTargetScheme() throws Exception {
        loggedIn(stub);
        Intent gateway = placeOrder(stub, "MFU0190011", "W");

        assertEquals("7006", gateway.getStringExtra("ids"));
        JsonObject order = recordedOrder(gateway.getStringExtra("orderReferenceNumber"));
        // A cart row of type "W" is sent to the platform as a switch, recorded with txnType "S".
        assertEquals("S", order.get("txnType").getAsString());
        JsonObject request = order.getAsJsonObject("request");
        assertEquals("N", request.get("jointHolderFlag").getAsString());
        // The ARN and EUIN are the ones loggedIn saved.
        assertEquals("112233", request.get("arn").getAsString());
        assertEquals("E112233", request.get("euin").getAsString());
        JsonObject scheme = request.getAsJsonArray("schemes").get(0).getAsJsonObject();
        assertEquals("1201>1102 N A 20000", scheme.get("sourceSchemeCode").getAsString() + ">"
                + scheme.get("targetSchemeCode").getAsString() + " " + scheme.get("dividendOption").getAsString()
                + " " + scheme.get("txnVolumeType").getAsString() + " " + scheme.get("txnVolume").getAsString());
    }

    @Test
    public void serverErrorOnTheOrderShowsTheErrorDialog() throws Exception {
        loggedIn(stub);
        stub.route("/mfu/v1/transactions/redeem", request -> StubServer.error(500, "Internal Server Error"));
        try {
            MfuRedeemSwitchActivity activity = Robolectric.buildActivity(MfuRedeemSwitchActivity.class,
                    checkout(stub, "MFU0190012", "R")).setup().get();

            assertEquals("Something went wrong. Error code: API response code - 500", waitForDialog());
            // After an error no approval screen is started.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        } finally {
            stub.route("/mfu/v1/transactions/redeem", null);
        }
    }

    @Test
    public void refusedOrderShowsThePlatformErrors() throws Exception {
        loggedIn(stub);
        // The order count before the attempt lets the test show that a refused order leaves no
        // record.
        int orders = stub.data.getAsJsonArray("mfu_orders").size();
        MfuRedeemSwitchActivity activity = Robolectric.buildActivity(MfuRedeemSwitchActivity.class,
                checkout(stub, "MFU0190013", "R")).setup().get();

        String message = waitForDialog();
        assertTrue(message, message.contains("The order was not accepted"));
        // The dialog lists each error the platform gave as its own "- " line.
        assertTrue(message, message.contains("- CAN MFU0190013 is not yet approved"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(orders, stub.data.getAsJsonArray("mfu_orders").size());
    }
}
