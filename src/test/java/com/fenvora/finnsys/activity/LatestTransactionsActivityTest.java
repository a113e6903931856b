/*
 * Tests for the latest-transactions list and its date filter. open builds the activity and waits
 * for the first rows. pick opens a date field's picker, sets a date and confirms it. transactions
 * counts the stub's rows per investor, so the expected list sizes follow the stub data. The tests
 * cover the row contents, the filter's checks on its inputs, the empty-period notice, and clearing
 * old rows when a later load returns none.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LatestTransactionsActivityTest extends PortfolioAreaTest {

    private LatestTransactionsActivity open() {
        // Waits until at least one row is bound, so each test starts from a loaded list.
        LatestTransactionsActivity activity = Robolectric.buildActivity(LatestTransactionsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvLatestTransactions);
        waitFor(() -> count(list) > 0);
        return activity;
    }

    /** Taps a date field and sets the date in the picker it opens (month from 0). */
    private static void pick(LatestTransactionsActivity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        // Takes the picker as the latest dialog, so the click on the field must be what opened it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date listener update the field's text before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int transactions(String investorId) {
        // Reads the size of the stub's transaction array for one investor. This fails if that
        // investor has no array.
        return stub.data.getAsJsonObject("transactions").getAsJsonArray(investorId).size();
    }

    @Test
    public void listsLatestFirstAndFilterMenuNarrowsToDates() {
        login(false, "9001");
        LatestTransactionsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvLatestTransactions);
        // Both members' transactions.
        assertEquals(transactions("9001") + transactions("9002"), count(list));

        View filter = activity.findViewById(R.id.rlFilter);
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        // Months count from 0, so (2024, 0, 1) is 1 January and (2024, 4, 31) is 31 May.
        pick(activity, R.id.llStartDate, 2024, 0, 1);
        pick(activity, R.id.llEndDate, 2024, 4, 31);
        assertEquals("01/01/2024", text(activity, R.id.tvStartDate));
        activity.findViewById(R.id.tvApply).performClick();
        assertEquals(View.GONE, filter.getVisibility());
        // Filtering to January–May 2024 leaves three rows, newest first: 10 May, 15 Mar, 3 Jan.
        waitFor(() -> count(list) == 3);
        View latest = row(list, 0);
        assertEquals("Fenvora Mid Cap Opportunities Fund - Growth", text(latest, R.id.target_scheme));
        assertEquals("10-May-2024", text(latest, R.id.tvTime));
        assertEquals("SIP", text(latest, R.id.tvTransactionType));
        // The amount is shown with "Rs", thousands grouping and two decimals.
        assertEquals("Rs 3,000.00", text(latest, R.id.tvAmount));
        assertEquals("15-Mar-2024", text(row(list, 1), R.id.tvTime));
        assertEquals("03-Jan-2024", text(row(list, 2), R.id.tvTime));
    }

    @Test
    public void filterRefusesMissingOrReversedDatesAndEmptyPeriodShowsNoTransactions() {
        login(true, "9001");
        LatestTransactionsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvLatestTransactions);
        assertEquals(transactions("9001"), count(list));
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // The checks run in order: start date missing, then end date missing, then start after end
        // (30 June against 1 January). The panel stays open while a filter is refused.
        activity.findViewById(R.id.tvApply).performClick();
        assertEquals("Please select Start Date", ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.llStartDate, 2024, 5, 30);
        activity.findViewById(R.id.tvApply).performClick();
        assertEquals("Please select End Date", ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.llEndDate, 2024, 0, 1);
        activity.findViewById(R.id.tvApply).performClick();
        assertEquals("Start date can not be greater than end date", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlFilter).getVisibility());

        // Ravi has nothing between 19 Nov 2023 and 14 Mar 2024.
        pick(activity, R.id.llStartDate, 2023, 10, 19);
        pick(activity, R.id.llEndDate, 2024, 2, 14);
        activity.findViewById(R.id.tvApply).performClick();
        // The empty period shows the no_sip notice.
        waitFor(() -> activity.findViewById(R.id.no_sip).getVisibility() == View.VISIBLE);

        // A period with transactions again: the rows show without the empty notice.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // Only the end date changes, so the start date stays at 19 November 2023 and the new
        // period up to 31 May contains rows.
        pick(activity, R.id.llEndDate, 2024, 4, 31);
        activity.findViewById(R.id.tvApply).performClick();
        waitFor(() -> activity.findViewById(R.id.no_sip).getVisibility() == View.GONE);
    }

    @Test
    public void rowsGoWhenALaterLoadFindsNone() {
        login(true, "9001");
        LatestTransactionsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvLatestTransactions);
        row(list, 0);
        // The filtered period is answered with code 0, which the screen reads as no transactions.
        StubServer.Route gettxns = stub.service("gettxns");
        // Requests with an empty frdate still reach the saved route, so the unfiltered load works.
        // Any request with a from-date gets {"code":0} instead.
        stub.service("gettxns", request -> request.param("frdate").isEmpty() ? gettxns.answer(request) : "{\"code\":0}");
        try {
            shadowOf(activity).clickMenuItem(R.id.action_filter);
            pick(activity, R.id.llStartDate, 2023, 10, 19);
            pick(activity, R.id.llEndDate, 2024, 2, 14);
            activity.findViewById(R.id.tvApply).performClick();
            waitFor(() -> activity.findViewById(R.id.no_sip).getVisibility() == View.VISIBLE);
            // No child views remain, so the earlier rows were removed, not just covered by the
            // notice.
            assertEquals(0, list.getChildCount());
        } finally {
            // Puts the original route back even when an assertion fails, so later tests use the
            // normal stub.
            stub.service("gettxns", gettxns);
        }
    }
}
