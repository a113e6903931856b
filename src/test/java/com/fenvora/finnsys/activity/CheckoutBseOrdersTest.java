/*
 * Places BSE orders from the checkout screen against the stub server and checks both the order
 * records the server keeps and the cart rows it removes. Each test fetches the cart rows of one
 * sub-transaction type through the getcart service, confirms them on the screen and takes the
 * dialog message; placed() then takes the orders added since the test began and checks every order
 * number appears in that message. keepCart and restoreCart snapshot and put back the shared cart
 * around every test, and every access to stub.data holds its monitor.
 */
package com.fenvora.finnsys.activity;

import static com.fenvora.finnsys.activity.MfuRedeemSwitchActivityTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CheckoutBseOrdersTest extends AppTest {

    /**
     * Snapshot of the server's cart taken before each test, put back after it.
     */
    private JsonArray cart;
    /**
     * Size of "bse_orders" before the test; that list is never reset, so later indexes are this
     * test's orders.
     */
    private int ordersBefore;

    /** Placed orders empty the cart rows they hold: each test starts from the same cart. */
    @Before
    public void keepCart() {
        synchronized (stub.data) {
            // deepCopy keeps the snapshot apart from the rows the server removes while orders are
            // placed.
            cart = stub.data.getAsJsonArray("cart").deepCopy();
            ordersBefore = stub.data.getAsJsonArray("bse_orders").size();
        }
    }

    @After
    public void restoreCart() {
        synchronized (stub.data) {
            // Only the cart is restored; orders from earlier tests stay and are skipped through
            // ordersBefore.
            stub.data.add("cart", cart);
        }
    }

    /** The investor's cart rows of one type, as CartFragment passes them on. */
    private static JsonArray rows(String subTxnType) throws Exception {
        // Fetches the cart over HTTP with the get helper and parses the reply; its "results" array
        // holds every row of the investor.
        JsonObject reply = JsonParser.parseString(get(stub.origin()
                + "/finnsys/app/master.service.asp?svc=getcart&log=ravi.kumar&pwd=Rk%232024&invid=9001")).getAsJsonObject();
        JsonArray rows = new JsonArray();
        for (JsonElement row : reply.getAsJsonArray("results")) {
            // Keeps rows whose sub_txn_type equals the argument; no match gives an empty array.
            if (subTxnType.equals(row.getAsJsonObject().get("sub_txn_type").getAsString())) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Confirms the rows on BSE client code RK9001 with the extras and session SelectInvestorActivity
     * leaves for the BSE advisor 778899, and returns the message of the dialog shown.
     */
    private static String confirm(String subTxnType, JsonArray rows) {
        SelectInvestorActivityTest.login(stub.origin());
        synchronized (stub.data) {
            // Copies the four BSE keys of gateway "778899" from the server data into saved
            // settings; getAsString fails if any key is absent.
            JsonObject gateway = stub.data.getAsJsonObject("txn_gateways").getAsJsonObject("778899");
            for (String key : new String[]{"BSE_USER_ID", "BSE_MEMBER_ID", "BSE_PWD", "BSE_EUIN"}) {
                save(key, gateway.get(key).getAsString());
            }
        }
        // Here the iin extra carries the BSE client code, and the rows are passed as their JSON
        // text.
        Intent intent = new Intent().putExtra("iin", "RK9001").putExtra("iinName", "Ravi Kumar")
                .putExtra("bankAccountNo", "50100012345678").putExtra("selectedProducts", rows.toString())
                .putExtra("subTxnType", subTxnType);
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        activity.findViewById(R.id.rlConfirm).performClick();
        // BSE orders end on the checkout with a dialog rather than a new screen, so the dialog
        // text is the result.
        return waitForDialog();
    }

    /** The orders recorded by the stand-in in this test; each is listed in the message. */
    private JsonArray placed(String message) {
        JsonArray orders = new JsonArray();
        synchronized (stub.data) {
            JsonArray all = stub.data.getAsJsonArray("bse_orders");
            // Starts at ordersBefore so only orders recorded during this test are returned.
            for (int i = ordersBefore; i < all.size(); i++) {
                orders.add(all.get(i));
                // The message is passed as the assertion text so a failure shows what the dialog
                // said.
                assertTrue(message, message.contains(all.get(i).getAsJsonObject().get("number").getAsString()));
            }
        }
        return orders;
    }

    /**
     * Ids are joined with a space after each one, trailing space included; e.g. rows 7003 and 7004
     * give "7003 7004 ".
     */
    private static String cartIds() {
        StringBuilder ids = new StringBuilder();
        synchronized (stub.data) {
            for (JsonElement row : stub.data.getAsJsonArray("cart")) {
                ids.append(row.getAsJsonObject().get("id").getAsString()).append(" ");
            }
        }
        return ids.toString();
    }

    /**
     * Joins the values of the keys of one order with single spaces and no leading space; e.g.
     * SchemeCd, BuySellType and FolioNo of the second purchase give "1303 ADDITIONAL FV1011".
     */
    private static String field(JsonArray orders, int index, String... keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            values.append(values.length() == 0 ? "" : " ").append(orders.get(index).getAsJsonObject().get(key).getAsString());
        }
        return values.toString();
    }

    @Test
    public void purchaseOfTwoSchemesPlacesTwoOrders() throws Exception {
        String message = confirm("N", rows("N"));
        JsonArray orders = placed(message);
        assertEquals(2, orders.size());
        // The first order is a fresh purchase and the second, below, an additional purchase into
        // an existing folio.
        assertEquals("orderEntryParam 1305 P FRESH 5000 RK9001 77889 E778899",
                field(orders, 0, "operation", "SchemeCd", "BuySell", "BuySellType", "OrderVal", "ClientCode", "MemberId", "EUIN"));
        assertEquals("1303 ADDITIONAL FV1011", field(orders, 1, "SchemeCd", "BuySellType", "FolioNo"));
        // Rows 7001 and 7002 are gone; every other row is still in the cart.
        assertEquals("7003 7004 7005 7006 7101 ", cartIds());
    }

    @Test
    public void sipIsRegistered() throws Exception {
        String message = confirm("S", rows("S"));
        JsonArray orders = placed(message);
        // A SIP is reported as a registration carrying the recorded order number.
        assertTrue(message, message.contains("SIP registration " + field(orders, 0, "number")));
        assertEquals("sipOrderEntryParam 1302 2000 05/02/2026 MONTHLY 60", field(orders, 0,
                "operation", "SchemeCode", "InstallmentAmount", "StartDate", "FrequencyType", "NoOfInstallment"));
        assertEquals("7001 7002 7004 7005 7006 7101 ", cartIds());
    }

    @Test
    public void redemptionByUnitsAndAllUnits() throws Exception {
        JsonArray orders = placed(confirm("R", rows("R")));
        // One redemption by a count of units with AllRedeem "N", the other of all units with "Y"
        // on its folio.
        assertEquals("1101 R 10 N", field(orders, 0, "SchemeCd", "BuySell", "Qty", "AllRedeem"));
        assertEquals("1202 R Y DC2210", field(orders, 1, "SchemeCd", "BuySell", "AllRedeem", "FolioNo"));
        // Rows 7004 and 7005, the two redemptions, leave the cart.
        assertEquals("7001 7002 7003 7006 7101 ", cartIds());
    }

    @Test
    public void switchGoesToTheTargetScheme() throws Exception {
        JsonArray orders = placed(confirm("W", rows("W")));
        // The switch order names the from and to schemes and an amount, not all units.
        assertEquals("switchOrderEntryParam 1201 1102 20000 N", field(orders, 0,
                "operation", "FromSchemeCd", "ToSchemeCd", "OrderVal", "AllUnitsFlag"));
        // Row 7006, the switch, leaves the cart.
        assertEquals("7001 7002 7003 7004 7005 7101 ", cartIds());
    }

    @Test
    public void zeroAmountIsRefusedAndStaysInCart() throws Exception {
        JsonArray rows = rows("N");
        // The rows came from the HTTP reply, so changing this amount leaves the server's own cart
        // row untouched.
        rows.get(0).getAsJsonObject().addProperty("txn_amount", "0");
        String message = confirm("N", rows);
        // A refused order is listed with its failure reason instead of an order number.
        assertTrue(message, message.contains("not placed (FAILED: ORDER AMOUNT SHOULD BE GREATER THAN 0)"));
        // The other row is still placed: one order out of two.
        assertEquals(1, placed(message).size());
        // The refused row 7001 stays in the cart while 7002 is removed.
        assertEquals("7001 7003 7004 7005 7006 7101 ", cartIds());
    }
}
