/*
 * Opens MySipActivityV2 with the screen extra that picks its report (sip, stp or swp) and checks
 * the listed rows, totals, empty state and failure handling against the stub data. Sign-in and the
 * count, row and text helpers come from PortfolioAreaTest; listed waits for the results card
 * before handing back the list. One test appends a SIP row to the stub under stub.data's monitor
 * and removes it in a finally block.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MySipActivityV2Test extends PortfolioAreaTest {

    private static MySipActivityV2 open(String screen) {
        // The screen extra alone selects the report; "sip", "stp" and "swp" are the values used
        // here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySipActivityV2.class).putExtra("screen", screen);
        return Robolectric.buildActivity(MySipActivityV2.class, intent).setup().get();
    }

    private static RecyclerView listed(MySipActivityV2 activity) {
        // The list is read only once its card is visible; the same rvSips view holds STP rows too.
        waitFor(() -> activity.findViewById(R.id.cardRecyclerView).getVisibility() == View.VISIBLE);
        return activity.findViewById(R.id.rvSips);
    }

    @Test
    public void familySipsAreListedByNameWithTheirTotal() {
        login(false, "9001");
        // As AccountFragment opens it.
        MySipActivityV2 activity = open("sip");
        RecyclerView list = listed(activity);
        assertEquals("SIP's", activity.getTitle().toString());
        // Active SIPs of both members; Ravi's stopped ELSS SIP is left out.
        assertEquals(3, count(list));
        assertEquals("Rs 11,000.00", text(activity, R.id.tvTotalAmt));
        View first = row(list, 0);
        assertEquals("Deccan Bluechip Fund - Growth", text(first, R.id.schemeText));
        // The days and the amounts of one scheme's SIPs are each joined with ", ".
        assertEquals("5th, 20th", text(first, R.id.tvDay));
        assertEquals("Rs 1,000.00, Rs 2,000.00", text(first, R.id.tvAmount));
        assertEquals("Fenvora Mid Cap Opportunities Fund - Growth", text(row(list, 2), R.id.schemeText));
    }

    @Test
    public void stpAndSwpScreensReadTheirOwnReports() {
        login(false, "9001");
        MySipActivityV2 stp = open("stp");
        RecyclerView stps = listed(stp);
        assertEquals("STP Day", text(stp, R.id.tvDay));
        // Asha's STP has ended, so only Ravi's shows.
        assertEquals(1, count(stps));
        assertEquals("Fenvora Liquid Fund - Growth", text(row(stps, 0), R.id.fromSchemeText));
        assertEquals("Deccan Small Cap Fund - Growth", text(row(stps, 0), R.id.toSchemeText));
        assertEquals("Rs 2,500.00", text(stp, R.id.tvTotalAmt));

        login(true, "9002");
        MySipActivityV2 swp = open("swp");
        // With no active SWP the empty container shows instead of the card, so listed would never
        // return.
        waitFor(() -> swp.findViewById(R.id.no_investments_container).getVisibility() == View.VISIBLE);
        assertEquals("You have no active SWP!", text(swp, R.id.tvNoData));
    }

    @Test
    public void sipWithoutAnInstallmentDoesNotCloseTheApp() {
        login(true, "9002");
        JsonArray sips = stub.data.getAsJsonObject("sips").getAsJsonArray("9002");
        synchronized (stub.data) {
            // Appended last, so the finally can remove it by taking the final index.
            sips.add(JsonParser.parseString("{sip_id:81099, scheme_id:1101, folio:'FV3301/14', debit_day:'15',"
                    + " installment:'', start_date:'15-Jan-2025', end_date:'15-Dec-2034', isactive:'1'}"));
        }
        try {
            MySipActivityV2 activity = open("sip");
            // A dialog must have been shown; the test waits for it to close, then checks that the
            // screen stayed open.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(activity.isFinishing());
        } finally {
            synchronized (stub.data) {
                sips.remove(sips.size() - 1);
            }
        }
    }

    @Test
    public void refusedReplyClosesTheScreen() {
        login(true, "7777");
        MySipActivityV2 activity = open("sip");
        // A refused reply makes the screen finish itself; the method reference is polled until it
        // does.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
    }
}
