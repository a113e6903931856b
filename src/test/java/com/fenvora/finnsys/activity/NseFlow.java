/*
 * Base for the exchange-flow tests: @Before stores the session, and static helpers put cart rows
 * and pending orders into the stub, search its records, run checkout and read reply dialogs. Every
 * read or write of stub.data here holds its monitor. checkout builds CheckoutActivity with the
 * extras the investor-selection step passes, confirms, and returns the next intent for the caller
 * to open.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the NSE screens' tests share: Ravi Kumar's session (client 5011000001), his cart and the exchange's records. */
abstract class NseFlow extends AppTest {

    /**
     * Used as the iin extra and as client_code on orders, so screens and stub records refer to the
     * same client.
     */
    static final String IIN = "5011000001";

    /**
     * JUnit runs this before every test of a subclass, so each one starts signed in as investor
     * 9001 with the stub as the website.
     */
    @Before
    public void signIn() {
        save("username", "ravi.kumar");
        save("password", "Rk#2024");
        save("groupId", "501");
        save("investorId", "9001");
        save("currentInvestorId", "9001");
        save("arn", "112233");
        save("COMPANY_WEBSITE", stub.origin());
        save("mobile", "9876543210");
        save("investorEmail", "ravi.kumar@mail.example");
        save("NSE_EUIN", "E112233");
        save("NSE_MEMBER_CODE", "MFS112233");
        // Stored as an empty value rather than left out.
        save("SUB_BROK_ARN", "");
    }

    /** Puts these rows (as getcart lists them) in investor 9001's cart; returns them as the selectedProducts extra. */
    static String cart(String... rows) {
        JsonArray selected = new JsonArray();
        synchronized (stub.data) {
            for (String text : rows) {
                JsonObject row = JsonParser.parseString(text).getAsJsonObject();
                selected.add(row);
                // The returned extra keeps the rows as given; only the stub's deep copy gains
                // INV_ID, so that field never leaks into selectedProducts.
                JsonObject item = row.deepCopy();
                item.addProperty("INV_ID", 9001);
                // Throws if the stub data has no cart array.
                stub.data.getAsJsonArray("cart").add(item);
            }
        }
        return selected.toString();
    }

    /** A purchase order placed earlier and awaiting payment. */
    static void order(String id, String amount) {
        JsonObject order = new JsonObject();
        order.addProperty("trxn_order_id", id);
        order.addProperty("trxn_type", "P");
        order.addProperty("client_code", IIN);
        order.addProperty("scheme_code", "1303");
        order.addProperty("order_amount", amount);
        // New orders start as PAYMENT_PENDING, the state the payment tests expect to change.
        order.addProperty("order_status", "PAYMENT_PENDING");
        synchronized (stub.data) {
            stub.data.getAsJsonArray("nse_orders").add(order);
        }
    }

    static boolean inCart(int id) {
        // The id is compared as text, so a numeric id in the stub still matches.
        return !rows("cart", "id", Integer.toString(id)).isEmpty();
    }

    /** The records under key whose field has this value. */
    static List<JsonObject> rows(String key, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (stub.data) {
            // A missing key gives an empty list rather than an error.
            if (stub.data.has(key)) {
                for (JsonElement element : stub.data.getAsJsonArray(key)) {
                    JsonElement v = element.getAsJsonObject().get(field);
                    // Rows without the field are skipped; values are compared as strings, so 2500
                    // and "2500" both match "2500".
                    if (v != null && v.getAsString().equals(value)) {
                        found.add(element.getAsJsonObject());
                    }
                }
            }
        }
        return found;
    }

    /** Opens CheckoutActivity as SelectInvestorActivity does, confirms, and returns the intent it starts. */
    static Intent checkout(String subTxnType, String selectedProducts, Class<?> next) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class)
                .putExtra("iin", IIN).putExtra("iinName", "Ravi Kumar")
                .putExtra("selectedProducts", selectedProducts).putExtra("subTxnType", subTxnType);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        checkout.findViewById(R.id.rlConfirm).performClick();
        // Read straight after the click, so confirming must start the next screen without a wait;
        // otherwise started is null and the next line throws.
        Intent started = shadowOf(checkout).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Waits for a dialog other than the progress dialog and returns its message. */
    static String reply() {
        // The progress dialog is skipped so that its message is not taken for the reply.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
