/*
 * Tests SelectInvestorActivity, the account list a cart is checked out from, under each
 * transaction gateway. login saves a session, withGateway sets the advisor's gateway in the stub
 * for the length of a test, and open starts the screen with a one-row cart and waits for the first
 * account to be laid out. Tests then press an account's proceed or mandates button, or the
 * screen's new account button, and check which activity is started and with which extras. Under
 * the gateway login saves, the new account route also depends on the session's pan and kyc_stat.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.model.HolderBean;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A tall screen, so that every row of the list is laid out. */
@Config(qualifiers = "h2000dp")
public class SelectInvestorActivityTest extends AppTest {

    /** The session a logged-in ravi.kumar has after the dashboard loaded (GWNAME from gettxngw). */
    static void login(String origin) {
        save("username", "ravi.kumar");
        save("password", "Rk#2024");
        save("groupId", "501");
        save("investorId", "9001");
        save("currentInvestorId", "9001");
        save("investorName", "Ravi Kumar");
        save("investorEmail", "ravi.kumar@mail.example");
        save("current_selected_user", "Ravi Kumar");
        // pan and kyc_stat are what the new account button routes on; newAccountRoutesByKycState
        // saves other values over them.
        save("pan", "ABCPK1234F");
        save("kyc_stat", "OK");
        save("arn", "112233");
        // COMPANY_WEBSITE points the app at the origin the test passes in.
        save("COMPANY_WEBSITE", origin);
        // Tests on other gateways save GWNAME again after login.
        save("GWNAME", "NSE");
    }

    /**
     * One cart row holds both txn_amount and sip_amt, so the same cart serves purchase, redemption
     * and SIP types; its id 7004 is checked in the checkout extras.
     */
    static String cartOf(String subTxnType) {
        return "[{\"id\":7004,\"sub_txn_type\":\"" + subTxnType + "\",\"prod_code\":\"1101\",\"prod_name\":\"Fund A\","
                + "\"folio\":\"FV1011/90\",\"all_units\":\"N\",\"txn_amount\":\"4000\",\"sip_amt\":\"2000\"}]";
    }

