/*
 * Drives OtmActivity through Robolectric against the stub data shared through NseFlow. Each test
 * seeds mandates, cart rows or orders in stub.data, opens the screen with an intent, works its
 * dropdowns and buttons, and then checks the message from reply() and the rows the stub recorded.
 * In SIP checkout the user picks a mandate, or retries with another, and the cart row is expected
 * to be gone once the SIP is registered. View-only mode lists mandates and hands off to
 * CreateOtmActivity, which the test builds itself from the started intent. A lumpsum order with
 * paymentMode MANDATE is paid without a pick.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenvora.finnsys.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OtmActivityTest extends NseFlow {

    /**
     * Waits for page_container to become visible after setup, so no test clicks into the page
     * before it is shown.
     */
    private static OtmActivity open(Intent intent) {
        OtmActivity activity = Robolectric.buildActivity(OtmActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.page_container).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Dropdowns and result messages both appear as dialogs, so the most recent one is what a test
     * acts on; the cast fails if that dialog is not a platform AlertDialog.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The mandate added here comes second in the dropdown, after the one the screen starts on, so
     * item 1 picks it; the registered SIP must then carry its mandate_id.
     */
    @Test
    public void sipIsRegisteredWithTheChosenMandate() {
        // Locking stub.data keeps this addition from interleaving with any other code that
        // synchronizes on the same object.
        synchronized (stub.data) {
            stub.data.getAsJsonArray("nse_mandates").add(JsonParser.parseString("{mandate_id:'7109001', client_code:'"
                    + IIN + "', umrn_no:'ICIC7109001000000001', status:'RECEIVED BY EXCHANGE', amount:'50000',"
                    + " bank_name:'ICICI BANK LTD', account_no:'002101567890', end_date:'01/01/2060'}"));
        }
        String products = cart("{id:7821, sub_txn_type:'S', prod_code:'1302', prod_name:'Deccan Bluechip Fund - Growth',"
                + " amc_code:'12', folio:'FV1022/45', sip_amt:'2000', sip_day:'5', sip_freq:'OM',"
                + " sip_st_date:'05-Feb-2026', sip_en_date:'05-Jan-2031'}");
        OtmActivity activity = open(checkout("S", products, OtmActivity.class));
        // Before any pick, the screen shows the UMRN of the mandate it starts on.
        assertEquals("HDFC7100001000000001", text(activity, R.id.umrn_num));
        activity.findViewById(R.id.otm_dropdown).performClick();
        shadowOf(latest()).clickOnItem(1);
        assertEquals("ICIC7109001000000001", text(activity, R.id.umrn_num));
        activity.findViewById(R.id.btn_purchase).performClick();

        String message = reply();
        assertTrue(message, message.startsWith("SIP registered successfully"));
        // The stub stores the SIP under sch_code, which here is the cart row's prod_code 1302.
        JsonObject sip = rows("nse_sips", "sch_code", "1302").get(0);
        assertEquals("7109001", sip.get("sip_mandate_id").getAsString());
        assertEquals(IIN, sip.get("client_code").getAsString());
        // start_date is sip_st_date rewritten from day, month name and year into numeric
        // day/month/year.
        assertEquals("05/02/2026", sip.get("start_date").getAsString());
        assertEquals("MONTHLY", sip.get("frequency_type").getAsString());
        // 59 equals the number of whole months between sip_st_date and sip_en_date of the row.
        assertEquals("59", sip.get("installment_no").getAsString());
        assertEquals("2000", sip.get("installment_amount").getAsString());
        // A registered SIP takes its row out of the cart.
        assertFalse(inCart(7821));
        // The approval notification is polled for instead of read at once, since it may be
        // recorded after the reply shows.
        waitFor(() -> !rows("client_messages", "title", "Your SIP order approval pending").isEmpty());
    }

    /**
     * A refused mandate keeps the checkout open: after the limit error the user picks another
     * mandate on the same screen and the SIP still goes through.
     */
    @Test
    public void sipRetriedWithAnotherMandateLeavesTheCart() {
        synchronized (stub.data) {
            // An amount of 1000 is below the row's sip_amt of 2000, which is what makes the first
            // try fail; this mandate's status does not keep it out of the dropdown.
            stub.data.getAsJsonArray("nse_mandates").add(JsonParser.parseString("{mandate_id:'7109002', client_code:'"
                    + IIN + "', umrn_no:'ICIC7109002000000001', status:'SCAN IMAGE NOT UPLOADED', amount:'1000',"
                    + " bank_name:'ICICI BANK LTD', account_no:'002101567890', end_date:'01/01/2060'}"));
        }
        String products = cart("{id:7831, sub_txn_type:'S', prod_code:'1305', prod_name:'Fenvora Mid Cap Opportunities Fund - Growth',"
                + " amc_code:'11', folio:'FV3301/13', sip_amt:'2000', sip_day:'5', sip_freq:'OM',"
                + " sip_st_date:'05-Feb-2026', sip_en_date:'05-Jan-2031'}");
        OtmActivity activity = open(checkout("S", products, OtmActivity.class));
        // First through the mandate whose limit is too low (listed last), then through HDFC's.
        activity.findViewById(R.id.otm_dropdown).performClick();
        // Taking the adapter's count instead of a fixed index keeps the pick right however many
        // mandates the stub already holds.
        shadowOf(latest()).clickOnItem(latest().getListView().getAdapter().getCount() - 1);
        assertEquals("ICIC7109002000000001", text(activity, R.id.umrn_num));
        activity.findViewById(R.id.btn_purchase).performClick();
        // The message names the chosen mandate's amount, not the installment.
        assertEquals("Installment exceeds the mandate limit of Rs 1000", reply());
        // The error dialog is closed so it is not left over the screen while the dropdown is
        // worked again.
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.otm_dropdown).performClick();
        // Item 0 is the mandate the screen started on.
        shadowOf(latest()).clickOnItem(0);
        activity.findViewById(R.id.btn_purchase).performClick();
        assertTrue(reply().startsWith("SIP registered successfully"));
        assertFalse(inCart(7831));
    }

    /**
     * Italian month abbreviations differ from the English ones in sip_st_date and sip_en_date, so
     * any parsing that followed the default locale would fail; the count must still be 59, which
     * is the month gap here as well.
     */
    @Test
    public void sipInstallmentsAreCountedInAnyDeviceLanguage() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.ITALIAN);
        try {
            String products = cart("{id:7832, sub_txn_type:'S', prod_code:'1303', prod_name:'Fenvora Flexi Cap Fund - Growth',"
                    + " amc_code:'11', folio:'FV1011/89', sip_amt:'1500', sip_day:'5', sip_freq:'OM',"
                    + " sip_st_date:'05-Jan-2027', sip_en_date:'05-Dec-2031'}");
            OtmActivity activity = open(checkout("S", products, OtmActivity.class));
            // No dropdown pick is made, so the SIP goes through the mandate shown first.
            activity.findViewById(R.id.btn_purchase).performClick();
            assertTrue(reply().startsWith("SIP registered successfully"));
            assertEquals("59", rows("nse_sips", "sch_code", "1303").get(0).get("installment_no").getAsString());
        } finally {
            // The default locale is process-wide, so it is put back even when an assertion fails.
            Locale.setDefault(before);
        }
    }

    /**
     * Opens the screen in view-only mode with no cart, checks how mandates are listed, then
     * registers a new one through CreateOtmActivity, first with a refused amount and then with a
     * valid one.
     */
    @Test
    public void mandatesAreListedAndANewOneIsRegistered() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtmActivity.class)
                .putExtra("iin", IIN).putExtra("iinName", "Ravi Kumar").putExtra("viewOnly", true);
        OtmActivity activity = open(intent);
        activity.findViewById(R.id.otm_dropdown).performClick();
        ListAdapter listed = latest().getListView().getAdapter();
        List<Object> mandates = new ArrayList<>();
        for (int i = 0; i < listed.getCount(); i++) {
            mandates.add(listed.getItem(i));
        }
        // Approved mandates are listed by UMRN, and a pending one by its mandate_id followed by "-
        // Pending".
        assertTrue(mandates.toString(), mandates.contains("HDFC7100001000000001") && mandates.contains("7100002 - Pending"));
        latest().dismiss();

        // The create button appears some time after the page does, so it is awaited.
        waitFor(() -> activity.findViewById(R.id.create_otm).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.create_otm).performClick();
        // Item 1 of the create dialog is the option that leads to CreateOtmActivity.
        shadowOf(latest()).clickOnItem(1);
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateOtmActivity.class.getName(), create.getComponent().getClassName());

        // Robolectric only records started activities, so the form is built here from the recorded
        // intent.
        CreateOtmActivity form = Robolectric.buildActivity(CreateOtmActivity.class, create).setup().get();
        assertEquals("002101567890", text(form, R.id.acc_no));
        // holder1 carries the iinName extra that was given to OtmActivity.
        assertEquals("Ravi Kumar", text(form, R.id.holder1));
        form.findViewById(R.id.account_type_dropdown).performClick();
        // Item 0 of the account type list is the one later stored as SB.
        shadowOf(latest()).clickOnItem(0);
        form.findViewById(R.id.mandate_type_dropdown).performClick();
        shadowOf(latest()).clickOnItem(0);
        // An amount the exchange refuses: the error shows and the form comes back to be corrected.
        ((EditText) form.findViewById(R.id.amount)).setText("0");
        form.findViewById(R.id.create_otm).performClick();
        assertEquals("Mandate amount must be a positive number", reply());
        ShadowDialog.getLatestDialog().dismiss();
        // After a refusal the page, the button and a hidden progress bar are all back, so the
        // amount can be corrected and submitted again.
        assertEquals(View.VISIBLE, form.findViewById(R.id.page_container).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.create_otm).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.progress_bar).getVisibility());

        ((EditText) form.findViewById(R.id.amount)).setText("75000");
        form.findViewById(R.id.create_otm).performClick();

        String message = reply();
        // The mandate_id is chosen by the stub, so the row is looked up by the amount typed
        // instead.
        JsonObject mandate = rows("nse_mandates", "amount", "75000").get(0);
        assertTrue(message, message.startsWith("Mandate registered successfully. Mandate ID: " + mandate.get("mandate_id").getAsString()));
        assertEquals("002101567890", mandate.get("account_no").getAsString());
        assertEquals("ICIC0000021", mandate.get("ifsc_code").getAsString());
        assertEquals("SB", mandate.get("account_type").getAsString());
        // A newly registered mandate is stored as PENDING.
        assertEquals("PENDING", mandate.get("status").getAsString());
    }

    /**
     * Pays an existing order with no cart: the intent carries orderIds, total and paymentMode
     * MANDATE, and no mandate is picked.
     */
    @Test
    public void lumpsumOrdersArePaidThroughTheMandate() {
        // Seeds order 41900021 of 5000 so that the payment has an order to cover.
        order("41900021", "5000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtmActivity.class)
                .putExtra("iin", IIN).putExtra("subTxnType", "N").putExtra("paymentMode", "MANDATE")
                .putExtra("orderIds", "41900021").putExtra("total", 5000d);
        OtmActivity activity = open(intent);
        activity.findViewById(R.id.btn_purchase).performClick();

        assertTrue(reply().startsWith("Your transaction is successfully posted"));
        JsonObject payment = rows("nse_payments", "order_ids", "41900021").get(0);
        assertEquals("MANDATE", payment.get("payment_mode").getAsString());
        // Without a pick, the payment goes through mandate 7100001.
        assertEquals("7100001", payment.get("mandate_id").getAsString());
        waitFor(() -> !rows("client_messages", "title", "Your Lumpsum order approval pending").isEmpty());
    }
}
