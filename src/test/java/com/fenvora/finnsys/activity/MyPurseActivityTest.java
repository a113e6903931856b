/*
 * Drives the purse screen against the stub server: each test stores a session, builds
 * MyPurseActivity with an empty intent and reaches its dialogs through clicks. The helpers are
 * meant to be chained in order: withdraw fills and submits the withdraw dialog, pickBankForOtp
 * chooses a bank and returns the OTP dialog, and messageDialog picks up the outcome. folio and
 * transactions read the stub's live records, so the server side can be compared before and after.
 * Tests that swap a route or edit stub data put it back in a finally block, and one test holds
 * stub.data's monitor to delay a reply until the activity is destroyed.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.stub.IciciRoutes;
import com.fenvora.finnsys.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyPurseActivityTest extends AppTest {

    /**
     * Matched against each transaction's folio field; IciciRoutes.sentOtps is read with the digits
     * before the slash.
     */
    private static final String FOLIO = "17745231/62";

    /** The session of ravi.kumar (investor 9001, group 501, ARN 112233) on the NSE gateway. */
    private static void logIn() {
        save("username", "ravi.kumar");
        save("password", "Rk#2024");
        save("groupId", "501");
        save("investorId", "9001");
        save("currentInvestorId", "9001");
        save("pan", "ABCPK1234F");
        save("arn", "112233");
        save("GWNAME", "NSE");
        // Points the saved website at the stub's origin, so the screen's requests reach the stub.
        save("COMPANY_WEBSITE", stub.origin());
    }

    /** Opens My Purse as the dashboard does (no extras) and waits for the folio's balance. */
    private static MyPurseActivity open() {
        logIn();
        // setup() takes the activity through create, start and resume, so its loading requests are
        // already under way when the wait begins.
        MyPurseActivity activity = Robolectric.buildActivity(MyPurseActivity.class, new Intent()).setup().get();
        // The null check comes first because text casts the found view; the balance counts as
        // loaded only once units and profit/loss are both filled.
        waitFor(() -> activity.findViewById(R.id.tvUnits) != null
                && !text(activity, R.id.tvUnits).isEmpty() && !text(activity, R.id.tvProfitLoss).isEmpty());
        return activity;
    }

    private static String text(Object from, int id) {
        // Only a Dialog or an Activity can be passed; anything else fails the cast to Activity.
        View view = from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((android.app.Activity) from).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Waits for a showing dialog that holds the view and returns it. */
    private static Dialog dialogWith(int id) {
        // The latest dialog is read again on each check, so an older dialog that is still showing
        // is ignored once a newer one opens.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a showing message dialog (not the progress dialog) and returns it. */
    private static Dialog messageDialog() {
        // The ProgressDialog check keeps the loading spinner, which can also carry a message view,
        // from being returned as the reply.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Asks to withdraw the amount; returns the withdraw dialog. */
    private static Dialog withdraw(MyPurseActivity activity, String amount) {
        activity.findViewById(R.id.rlWithdraw).performClick();
        Dialog dialog = dialogWith(R.id.tvWithdrawNow);
        ((EditText) dialog.findViewById(R.id.etAmount)).setText(amount);
        dialog.findViewById(R.id.tvWithdrawNow).performClick();
        return dialog;
    }

    /** Picks the second bank of the folio and returns the OTP dialog that follows. */
    private static Dialog pickBankForOtp() {
        Dialog banks = dialogWith(R.id.rvDialogRecyclerView);
        RecyclerView list = banks.findViewById(R.id.rvDialogRecyclerView);
        // The stub gives the folio two bank rows; waiting for both keeps getChildAt(1) from being
        // null.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("State Bank of India", ((TextView) list.getChildAt(1).findViewById(R.id.tvBankName)).getText().toString());
        // Clicking the row's account area selects that bank; tvDone then confirms it, and the OTP
        // dialog should follow.
        list.getChildAt(1).findViewById(R.id.rlAccount).performClick();
        banks.findViewById(R.id.tvDone).performClick();
        return dialogWith(R.id.etOtp);
    }

    private static JsonObject folio() {
        // Gson returns the stub's own object rather than a copy, so reads see the current units
        // and addProperty changes what the stub will use.
        return stub.data.getAsJsonObject("mypurse").getAsJsonArray("folios").get(0).getAsJsonObject();
    }

    /** The folio's transactions the server holds, of one nature ("Sell") or all (""). */
    private static int transactions(String nature) {
        int count = 0;
        // Reads investor 9001's list; a missing key throws rather than counting zero.
        for (JsonElement txn : stub.data.getAsJsonObject("transactions").getAsJsonArray("9001")) {
            JsonObject row = txn.getAsJsonObject();
            // An empty nature counts every row of FOLIO, while "Sell" counts only rows whose
            // txnnature is Sell; rows of other folios never count.
            count += FOLIO.equals(row.get("folio").getAsString())
                    && (nature.isEmpty() || nature.equals(row.get("txnnature").getAsString())) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void instantRedemptionWithOtpLowersBalanceAndShowsInPassbook() {
        // Read from the stub before the screen opens, as the baseline the redemption is measured
        // against.
        double units = folio().get("units").getAsDouble();
        MyPurseActivity activity = open();
        assertEquals("Folio Number: " + FOLIO, text(activity, R.id.tvFolioNumber));
        assertEquals("My Purse Liquid Fund - Growth", text(activity, R.id.tvSchemeName));
        assertEquals(String.valueOf(units), text(activity, R.id.tvUnits));
        // The profit/loss text must end with units times 362.4471 in English grouping with two
        // decimals; for example, 10 units gives 3,624.47. The first argument is the failure
        // message.
        assertTrue(text(activity, R.id.tvProfitLoss), text(activity, R.id.tvProfitLoss)
                .endsWith(String.format(java.util.Locale.ENGLISH, "%,.2f", units * 362.4471)));

        withdraw(activity, "1000");
        Dialog otp = pickBankForOtp();
        ((EditText) otp.findViewById(R.id.etOtp)).setText(IciciRoutes.sentOtps.get("17745231"));
        otp.findViewById(R.id.tvDone).performClick();

        Dialog success = messageDialog();
        String message = text(success, android.R.id.message);
        assertTrue(message, message.startsWith("Your redemption of Rs 1,000.00 to State Bank of India account XXXXXXX7788"));
        double left = folio().get("units").getAsDouble();
        // Units taken are 1000 / 362.4471 rounded to three decimals: 2.759023 becomes 2.759, so
        // the stub's balance must have fallen by 2.759, within 0.0005.
        assertEquals(units - Math.round(1000 / 362.4471 * 1000) / 1000.0, left, 0.0005);

        // OK reloads the balance.
        ((android.app.AlertDialog) success).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen shows units through String.valueOf, so the reloaded text must equal the
        // stub's new double exactly.
        waitFor(() -> text(activity, R.id.tvUnits).equals(String.valueOf(left)));

        // The passbook lists the folio's transactions, latest first: the redemption just made.
        activity.findViewById(R.id.cvPassbook).performClick();
        waitFor(() -> activity.findViewById(R.id.rvPassbook) != null
                && ((RecyclerView) activity.findViewById(R.id.rvPassbook)).getChildCount() > 0);
        RecyclerView passbook = activity.findViewById(R.id.rvPassbook);
        // Counted after the redemption, so the adapter must hold every transaction of the folio,
        // the new one included.
        assertEquals(transactions(""), passbook.getAdapter().getItemCount());
        View first = passbook.getChildAt(0);
        assertEquals("REDEMPTION", ((TextView) first.findViewById(R.id.tvTxnType)).getText().toString());
        // Row 0 is the redemption just made, shown as a debit with the rupee sign and grouped
        // amount.
        assertEquals("- \u20B9 1,000.00", ((TextView) first.findViewById(R.id.tvTxnAmount)).getText().toString());
    }

    @Test
    public void wrongOtpIsRefusedAndNothingIsRedeemed() {
        double units = folio().get("units").getAsDouble();
        // Baselines taken before opening; a refused OTP must leave both unchanged.
        int sells = transactions("Sell");
        MyPurseActivity activity = open();
        withdraw(activity, "500");
        Dialog otp = pickBankForOtp();
        String sent = IciciRoutes.sentOtps.get("17745231");
        ((EditText) otp.findViewById(R.id.etOtp)).setText(sent.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.tvDone).performClick();

        assertEquals("Incorrect OTP", text(messageDialog(), android.R.id.message));
        assertEquals(units, folio().get("units").getAsDouble(), 0);
        assertEquals(sells, transactions("Sell"));
    }

    @Test
    public void amountOverWithdrawableOrBalanceIsRefused() {
        MyPurseActivity activity = open();
        double units = folio().get("units").getAsDouble();

        // Not a number: asked for the amount again.
        Dialog notANumber = withdraw(activity, ".");
        assertEquals("Please enter amount to withdraw", ShadowToast.getTextOfLatestToast());
        assertTrue(notANumber.isShowing());
        notANumber.dismiss();

        // Over what can be taken out today: refused before any bank or OTP is asked for.
        Dialog dialog = withdraw(activity, "50000");
        // The expected toast quotes the withdrawable figure the dialog itself shows, so the test
        // does not depend on how that figure is worked out.
        String withdrawable = text(dialog, R.id.tvWithdrawableAmount);
        assertEquals("You can only withdraw upto " + withdrawable + " today.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // Over the balance, which fell after the screen was loaded: the fund house refuses it.
        withdraw(activity, "1000");
        Dialog otp = pickBankForOtp();
        // Lowered only after the OTP dialog is open, so the screen still holds the old balance;
        // 1000 needs about 2.759 units, more than 2.0, so the stub must refuse. The finally
        // restores the units even if an assertion fails.
        folio().addProperty("units", 2.0);
        try {
            ((EditText) otp.findViewById(R.id.etOtp)).setText(IciciRoutes.sentOtps.get("17745231"));
            otp.findViewById(R.id.tvDone).performClick();
            String message = text(messageDialog(), android.R.id.message);
            assertTrue(message, message.startsWith("The amount of Rs 1,000.00 is more than the balance"));
            assertEquals(2.0, folio().get("units").getAsDouble(), 0);
        } finally {
            folio().addProperty("units", units);
        }
    }

    @Test
    public void addMoneyOpensSelectInvestorWithThePurseScheme() throws Exception {
        MyPurseActivity activity = open();
        activity.findViewById(R.id.rlAdd).performClick();
        Dialog dialog = dialogWith(R.id.tvAddNow);
        dialog.findViewById(R.id.tvAddNow).performClick();
        // An empty amount only toasts, and the dialog stays open for the retry below.
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("2500");
        dialog.findViewById(R.id.tvAddNow).performClick();

        Intent intent = waitForStart(activity);
        assertEquals(SelectInvestorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("N", intent.getStringExtra("subTxnType"));
        // The add flow hands investor selection a one-element JSON array built from the purse
        // scheme, the folio and the typed amount.
        JSONObject scheme = new JSONArray(intent.getStringExtra("selectedProducts")).getJSONObject(0);
        assertEquals("LQGR", scheme.getString("prod_code"));
        assertEquals("P", scheme.getString("amc_code"));
        assertEquals(FOLIO, scheme.getString("folio"));
        assertEquals("2500", scheme.getString("txn_amount"));
    }

    @Test
    public void unreadableInvestmentsReplyShowsAnError() {
        // Keeps the current handler so the finally can put it back for later tests.
        StubServer.Route investments = stub.service("myinvestments");
        // Answers with only an error field, so the screen gets no investments and must show the
        // generic error.
        stub.service("myinvestments", request -> "{\"error\":\"Service temporarily unavailable\"}");
        try {
            logIn();
            // Built here rather than through open(), which would wait for a balance that never
            // loads.
            MyPurseActivity activity = Robolectric.buildActivity(MyPurseActivity.class, new Intent()).setup().get();
            assertEquals(activity.getString(R.string.generic_error), text(messageDialog(), android.R.id.message));
        } finally {
            stub.service("myinvestments", investments);
        }
    }

    @Test
    public void leavingBeforeTheBalanceIsRefusedIsQuiet() {
        logIn();
        // The fund house refuses the balance, and answers only once the test lets go of the data.
        StubServer.Route balance = stub.route("/icici/v1/checkImpsAllowed");
        // The handler must take stub.data's monitor before answering, so the refusal cannot be
        // sent while the test thread holds it.
        stub.route("/icici/v1/checkImpsAllowed", request -> {
            synchronized (stub.data) {
                return "{\"code\":0,\"message\":\"Scheme 1565 is not enabled for instant redemption\"}";
            }
        });
        try {
            ActivityController<MyPurseActivity> controller = Robolectric.buildActivity(MyPurseActivity.class, new Intent()).setup();
            MyPurseActivity activity = controller.get();
            // While holding the monitor, the test waits until the scheme name shows and then
            // destroys the activity, so the refusal can only arrive after destruction.
            synchronized (stub.data) {
                waitFor(() -> activity.findViewById(R.id.tvSchemeName) != null && !text(activity, R.id.tvSchemeName).isEmpty());
                controller.pause().stop().destroy();
            }
            // Once the monitor is released, settle lets the held reply be handled; with no
            // assertion, the test passes if handling a refusal on a destroyed screen throws
            // nothing.
            settle();
        } finally {
            stub.route("/icici/v1/checkImpsAllowed", balance);
        }
    }

    @Test
    public void memberWithoutFolioIsOfferedANewOne() {
        logIn();
        // Individual view for member 9002 makes the screen use a member with no purse folio, so it
        // offers a new one.
        save("individualPortfolioView", "true");
        save("currentInvestorId", "9002");
        MyPurseActivity activity = Robolectric.buildActivity(MyPurseActivity.class, new Intent()).setup().get();
        waitFor(() -> activity.findViewById(R.id.tvFolioNumber) != null
                && "New folio will be created.".equals(text(activity, R.id.tvFolioNumber)));
        // With no folio there is nothing to withdraw, so the withdraw row is gone and units read
        // 0.0.
        assertEquals(View.GONE, activity.findViewById(R.id.rlWithdraw).getVisibility());
        assertEquals("0.0", text(activity, R.id.tvUnits));
        assertEquals("My Purse Liquid Fund - Growth", text(activity, R.id.tvSchemeName));
    }
}
