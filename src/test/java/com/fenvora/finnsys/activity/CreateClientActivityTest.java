/*
 * Walks the new-client screen step by step under Robolectric against the stub server, checking
 * what each step shows, refuses and passes on. launch saves the session values and gateway, then
 * builds the activity; open also waits until the page is shown, date of birth filled and a new
 * client code recorded. Helpers act on the fragment on top of the container: pick chooses list
 * items from dialogs, type sets fields, proceed presses the step's proceed view, and refused and
 * toast capture the message that stopped it. answer swaps a server route or service for one test
 * and restoreAnswers puts back the originals afterwards; record and issuedCode read what the
 * server stored.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.fragment.CreateClientBankDetailsFragment;
import com.fenvora.finnsys.fragment.CreateClientContactDetailsFragment;
import com.fenvora.finnsys.fragment.CreateClientInvestorDetailsFragment;
import com.fenvora.finnsys.fragment.CreateClientSignatureUploadFragment;
import com.fenvora.finnsys.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.material.textfield.TextInputLayout;
import com.kofigyan.stateprogressbar.StateProgressBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The new-client steps (jobs I35-I38) as SelectInvestorActivity and VideoKycFragment start them:
 * investor details, contact details, bank details, then registration, against the stand-in server.
 */
public class CreateClientActivityTest extends AppTest {

    // Indexes in the stand-in masters (stubs/data/newclient.json).
    private static final int INDIVIDUAL = 0, NRE = 6, SINGLE = 0, JOINT = 1, BUSINESS = 0, MAHARASHTRA = 0, SAVINGS = 0;

    /**
     * Maps each replaced path or service name to the route it had before this test replaced it.
     */
    private final Map<String, StubServer.Route> replaced = new HashMap<>();

    /** Answers a path (or a svc of master.service.asp) with the route given, for this test only; returns the stand-in's own. */
    private StubServer.Route answer(String name, StubServer.Route route) {
        // putIfAbsent keeps the first original, so a second answer for the same name still lets
        // restoreAnswers bring back the server's own route.
        replaced.putIfAbsent(name, name.startsWith("/") ? stub.route(name) : stub.service(name));
        put(name, route);
        // The original is returned so a replacement can delegate to it, as the masters test does.
        return replaced.get(name);
    }

    private static void put(String name, StubServer.Route route) {
        if (name.startsWith("/")) {
            stub.route(name, route);
        } else {
            stub.service(name, route);
        }
    }

    @After
    public void restoreAnswers() {
        // Puts every original route back after each test so replacements do not reach other tests
        // sharing the stub.
        replaced.forEach(CreateClientActivityTest::put);
    }

    private CreateClientActivity open(String gateway, boolean kycFlow, boolean singleUserPresent) {
        // Code count taken before launch; the wait below ends only once a new code has been added.
        int codes = stub.data.getAsJsonArray("client_codes").size();
        CreateClientActivity activity = launch(gateway, kycFlow, singleUserPresent).get();
        // masters shown, investor details filled in, client code handed out
        waitFor(() -> activity.findViewById(R.id.page_container).getVisibility() == View.VISIBLE
                && text(activity, R.id.dob).length() > 0 && stub.data.getAsJsonArray("client_codes").size() > codes);
        return activity;
    }

