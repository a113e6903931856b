/*
 * Checks purchase checkout in PaymentOptionActivity. Building the activity with a cart of purchase
 * rows places the orders at once, and the test reads the reply and the stub's nse_orders rows.
 * Rows whose orders go through leave the cart, and failed rows stay, with the exchange's error in
 * the reply.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PaymentOptionActivityTest extends NseFlow {

    /**
     * Builds one purchase cart row: sub_txn_type N, amc_code 11, no folio, and the amount in
     * txn_amount with the units fields empty.
     */
    private static String purchase(int id, String code, String name, String amount) {
        return "{id:" + id + ", sub_txn_type:'N', prod_code:'" + code + "', prod_name:'" + name
                + "', amc_code:'11', folio:'', txn_amount:'" + amount + "', txn_units:'', all_units:''}";
    }

    @Test
    public void everyOrderPlacedLeavesTheCartAndAsksForPayment() {
        String products = cart(purchase(7801, "1305", "Fenvora Mid Cap Opportunities Fund - Growth", "5000"),
                purchase(7802, "1303", "Fenvora Flexi Cap Fund - Growth", "10000"));
        // setup() alone places the orders; no button is pressed.
        Robolectric.buildActivity(PaymentOptionActivity.class, checkout("N", products, PaymentOptionActivity.class)).setup();

        String message = reply();
        assertTrue(message, message.startsWith("Orders placed successfully. Order IDs: "));
        assertTrue(message, message.contains("approve the link sent on your E-mail/Mobile phone and make payment"));
        List<JsonObject> orders = rows("nse_orders", "scheme_code", "1305");
        // Exactly one order is recorded for scheme 1305.
        assertEquals(1, orders.size());
        assertEquals("P", orders.get(0).get("trxn_type").getAsString());
        assertEquals(IIN, orders.get(0).get("client_code").getAsString());
        assertEquals("5000", orders.get(0).get("order_amount").getAsString());
        assertEquals("Y", orders.get(0).get("euin_declaration").getAsString());
        // The reply lists the order IDs the stub handed out.
        assertTrue(message.contains(orders.get(0).get("trxn_order_id").getAsString()));
        assertFalse(inCart(7801));
        assertFalse(inCart(7802));
    }

    @Test
    public void partialSuccessKeepsFailedRowsAndFailureKeepsAll() {
        // 1301 takes 500 and more; 1302 needs 1000.
        String products = cart(purchase(7811, "1301", "Fenvora Tax Saver (ELSS) - Growth", "800"),
                purchase(7812, "1302", "Deccan Bluechip Fund - Growth", "800"));
        Robolectric.buildActivity(PaymentOptionActivity.class, checkout("N", products, PaymentOptionActivity.class)).setup();
        String message = reply();
        // When only some rows fail, the reply counts the successes and then carries each failure's
        // message.
        assertTrue(message, message.startsWith("1 of 2 went through"));
        assertTrue(message, message.contains("Minimum purchase amount is Rs 1000"));
        assertFalse(inCart(7811));
        assertTrue(inCart(7812));

        // A cart whose only row fails gets the bare error with no count, keeps its row and records
        // no order.
        Robolectric.buildActivity(PaymentOptionActivity.class,
                checkout("N", cart(purchase(7813, "1304", "Deccan Small Cap Fund - Growth", "300")), PaymentOptionActivity.class)).setup();
        // Polled instead of read once, as the earlier activity's reply may still be the latest
        // message when setup returns.
        waitFor(() -> reply().equals("Minimum purchase amount is Rs 1000"));
        assertTrue(inCart(7813));
        assertTrue(rows("nse_orders", "scheme_code", "1304").isEmpty());
    }
}