    /** Opens the screen as CartFragment does and waits for the accounts of the gateway. */
    private SelectInvestorActivity open(String subTxnType, String jointNames) {
        // joint_names is compared with the chosen account's holders before checkout goes on.
        Intent intent = new Intent().putExtra("selectedProducts", cartOf(subTxnType))
                .putExtra("subTxnType", subTxnType).putExtra("joint_names", jointNames);
        SelectInvestorActivity activity = Robolectric.buildActivity(SelectInvestorActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.investor_recycler);
        // Both the adapter and a laid-out first row are awaited, since the accounts arrive after
        // setup.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    private static View item(SelectInvestorActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.investor_recycler);
        // Nothing is laid out here; rows must already be on screen, as open ensures for row 0.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen's own "new account" button (the items hold views of the same id). */
    private static View newAccount(SelectInvestorActivity activity) {
        // The button is taken as the last child of the view that holds tvSelectAccount.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.tvSelectAccount).getParent();
        return root.getChildAt(root.getChildCount() - 1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs body with the advisor's gateway switched to gwName, then restores it. */
    private void withGateway(String gwName, Runnable body) {
        // The gateway is keyed by 112233, the arn that login saves.
        JsonObject gateway = stub.data.getAsJsonObject("txn_gateways").getAsJsonObject("112233");
        String before = gateway.get("GWNAME").getAsString();
        gateway.addProperty("GWNAME", gwName);
        try {
            body.run();
        } finally {
            // Restored in finally, so later tests see the stub's gateway unchanged even if the
            // body fails.
            gateway.addProperty("GWNAME", before);
        }
    }

    /**
     * On the gateway login saves, two accounts are listed, with the first one opened on its
     * details. Proceed leads to CheckoutActivity with the cart and IIN, and the mandates button
     * leads to OtmActivity in view-only mode. A joint cart is stopped on a single holder's
     * account.
     */
    @Test
    public void nseAccountsShowClientMasterAndProceedToCheckout() throws Exception {
        login(stub.origin());
        SelectInvestorActivity activity = open("N", "Ravi Kumar");
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.investor_recycler)).getAdapter().getItemCount());
        // The broker code saved in the session is "ARN-" followed by the saved arn.
        assertEquals("ARN-112233", session("NSE_BROK_CODE"));
        View first = item(activity, 0);
        assertEquals("Ravi Kumar", text(first, R.id.investor_name));
        assertEquals("Transaction Id - 5011000001", text(first, R.id.investor_iin));
        // The first account opens expanded with its client master record.
        waitFor(() -> text(item(activity, 0), R.id.pan).equals("ABCPK1234F"));
        assertEquals("SI", text(item(activity, 0), R.id.holding));
        // Only the last four digits of the bank account are shown.
        assertEquals("xxxx5678", text(item(activity, 0), R.id.bank_account));
        assertEquals("Asha Kumar", text(item(activity, 0), R.id.nominee));

        item(activity, 0).findViewById(R.id.rlProceed).performClick();
        Intent checkout = waitForStart(activity);
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("5011000001", checkout.getStringExtra("iin"));
        assertEquals("Ravi Kumar", checkout.getStringExtra("iinName"));
        assertEquals("N", checkout.getStringExtra("subTxnType"));
        assertEquals(7004, new JSONArray(checkout.getStringExtra("selectedProducts")).getJSONObject(0).getInt("id"));
        // The can and bankAccountNo extras belong to the other gateways' checkouts, tested below.
        assertFalse(checkout.hasExtra("can") || checkout.hasExtra("bankAccountNo"));

        item(activity, 0).findViewById(R.id.rlViewMandates).performClick();
        Intent otm = waitForStart(activity);
        assertEquals(OtmActivity.class.getName(), otm.getComponent().getClassName());
        assertEquals("5011000001", otm.getStringExtra("iin"));
        assertTrue(otm.getBooleanExtra("viewOnly", false));

        // A cart of joint holders does not go to a single holder's account.
        SelectInvestorActivity joint = open("N", "Ravi Kumar joint Asha Kumar");
        item(joint, 0).findViewById(R.id.rlProceed).performClick();
        // The refusal is shown as a dialog instead of starting an activity.
        assertTrue(waitForDialog().contains("joint holders that not matches"));
    }