    private ActivityController<CreateClientActivity> launch(String gateway, boolean kycFlow, boolean singleUserPresent) {
        // These saved values are what the screen fills in from; e.g. the investor date saved as
        // 12-Mar-1985 is shown as 12/03/1985. GWNAME chooses the gateway and COMPANY_WEBSITE
        // points requests at the stub.
        save("username", "ravi.kumar");
        save("password", "Rk#2024");
        save("groupId", "501");
        save("investorId", "9001");
        save("currentInvestorId", "9001");
        save("investorName", "Ravi Kumar");
        save("investorEmail", "ravi.kumar@mail.example");
        save("pan", "ABCPK1234F");
        save("investorDob", "12-Mar-1985");
        save("arn", "112233");
        save("COMPANY_WEBSITE", stub.origin());
        save("GWNAME", gateway);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateClientActivity.class);
        intent.putExtra("isKycFlow", kycFlow);
        // single_user_present is only sent outside the KYC flow.
        if (!kycFlow) {
            intent.putExtra("single_user_present", singleUserPresent);
        }
        // Returns the controller rather than the activity so a test can drive the lifecycle
        // itself.
        return Robolectric.buildActivity(CreateClientActivity.class, intent).setup();
    }

    private static Fragment top(CreateClientActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View step(CreateClientActivity activity) {
        return top(activity).getView();
    }

    /** The view of an id on the step on top; a TextInputLayout's own field. */
    private static TextView field(CreateClientActivity activity, int id) {
        View view = step(activity).findViewById(id);
        // An id of a TextInputLayout resolves to its inner EditText; any other id must be a
        // TextView or the cast fails.
        return view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (TextView) view;
    }

    private static String text(CreateClientActivity activity, int id) {
        return field(activity, id).getText().toString();
    }

    private static void type(CreateClientActivity activity, int id, String value) {
        field(activity, id).setText(value);
    }

    private static void pick(CreateClientActivity activity, int id, int item) {
        step(activity).findViewById(id).performClick();
        // Clicking the field opens a list dialog; the item is chosen by index in the latest
        // dialog, then the main looper is idled so its handlers run before the next step.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void proceed(CreateClientActivity activity) {
        step(activity).findViewById(R.id.rlProceed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown dialog other than the progress dialog. */
    private static Dialog dialog() {
        // The progress dialog can be the latest while a request runs, so only a showing dialog of
        // another kind ends the wait.
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickPositive(Dialog dialog) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Proceeds and returns the message of the dialog that stopped the step, closing it. */
    private static String refused(CreateClientActivity activity) {
        proceed(activity);
        Dialog dialog = dialog();
        String message = message(dialog);
        // Dismissed so the next dialog() call does not find this one still showing.
        dialog.dismiss();
        return message;
    }

    /** Proceeds and returns the toast that stopped the step. */
    private static String toast(CreateClientActivity activity) {
        // Reset first so an earlier toast is not taken as this step's; null is returned if no
        // toast is shown.
        ShadowToast.reset();
        proceed(activity);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Step 1 as a single holder without nominee. */
    private static void investorStep(CreateClientActivity activity, int taxStatus) {
        // The other investor fields are the ones open already filled in.
        pick(activity, R.id.tax_status, taxStatus);
        pick(activity, R.id.holding_nature, SINGLE);
        pick(activity, R.id.occupation, BUSINESS);
        ((RadioButton) step(activity).findViewById(R.id.rbNo)).setChecked(true);
        proceed(activity);
    }

    /** A joint holder's fields (first and last name, date of birth, PAN, email, mobile), the date taken as the picker offers it. */
    private static void holder(CreateClientActivity activity, int[] ids, String first, String pan, String email, String mobile) {
        type(activity, ids[0], first);
        type(activity, ids[1], "Kumar");
        step(activity).findViewById(ids[2]).performClick();
        // Accepts the date the picker opens with.
        clickPositive(ShadowDialog.getLatestDialog());
        type(activity, ids[3], pan);
        type(activity, ids[4], email);
        type(activity, ids[5], mobile);
    }

    private static void contactStep(CreateClientActivity activity) {
        pick(activity, R.id.state, MAHARASHTRA);
        proceed(activity);
    }

    private static void bankStep(CreateClientActivity activity, String ifsc) {
        pick(activity, R.id.acc_type, SAVINGS);
        type(activity, R.id.acc_no, "50100012345678");
        type(activity, R.id.ifsc_code, ifsc);
        proceed(activity);
    }

    private static int state(CreateClientActivity activity) {
        // The progress bar follows the steps: 1 for investor details, 2 for contact, 3 for bank.
        return ((StateProgressBar) activity.findViewById(R.id.stateProgressBar)).getCurrentStateNumber();
    }

    /** The latest code handed out to investor 9001 on the gateway (stand-in's "client_codes"). */
    private static String issuedCode(String gateway) {
        // Later matches overwrite earlier ones, so the last code recorded for the gateway wins;
        // null if there is none.
        String code = null;
        for (JsonElement element : stub.data.getAsJsonArray("client_codes")) {
            JsonObject record = element.getAsJsonObject();
            if (gateway.equals(record.get("platform").getAsString()) && "9001".equals(record.get("INV_ID").getAsString())) {
                code = record.get("code").getAsString();
            }
        }
        return code;
    }

    private static JsonObject record(String list, String key, String value) {
        // Lists are either arrays searched by a key field, or objects keyed by the value itself.
        JsonElement all = stub.data.get(list);
        for (JsonElement element : all.isJsonArray() ? all.getAsJsonArray() : new JsonArray()) {
            if (value.equals(element.getAsJsonObject().get(key).getAsString())) {
                return element.getAsJsonObject();
            }
        }
        // For an object the key argument is not used; the value is the member name. Null when
        // nothing matches.
        return all.isJsonObject() && all.getAsJsonObject().has(value) ? all.getAsJsonObject().getAsJsonObject(value) : null;
    }

    @Test
    public void investorDetailsAreFilledInAndJointHolderKycIsChecked() {
        CreateClientActivity activity = open("NSE", false, true);
        assertEquals("Ravi", text(activity, R.id.etApplicantFirstName));
        // The saved date 12-Mar-1985 is reformatted as day/month/year.
        assertEquals("12/03/1985", text(activity, R.id.dob));
        assertEquals("ABCPK1234F", text(activity, R.id.pan_1));
        assertEquals("10 Lacs to 25 Lacs", text(activity, R.id.inputAnnualIncome));
        assertTrue(((RadioButton) activity.findViewById(R.id.rdMale)).isChecked());
        assertEquals(StateProgressBar.StateNumber.ONE.getValue(), state(activity));

        pick(activity, R.id.tax_status, INDIVIDUAL);
        pick(activity, R.id.holding_nature, JOINT);
        pick(activity, R.id.occupation, BUSINESS);
        assertEquals(View.VISIBLE, step(activity).findViewById(R.id.llApplicant2).getVisibility());
        type(activity, R.id.etSecondApplicantFirstName, "Asha");
        type(activity, R.id.etSecondApplicantLastName, "Kumar");
        step(activity).findViewById(R.id.dob2).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 7 is August and the argument reads
        // 04/08/1988.
        picker.updateDate(1988, 7, 4);
        clickPositive(picker);
        type(activity, R.id.pan_2, "ABCPK5678G");
        type(activity, R.id.email2, "asha.kumar@mail.example");
        type(activity, R.id.mobile2, "9876543211");
        proceed(activity);

        // Asha's KYC is unknown to the KYC service: the user is warned and may continue
        Dialog warning = dialog();
        assertTrue(message(warning), message(warning).startsWith("2nd applicant is not KYC complaint"));
        clickPositive(warning);

        assertTrue(top(activity) instanceof CreateClientContactDetailsFragment);
        Bundle args = top(activity).getArguments();
        // The step passes on the latest code recorded for the gateway.
        assertEquals(issuedCode("NSE"), args.getString("clientCode"));
        assertEquals("JO", args.getString("holdingNature"));
        assertEquals("01", args.getString("taxStatus"));
        assertEquals("04/08/1988", args.getString("secondApplicantDob"));
        assertEquals("ABCPK5678G", args.getString("pan2"));
        // The income range is passed on as its master code, not as the text shown.
        assertEquals("34", args.getString("annualIncome"));
        assertEquals(StateProgressBar.StateNumber.TWO.getValue(), state(activity));
    }

    @Test
    public void investorDetailsStopOnMissingOrWrongFields() {
        CreateClientActivity activity = open("BSE", false, false);
        // Checks run in field order; each fix below exposes the next refusal.
        assertEquals("Tax Status is required.", refused(activity));
        pick(activity, R.id.tax_status, INDIVIDUAL);
        assertEquals("Holding Nature is required.", refused(activity));
        pick(activity, R.id.holding_nature, SINGLE);
        // A PAN one character short is refused; the full ten-character one passes.
        type(activity, R.id.pan_1, "ABCPK1234");
        assertEquals("Please enter a valid Applicant 1 PAN.", refused(activity));
        type(activity, R.id.pan_1, "ABCPK1234F");
        assertEquals("Occupation is required.", refused(activity));
        pick(activity, R.id.occupation, BUSINESS);
        // A place of birth with a space is refused; a single word passes.
        type(activity, R.id.inputPlaceOfBirth, "Navi Mumbai");
        assertTrue(refused(activity).startsWith("City of Birth can contain only alphabets without"));
        type(activity, R.id.inputPlaceOfBirth, "Pune");
        assertEquals("Do you want to declare a nominee? is required.", refused(activity));
        ((RadioButton) step(activity).findViewById(R.id.rbYes)).setChecked(true);
        assertEquals("Nominee name is required.", refused(activity));
        // Switching to joint holding after the nominee answer makes a partly typed second holder
        // the next refusal.
        pick(activity, R.id.holding_nature, JOINT);
        type(activity, R.id.etSecondApplicantFirstName, "Asha");
        assertEquals("Applicant 2 details are incomplete.", refused(activity));
        assertTrue(top(activity) instanceof CreateClientInvestorDetailsFragment);

        // an investor who already has an account may not open another single one
        CreateClientActivity again = open("NSE", false, true);
        pick(again, R.id.tax_status, INDIVIDUAL);
        pick(again, R.id.holding_nature, SINGLE);
        assertEquals("Multiple account with holding nature single cannot be created.", refused(again));
    }

    @Test
    public void offlineKycCheckOfJointHoldersAsksOnce() {
        CreateClientActivity activity = open("NSE", false, false);
        pick(activity, R.id.tax_status, INDIVIDUAL);
        pick(activity, R.id.holding_nature, JOINT);
        pick(activity, R.id.occupation, BUSINESS);
        holder(activity, new int[]{R.id.etSecondApplicantFirstName, R.id.etSecondApplicantLastName, R.id.dob2, R.id.pan_2, R.id.email2, R.id.mobile2},
                "Asha", "ABCPK5678G", "asha.kumar@mail.example", "9876543211");
        holder(activity, new int[]{R.id.etThirdApplicantFirstName, R.id.etThirdApplicantLastName, R.id.dob3, R.id.pan_3, R.id.email3, R.id.mobile3},
                "Vikram", "ABCPK9012H", "vikram.kumar@mail.example", "9876543212");
        // With no active network the joint holders' KYC check cannot reach the service; the loop
        // below counts the warnings shown.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        proceed(activity);

        Dialog warning = null;
        int warnings = 0;
        // getShownDialogs lists every dialog shown in the test, so exactly one match proves one
        // warning naming both holders.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && !(shown instanceof ProgressDialog) && message(shown).startsWith("2nd and 3rd applicants are not KYC complaint")) {
                warning = shown;
                warnings++;
            }
        }
        assertEquals(1, warnings);
        clickPositive(warning);
        assertTrue(top(activity) instanceof CreateClientContactDetailsFragment);
    }

    @Test
    public void investorDetailsNotAnsweredAreTypedIn() throws Exception {
        // The investor details service answers 503; the screen reports it with the generic error
        // text plus code and reason.
        answer("getinvestordetails", request -> StubServer.error(503, "busy"));
        CreateClientActivity activity = launch("NSE", false, false).get();
        waitFor(() -> activity.findViewById(R.id.page_container).getVisibility() == View.VISIBLE);
        Dialog failed = dialog();
        assertEquals(activity.getString(R.string.error_generic_with_error_code) + "503 busy", message(failed));
        failed.dismiss();
        // Fields the service would have filled are entered by hand: date from the picker's
        // default, gender, place and income.
        step(activity).findViewById(R.id.dob).performClick();
        clickPositive(ShadowDialog.getLatestDialog());
        ((RadioButton) step(activity).findViewById(R.id.rdMale)).setChecked(true);
        type(activity, R.id.inputPlaceOfBirth, "Pune");
        field(activity, R.id.inputAnnualIncome).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        investorStep(activity, INDIVIDUAL);

        assertTrue(top(activity) instanceof CreateClientContactDetailsFragment);
        // Address stays empty since no details arrived; email comes from the investorEmail saved
        // at launch.
        assertEquals("", text(activity, R.id.address_1));
        assertEquals("ravi.kumar@mail.example", text(activity, R.id.email));
    }

    @Test
    public void clientCodeNotGivenClosesTheScreen() throws Exception {
        // A reply with code 0 refuses the client code; its message is shown and OK closes the
        // screen.
        answer("generatenseclientiin", request -> JsonParser.parseString("{\"code\":0,\"message\":\"No IIN can be issued now\"}"));
        CreateClientActivity activity = launch("NSE", false, false).get();
        Dialog refused = dialog();
        assertEquals("No IIN can be issued now", message(refused));
        clickPositive(refused);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheMastersArriveIsQuiet() throws Exception {
        // The masters route waits on this latch until the screen is destroyed, then answers
        // through the original route.
        CountDownLatch left = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // A one-element array lets the lambda reach the original route that answer returns after
        // the lambda is made.
        StubServer.Route[] masters = new StubServer.Route[1];
        masters[0] = answer("/nse/v2/masters", request -> {
            // The wait gives up after 10 seconds so the server thread is never held for good.
            left.await(10, TimeUnit.SECONDS);
            Object reply = masters[0].answer(request);
            answered.set(true);
            return reply;
        });
        ActivityController<CreateClientActivity> screen = launch("NSE", false, false);
        screen.pause().stop().destroy();
        left.countDown();
        waitFor(answered::get);
        // Keeps the test running 500 ms after the late reply, so anything it sets off on the
        // destroyed screen happens inside this test.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void contactDetailsAreFilledInAndNriAddressIsRequired() {
        CreateClientActivity activity = open("NSE", false, false);
        // The NRE tax status shows the NRI section and makes its address required.
        investorStep(activity, NRE);
        assertTrue(top(activity) instanceof CreateClientContactDetailsFragment);
        assertEquals("Flat 12, Sea Breeze, Carter Road", text(activity, R.id.address_1));
        assertEquals("Bandra West", text(activity, R.id.address_2));
        assertEquals("Mumbai", text(activity, R.id.city));
        assertEquals("400050", text(activity, R.id.pin_code));
        assertEquals("9876543210", text(activity, R.id.mobile));
        assertEquals(View.VISIBLE, step(activity).findViewById(R.id.nri_section).getVisibility());

        // Required-field toasts come one at a time, in order, as each field is mended.
        type(activity, R.id.address_1, "");
        assertEquals("Address Line 1 is required.", toast(activity));
        type(activity, R.id.address_1, "Flat 12, Sea Breeze");
        type(activity, R.id.city, "");
        assertEquals("City is required.", toast(activity));
        type(activity, R.id.city, "Mumbai");
        assertEquals("State is required.", toast(activity));
        pick(activity, R.id.state, MAHARASHTRA);
        assertEquals("NRI Address Line 1 is required.", toast(activity));
        type(activity, R.id.nri_address_1, "Unit 4, Marina Heights");
        type(activity, R.id.nri_city, "Dubai");
        type(activity, R.id.nri_state, "Dubai");
        type(activity, R.id.nri_pin_code, "00000");
        assertEquals("NRI Country is required.", toast(activity));
        type(activity, R.id.nri_country, "United Arab Emirates");
        proceed(activity);

        assertTrue(top(activity) instanceof CreateClientBankDetailsFragment);
        Bundle args = top(activity).getArguments();
        // The picked state travels as both its code and its name.
        assertEquals("MA", args.getString("state"));
        assertEquals("Maharashtra", args.getString("state_text"));
        assertEquals("Flat 12, Sea Breeze", args.getString("address1"));
        assertEquals("Dubai", args.getString("nriCity"));
        assertTrue(args.getBoolean("nriDetailsRequired"));
        assertEquals(issuedCode("NSE"), args.getString("clientCode"));
        assertEquals(StateProgressBar.StateNumber.THREE.getValue(), state(activity));

        // Back from bank details returns to contact details and the progress bar to 2.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof CreateClientContactDetailsFragment);
        assertEquals(StateProgressBar.StateNumber.TWO.getValue(), state(activity));
    }

    @Test
    public void bankDetailsAreRequiredAndReachTheNseClientMaster() {
        CreateClientActivity activity = open("NSE", false, false);
        investorStep(activity, INDIVIDUAL);
        contactStep(activity);
        assertTrue(top(activity) instanceof CreateClientBankDetailsFragment);
        // Each missing bank field stops the step with a toast, in field order.
        assertEquals("Account type is required.", toast(activity));
        pick(activity, R.id.acc_type, SAVINGS);
        assertEquals("Account number is required.", toast(activity));
        type(activity, R.id.acc_no, "50100012345678");
        assertEquals("IFSC code is required.", toast(activity));

        // a bank the registration does not know stops it; back, mend the IFSC, try again
        type(activity, R.id.ifsc_code, "ZZZZ0000240");
        proceed(activity);
        assertEquals("Unknown IFSC ZZZZ0000240", message(dialog()));
        // The same dialog is still showing, so dialog() returns it again to dismiss it.
        dialog().dismiss();
        String code = issuedCode("NSE");
        // Nothing is recorded under the issued code after the failed registration.
        assertNull(record("nse_clients", "client_code", code));
        // The bank step stays on top after back, so the IFSC is corrected in place and sent again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof CreateClientBankDetailsFragment);
        type(activity, R.id.ifsc_code, "HDFC0000240");
        proceed(activity);

        Dialog done = dialog();
        assertEquals("IIN " + code + " created for Ravi Kumar", message(done));
        JsonObject client = record("nse_clients", "client_code", code);
        assertNotNull(client);
        assertEquals("SB", client.get("account_type_1").getAsString());
        assertEquals("50100012345678", client.get("account_no_1").getAsString());
        assertEquals("HDFC0000240", client.get("ifsc_code_1").getAsString());
        assertEquals("MUMBAI - BANDRA WEST", client.get("bank_branch_1").getAsString());
        assertEquals("YES", client.get("default_bank_flag_1").getAsString());
        // The code is saved to the investor with the same IFSC as the registration.
        assertEquals("HDFC0000240", record("nse_iins", "IIN", code).get("BANK_IFSC").getAsString());

        clickPositive(done);
        assertEquals(HomeActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void iinNotSavedToTheInvestorIsTold() throws Exception {
        // Saving the code to the investor fails after registration succeeded; the message says so
        // and the flow still ends on the home screen.
        answer("savenseiin", request -> JsonParser.parseString("{\"code\":0,\"message\":\"Not saved\"}"));
        CreateClientActivity activity = open("NSE", false, false);
        investorStep(activity, INDIVIDUAL);
        contactStep(activity);
        bankStep(activity, "HDFC0000240");

        Dialog told = dialog();
        assertTrue(message(told), message(told).startsWith("Your NSE IIN was created successfully however we failed to assign it"));
        clickPositive(told);
        assertEquals(HomeActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void kycFlowRegistersNseClientAndOffersMyPurse() {
        // In the KYC flow the bank step leads to signature upload with the progress bar hidden.
        CreateClientActivity activity = open("NSE", true, false);
        investorStep(activity, INDIVIDUAL);
        contactStep(activity);
        bankStep(activity, "HDFC0000240");
        assertTrue(top(activity) instanceof CreateClientSignatureUploadFragment);
        // rlTransact turning visible marks the registration finished.
        waitFor(() -> step(activity).findViewById(R.id.rlTransact).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.stateProgressBar).getVisibility());

        String code = issuedCode("NSE");
        // The FATCA record is looked up by the primary PAN.
        JsonObject fatca = record("nse_fatca", "pan_rp", "ABCPK1234F");
        assertEquals("Ravi Kumar", fatca.get("inv_name").getAsString());
        assertEquals("Pune", fatca.get("po_bir_inc").getAsString());
        assertEquals("B", fatca.get("occ_type").getAsString());
        JsonObject client = record("nse_clients", "client_code", code);
        assertEquals("Ravi", client.get("primary_holder_first_name").getAsString());
        assertEquals("12/03/1985", client.get("primary_holder_dob_incorporation").getAsString());
        JsonObject saved = record("nse_iins", "IIN", code);
        assertEquals("Ravi Kumar", saved.get("INV_NAME").getAsString());
        assertEquals("SI", saved.get("HOLDING_NATURE").getAsString());

        step(activity).findViewById(R.id.rlInvestInFund).performClick();
        Intent next = waitForStart(activity);
        assertEquals(SelectInvestorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("N", next.getStringExtra("subTxnType"));
        // The first selected product carries the folio, a non-empty product code and an amount of
        // "100".
        JsonObject product = JsonParser.parseString(next.getStringExtra("selectedProducts")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("17745231/62", product.get("folio").getAsString());
        assertFalse(product.get("prod_code").getAsString().isEmpty());
        assertEquals("100", product.get("txn_amount").getAsString());
        // The screen finishes after starting the investor selection.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myPurseSchemeNotFoundIsTold() throws Exception {
        CreateClientActivity activity = open("NSE", true, false);
        investorStep(activity, INDIVIDUAL);
        contactStep(activity);
        bankStep(activity, "HDFC0000240");
        waitFor(() -> step(activity).findViewById(R.id.rlTransact).getVisibility() == View.VISIBLE);

        // Replaced after registration, so only the scheme lookup fails; its code 1 is shown in the
        // generic error and the screen stays open.
        answer("/mftools/json/*", request -> JsonParser.parseString("{\"code\":1,\"message\":\"sid or sname is required\",\"result\":[]}"));
        step(activity).findViewById(R.id.rlInvestInFund).performClick();
        assertEquals(activity.getString(R.string.error_generic_with_error_code) + "1", message(dialog()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bseClientIsCreatedAndItsCodeSaved() {
        CreateClientActivity activity = open("BSE", false, false);
        investorStep(activity, INDIVIDUAL);
        contactStep(activity);
        bankStep(activity, "ICIC0000021");

        String code = issuedCode("BSE");
        Dialog done = dialog();
        assertEquals("Client " + code + " (Ravi Kumar) created on BSE StAR MF", message(done));
        JsonObject client = record("bse_clients", "clientCode", code);
        assertEquals("ABCPK1234F", client.get("applicantPan").getAsString());
        assertEquals("ICIC0000021", client.get("ifscCode1").getAsString());
        // Trimmed because the stored address line may carry padding.
        assertEquals("Flat 12, Sea Breeze, Carter Road", client.get("applicantAddLine1").getAsString().trim());
        assertEquals("Maharashtra", client.get("applicantStateText").getAsString());
        JsonObject saved = record("bse_codes", "CODE", code);
        assertEquals("Ravi Kumar", saved.get("INV_NAME").getAsString());
        assertEquals("SB", saved.get("BANK_AC_TYPE").getAsString());

        // Closing the success dialog leads to the home screen, as on the NSE path.
        clickPositive(done);
        assertEquals(HomeActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }
}
