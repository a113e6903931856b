/*
 * Covers redemption and switch checkout in RedeemSwitchActivity. Building it with a cart places
 * the orders with no click. The test then checks the reply, the nse_orders rows the stub recorded,
 * which cart rows are left and the notification for the order type. A row the exchange refuses
 * stays in the cart while the others leave.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RedeemSwitchActivityTest extends NseFlow {

    @Test
    public void redemptionPaysIntoTheDefaultBankAccount() {
        // One row redeems 10 units; the other redeems every unit through all_units Y, with no
        // amount or units given.
        String products = cart("{id:7831, sub_txn_type:'R', prod_code:'1101', prod_name:'Fenvora Liquid Fund - Growth',"
                        + " folio:'FV1011/90', all_units:'N', txn_amount:'', txn_units:'10'}",
                "{id:7832, sub_txn_type:'R', prod_code:'1202', prod_name:'Deccan Equity Savings Fund - IDCW',"
                        + " folio:'DC2210/19', all_units:'Y', txn_amount:'', txn_units:''}");
        // setup() alone places both orders.
        Robolectric.buildActivity(RedeemSwitchActivity.class, checkout("R", products, RedeemSwitchActivity.class)).setup();

        String message = reply();
        assertTrue(message, message.startsWith("Orders placed successfully"));
        assertTrue(message, message.contains("approve the link sent on your E-mail/Mobile phone to complete the transaction"));
        // Orders are found by folio, which differs between the two rows.
        JsonObject units = rows("nse_orders", "folio_no", "FV1011/90").get(0);
        assertEquals("R", units.get("trxn_type").getAsString());
        // redemption_units comes from the row's txn_units.
        assertEquals("10", units.get("redemption_units").getAsString());
        // The second slot is flagged as the default bank.
        assertEquals("002101567890", units.get("account_no").getAsString());
        assertEquals("Y", rows("nse_orders", "folio_no", "DC2210/19").get(0).get("all_units").getAsString());
        assertFalse(inCart(7831));
        assertFalse(inCart(7832));
        // The notification title names the order type; it is polled for since it may be recorded
        // after the reply.
        waitFor(() -> !rows("client_messages", "title", "Your Redeem order approval pending").isEmpty());
    }

    @Test
    public void switchKeepsTheFailedRowInTheCart() {
        // The second row switches a scheme into itself, so it is refused while the first switch
        // goes through.
        String products = cart("{id:7841, sub_txn_type:'W', prod_code:'1201', prod_name:'Deccan Balanced Advantage Fund - Growth',"
                        + " tgt_prod_code:'1102', tgt_prod_name:'Fenvora Short Term Debt Fund - Growth', folio:'DC2210/18',"
                        + " all_units:'N', txn_amount:'20000', txn_units:''}",
                "{id:7842, sub_txn_type:'W', prod_code:'1103', prod_name:'Fenvora Corporate Bond Fund - Growth',"
                        + " tgt_prod_code:'1103', tgt_prod_name:'Fenvora Corporate Bond Fund - Growth', folio:'FV1011/91',"
                        + " all_units:'Y', txn_amount:'', txn_units:''}");
        Robolectric.buildActivity(RedeemSwitchActivity.class, checkout("W", products, RedeemSwitchActivity.class)).setup();

        String message = reply();
        assertTrue(message, message.startsWith("1 of 2 went through"));
        assertTrue(message, message.contains("Source and target schemes must differ"));
        JsonObject order = rows("nse_orders", "folio_no", "DC2210/18").get(0);
        // A switch is recorded as SW, with tgt_prod_code in to_scheme_code and txn_amount in
        // amount.
        assertEquals("SW", order.get("trxn_type").getAsString());
        assertEquals("1102", order.get("to_scheme_code").getAsString());
        assertEquals("20000", order.get("amount").getAsString());
        assertFalse(inCart(7841));
        assertTrue(inCart(7842));
        waitFor(() -> !rows("client_messages", "title", "Your Switch order approval pending").isEmpty());
    }
}