    @Test
    public void newAccountRoutesByKycState() {
        login(stub.origin());
        // KYC OK (9001's PAN) on NSE: the new NSE account.
        SelectInvestorActivity activity = open("N", "");
        newAccount(activity).performClick();
        Intent intent = waitForStart(activity);
        assertEquals(CreateClientActivity.class.getName(), intent.getComponent().getClassName());
        // On this route the new account screen gets isKycFlow false and single_user_present true.
        assertFalse(intent.getBooleanExtra("isKycFlow", true));
        assertTrue(intent.getBooleanExtra("single_user_present", false));

        // KYC UNKNOWN (9002's PAN), never done: video KYC first.
        save("pan", "ABCPK5678G");
        save("kyc_stat", "UNKNOWN");
        newAccount(activity).performClick();
        assertEquals(VideoKYCActivity.class.getName(), waitForStart(activity).getComponent().getClassName());

        // UNKNOWN at the registry but done in the app: the new account.
        save("kyc_stat", "SUBMITTED");
        newAccount(activity).performClick();
        assertEquals(CreateClientActivity.class.getName(), waitForStart(activity).getComponent().getClassName());

        // No gateway known yet: video KYC without asking.
        save("GWNAME", "");
        newAccount(activity).performClick();
        assertEquals(VideoKYCActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    /**
     * With the gateway switched in both the stub and the session, accounts are listed by CAN.
     * Proceed leads to CheckoutActivity with can and jointHolderFlag, and the new account button
     * leads to MfuCreateCanActivity. A SIP on a CAN without an approved OTM leads to
     * MfuOtmActivity after a confirmation, and a joint redemption carries its holders.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void mfuCansRouteToCanCheckoutAndOtms() {
        withGateway("MFU", () -> {
            login(stub.origin());
            // login saves a different GWNAME, so the session is set again to match the stub.
            save("GWNAME", "MFU");
            SelectInvestorActivity activity = open("R", "");
            assertEquals("Transaction Id - MFU0190011", text(item(activity, 0), R.id.investor_iin));
            // The session's EUIN is E followed by the saved arn.
            assertEquals("E112233", session("MFU_EUIN"));

            item(activity, 0).findViewById(R.id.rlProceed).performClick();
            Intent checkout = waitForStart(activity);
            assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
            assertEquals("MFU0190011", checkout.getStringExtra("can"));
            // N marks the single-holder CAN; the joint one below gets Y.
            assertEquals("N", checkout.getStringExtra("jointHolderFlag"));

            newAccount(activity).performClick();
            assertEquals(MfuCreateCanActivity.class.getName(), waitForStart(activity).getComponent().getClassName());

            // SIP on the joint CAN, which has no approved OTM: offered its OTMs instead.
            SelectInvestorActivity sip = open("S", "Ravi Kumar joint Asha Kumar");
            // Row 1 is the joint CAN.
            View joint = item(sip, 1);
            joint.findViewById(R.id.rlProceed).performClick();
            // The offer is an androidx AlertDialog, not a platform one, so the wait checks for
            // that type before the cast below.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Intent otm = waitForStart(sip);
            assertEquals(MfuOtmActivity.class.getName(), otm.getComponent().getClassName());
            assertEquals("MFU0190012", otm.getStringExtra("can"));

            // The joint CAN's redemption carries its holders.
            SelectInvestorActivity redeem = open("R", "Ravi Kumar joint Asha Kumar");
            item(redeem, 1).findViewById(R.id.rlProceed).performClick();
            Intent jointCheckout = waitForStart(redeem);
            assertEquals("Y", jointCheckout.getStringExtra("jointHolderFlag"));
            // The holder list travels as a Serializable extra; its second holder has the PAN that
            // the KYC test saves for 9002.
            assertEquals("ABCPK5678G", ((List<HolderBean>) jointCheckout.getSerializableExtra("holderList")).get(1).getHolderPan());
        });
    }

    @Test
    public void bseCodesRouteToCheckoutWithBankAccountAndMandates() {
        withGateway("BSE", () -> {
            login(stub.origin());
            save("GWNAME", "BSE");
            SelectInvestorActivity activity = open("N", "");
            assertEquals("Transaction Id - RK9001", text(item(activity, 0), R.id.investor_iin));
            item(activity, 0).findViewById(R.id.rlProceed).performClick();
            Intent checkout = waitForStart(activity);
            assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
            assertEquals("50100012345678", checkout.getStringExtra("bankAccountNo"));
            item(activity, 0).findViewById(R.id.rlViewMandates).performClick();
            Intent mandates = waitForStart(activity);
            assertEquals(BseMandateActivity.class.getName(), mandates.getComponent().getClassName());
            assertEquals("RK9001", mandates.getStringExtra("iin"));
        });
    }

    @Test
    public void advisorWithoutGatewayIsTold() {
        // With no gateway set for the advisor, the screen shows an error dialog instead of
        // accounts.
        withGateway("", () -> {
            login(stub.origin());
            Intent intent = new Intent().putExtra("selectedProducts", cartOf("N")).putExtra("subTxnType", "N");
            Robolectric.buildActivity(SelectInvestorActivity.class, intent).setup();
            // Polls until the latest dialog is no longer a ProgressDialog, so the message read
            // next is not the loading dialog's.
            waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
            assertTrue(waitForDialog().contains("Transaction Gateway is not configured for your MFD"));
        });
    }
}
