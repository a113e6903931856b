/*
 * Opens HomeActivity on its dashboard tab after logging in against the stub server, and checks
 * what the dashboard shows and opens. That covers the current value and XIRR, the featured
 * article, recommended funds by risk category, the member picker dialog, the account status card
 * driven by transaction accounts and KYC state, and the shortcut buttons. Results arrive
 * asynchronously and are awaited with waitFor and waitForStart. Tests that edit stub.data restore
 * it in finally because the data is shared across tests.
 */
package com.fenvora.finnsys.fragment;

import static com.fenvora.finnsys.activity.HomeActivityTest.logIn;
import static com.fenvora.finnsys.activity.HomeActivityTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.ArticleDetailsActivity;
import com.fenvora.finnsys.activity.CalculatorActivity;
import com.fenvora.finnsys.activity.CartActivity;
import com.fenvora.finnsys.activity.GoalsActivity;
import com.fenvora.finnsys.activity.HomeActivity;
import com.fenvora.finnsys.activity.MyPurseActivity;
import com.fenvora.finnsys.activity.SearchResultsActivity;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.common.Utility;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class DashboardFragmentTest extends AppTest {

    @Before
    public void session() {
        // Runs before each test so the dashboard always loads for a logged-in session.
        logIn(stub.origin());
    }

    /** Opens the dashboard and lets its tab become visible (HomeActivity tells it 300 ms later). */
    private static HomeActivity dashboard() {
        HomeActivity home = openHome("home_dashboard");
        // Advancing the main looper 300 ms runs the delayed notice that the tab is visible, which
        // the dashboard's loading waits on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return home;
    }

    private static String text(HomeActivity home, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String opened(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // Clicks and then waits for the started intent, returning only its class name.
        return waitForStart(home).getComponent().getClassName();
    }

    @Test
    public void showsSummaryArticleAndRecommendations() {
        HomeActivity home = dashboard();
        waitFor(() -> !text(home, R.id.tvCurrentValue).isEmpty() && !text(home, R.id.tvCagr).isEmpty());
        // The rupee sign is prefixed to the app's own currencyFormat output, so the test does not
        // depend on the grouping rules.
        assertEquals("\u20b9" + Utility.currencyFormat(327747.27), text(home, R.id.tvCurrentValue));
        // XIRR of Ravi's flows, the My Purse folio's included with its value.
        assertEquals("10.59% P.A.", text(home, R.id.tvCagr));

        waitFor(() -> home.findViewById(R.id.cvArticle).getVisibility() == View.VISIBLE);
        assertEquals("Why a SIP beats timing the market", text(home, R.id.tvTitle));
        assertEquals("Article", text(home, R.id.tvPostType));
        home.findViewById(R.id.cvArticle).performClick();
        Intent article = waitForStart(home);
        assertEquals(ArticleDetailsActivity.class.getName(), article.getComponent().getClassName());
        // The article travels as a JSON string in the current_article extra, checked only for its
        // post_id.
        assertTrue(article.getStringExtra("current_article").contains("\"post_id\":401"));

        // Recommendations are only usable once the section is visible and the risk profile
        // Aggressive has been saved.
        waitFor(() -> home.findViewById(R.id.tvRecommendedFunds).getVisibility() == View.VISIBLE
                && "Aggressive".equals(session("risk_name")));
        home.findViewById(R.id.cvInvestFD).performClick();
        Intent funds = waitForStart(home);
        assertEquals(SearchResultsActivity.class.getName(), funds.getComponent().getClassName());
        // scheme_ids is passed as a JSON array string of fund ids.
        assertEquals("[1102,1103]", funds.getStringExtra("scheme_ids"));
        assertEquals("6", session("cartCount"));
    }

    @Test
    public void shortArticleIsShownWhole() {
        // The first article's description is saved so the finally block can put it back.
        JsonObject post = stub.data.getAsJsonArray("articles").get(0).getAsJsonObject();
        String desc = post.get("desc").getAsString();
        post.addProperty("desc", "Steady SIPs beat timing the market.");
        try {
            HomeActivity home = dashboard();
            waitFor(() -> home.findViewById(R.id.cvArticle).getVisibility() == View.VISIBLE);
            assertEquals("Steady SIPs beat timing the market.", text(home, R.id.tvDescription));
            // A description this short fits entirely in the first field, leaving the second empty.
            assertEquals("", text(home, R.id.tvDescription2));
        } finally {
            post.addProperty("desc", desc);
        }
    }

    @Test
    public void negativeCagrShowsInRed() {
        // Every NAV cut to a third: Ravi's holdings are worth far less than he paid.
        JsonArray schemes = stub.data.getAsJsonArray("schemes");
        JsonArray purse = stub.data.getAsJsonArray("wrapper_schemes");
        // The deep copies replace the arrays in stub.data, so dividing NAVs by 3 touches only the
        // copies. The finally block reinstates the untouched originals.
        stub.data.add("schemes", schemes.deepCopy());
        stub.data.add("wrapper_schemes", purse.deepCopy());
        for (String key : new String[]{"schemes", "wrapper_schemes"}) {
            for (JsonElement scheme : stub.data.getAsJsonArray(key)) {
                scheme.getAsJsonObject().addProperty("nav", scheme.getAsJsonObject().get("nav").getAsDouble() / 3);
            }
        }
        try {
            HomeActivity home = dashboard();
            waitFor(() -> !text(home, R.id.tvCagr).isEmpty());
            // The pattern requires a leading minus, digits, two decimals and "% P.A.". The text
            // itself is the failure message.
            assertTrue(text(home, R.id.tvCagr), text(home, R.id.tvCagr).matches("-\\d+\\.\\d\\d% P\\.A\\."));
            assertEquals(ContextCompat.getColor(home, R.color.app_red),
                    ((TextView) home.findViewById(R.id.tvCagr)).getCurrentTextColor());
        } finally {
            stub.data.add("schemes", schemes);
            stub.data.add("wrapper_schemes", purse);
        }
    }

    @Test
    public void unsuitableCategoryAsksBeforeShowingFunds() {
        HomeActivity home = dashboard();
        // The wait ensures the recommended list is loaded. Then Moderate is saved so the Very High
        // Risk card falls outside the profile and triggers the warning.
        waitFor(() -> "Aggressive".equals(session("risk_name")) && !session("recommended_funds").isEmpty());
        save("risk_name", "Moderate");
        home.findViewById(R.id.cvVeryHighRisk).performClick();
        // This is the AppCompat AlertDialog, not the platform class imported at the top.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The category is not suitable for Moderate Risk Profile. Do you still want to continue?",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Confirming the warning continues to the fund list, here ids 1304 and 1305.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("[1304,1305]", waitForStart(home).getStringExtra("scheme_ids"));
    }

    @Test
    public void groupMemberChosenInListDialogShowsTheirSummary() {
        HomeActivity home = dashboard();
        waitFor(() -> !text(home, R.id.tvCurrentValue).isEmpty());
        home.findViewById(R.id.rlTop).performClick();
        // Idling runs the pending fragment transaction so the ListDialog tag can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ListDialogFragment members = (ListDialogFragment) home.getSupportFragmentManager().findFragmentByTag("ListDialog");
        AlertDialog dialog = (AlertDialog) members.getDialog();
        ListView list = dialog.findViewById(R.id.lvItems);
        // Three entries: the group head, the other member, and All Members last.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Ravi Kumar (Group Head)", list.getAdapter().getItem(0));
        assertEquals("All Members", list.getAdapter().getItem(2));

        // Item position 1 with id 1 picks investor 9002; the view argument can be null here.
        list.performItemClick(null, 1, 1);
        assertEquals("9002", session("currentInvestorId"));
        assertEquals("Hi Asha Kumar", text(home, R.id.tvInvestorName));
        waitFor(() -> !text(home, R.id.tvCurrentValue).isEmpty() && !text(home, R.id.tvCagr).isEmpty());
        assertEquals("\u20b9" + Utility.currencyFormat(143092.14), text(home, R.id.tvCurrentValue));
        assertEquals("11.36% P.A.", text(home, R.id.tvCagr));
        // The account status card is hidden for this member.
        assertEquals(View.GONE, home.findViewById(R.id.cvAccountStatus).getVisibility());
    }

    @Test
    public void memberChosenOfflineLeavesNoProgressDialog() {
        HomeActivity home = dashboard();
        waitFor(() -> !text(home, R.id.tvCurrentValue).isEmpty());
        // Going offline before picking a member means the summary request must not leave a
        // progress dialog on screen.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.rlTop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListDialogFragment members = (ListDialogFragment) home.getSupportFragmentManager().findFragmentByTag("ListDialog");
        ListView list = ((AlertDialog) members.getDialog()).findViewById(R.id.lvItems);
        list.performItemClick(null, 1, 1);
        assertEquals("Hi Asha Kumar", text(home, R.id.tvInvestorName));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes if the latest dialog is not a progress dialog, or is one that has been dismissed.
        assertFalse(latest instanceof ProgressDialog && latest.isShowing());
    }

    @Test
    public void kycStateDecidesTheAccountCard() {
        // Ravi without transaction accounts, his KYC submitted: the KYC service says OK.
        JsonElement accounts = stub.data.get("txn_accounts");
        // The original elements are kept and swapped for empty ones, so the investor appears to
        // have no transaction account or exchange client.
        JsonElement clients = stub.data.get("nse_clients");
        stub.data.add("txn_accounts", new JsonArray());
        stub.data.add("nse_clients", new JsonObject());
        try {
            // Starting from SUBMITTED, the KYC check is expected to store OK. The card then reads
            // Transaction A/C Pending and opens the investor selector.
            save("kyc_stat", "SUBMITTED");
            HomeActivity home = dashboard();
            waitFor(() -> "OK".equals(session("kyc_stat")));
            assertEquals(View.VISIBLE, home.findViewById(R.id.cvAccountStatus).getVisibility());
            assertEquals("Transaction A/C Pending", text(home, R.id.tvAccountStatus));
            assertEquals(SelectInvestorActivity.class.getName(), opened(home, R.id.cvAccountStatus));

            // Let the first dashboard's KYC checks (one per account-status refresh) come back first.
            settle();
            // With UNKNOWN, the second dashboard must show KYC Pending with GET KYC DONE and open
            // VideoKYCActivity.
            save("kyc_stat", "UNKNOWN");
            HomeActivity pending = dashboard();
            waitFor(() -> "GET KYC DONE".equals(text(pending, R.id.tvAccountAction)));
            assertEquals("KYC Pending", text(pending, R.id.tvAccountStatus));
            assertEquals(VideoKYCActivity.class.getName(), opened(pending, R.id.cvAccountStatus));
        } finally {
            stub.data.add("txn_accounts", accounts);
            stub.data.add("nse_clients", clients);
        }
    }

    @Test
    public void buttonsOpenTheirScreens() {
        HomeActivity home = dashboard();
        // The shortcuts are tapped only after the gateway name NSE is saved.
        waitFor(() -> "NSE".equals(session("GWNAME")));
        assertEquals(MyPurseActivity.class.getName(), opened(home, R.id.cvMyPurse));
        assertEquals(CartActivity.class.getName(), opened(home, R.id.cvCart));
        assertEquals(GoalsActivity.class.getName(), opened(home, R.id.cvGoals));
        int[] calculators = {R.id.cvSIPCalculator, R.id.cvLumpsumCalculator, R.id.cvEmiCalculator};
        for (int i = 0; i < calculators.length; i++) {
            home.findViewById(calculators[i]).performClick();
            Intent calculator = waitForStart(home);
            assertEquals(CalculatorActivity.class.getName(), calculator.getComponent().getClassName());
            // calculator_type runs 1 to 3 for SIP, lumpsum and EMI in that order. The default 0
            // makes a missing extra fail the check.
            assertEquals(i + 1, calculator.getIntExtra("calculator_type", 0));
        }
    }
}
