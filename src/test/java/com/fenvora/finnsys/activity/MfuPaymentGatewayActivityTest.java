/*
 * Tests of the approval screen for orders and OTM mandates. placeOrder from the redeem/switch
 * tests produces the screen's intent, the activity loads payment_url into its WebView, and
 * investorActs plays the investor by fetching the link with an action, pulling the redirect target
 * from the answer and passing it to the WebView client's onPageFinished. Assertions then read the
 * outcome dialog, the stub's cart, order and client-message data under the stub data lock, and the
 * main looper's schedule to prove timed status checks stop. The cart is copied before and put back
 * after each test because an approved order removes rows from the shared stub data.
 */
package com.fenvora.finnsys.activity;

import static com.fenvora.finnsys.activity.MfuRedeemSwitchActivityTest.checkoutIntent;
import static com.fenvora.finnsys.activity.MfuRedeemSwitchActivityTest.get;
import static com.fenvora.finnsys.activity.MfuRedeemSwitchActivityTest.loggedIn;
import static com.fenvora.finnsys.activity.MfuRedeemSwitchActivityTest.placeOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MfuPaymentGatewayActivityTest extends AppTest {

    /**
     * Snapshot of the stub's cart taken before each test and put back after it.
     */
    private JsonArray cart;

    /** An approved order empties the cart rows it holds: each test starts from the same cart. */
    @Before
    public void keepCart() {
        synchronized (stub.data) {
            // A deep copy, so rows removed from the live cart during the test do not also vanish
            // from the snapshot.
            cart = stub.data.getAsJsonArray("cart").deepCopy();
        }
    }

    @After
    public void restoreCart() {
        synchronized (stub.data) {
            // add replaces the "cart" member with the snapshot, undoing removals; the next test's
            // @Before copies it again before anything can change it.
            stub.data.add("cart", cart);
        }
    }

    private static WebView page(Activity activity) {
        return activity.findViewById(R.id.gateway_webview);
    }

    /** The investor acts on the platform's page (link + action); the WebView then lands where it redirects. */
    static void investorActs(Activity activity, String link, String action) throws Exception {
        // Takes everything after url= up to the next double quote in the answer page; for a page
        // containing url=X" the group is X, and the assertion fails if the page carries no
        // redirect.
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(get(link + "&action=" + action));
        assertTrue(redirect.find());
        // The WebView in Robolectric follows no redirect, so the screen is told it finished
        // loading the redirect target directly.
        shadowOf(page(activity)).getWebViewClient().onPageFinished(page(activity), redirect.group(1));
    }

    /**
     * Returns the status the stub recorded for the order with this reference number, or null when
     * no such order exists.
     */
    private static String orderStatus(String orderNo) {
        synchronized (stub.data) {
            for (JsonElement order : stub.data.getAsJsonArray("mfu_orders")) {
                if (orderNo.equals(order.getAsJsonObject().get("orderReferenceNumber").getAsString())) {
                    return order.getAsJsonObject().get("status").getAsString();
                }
            }
        }
        return null;
    }

    static boolean inCart(String id) {
        synchronized (stub.data) {
            for (JsonElement item : stub.data.getAsJsonArray("cart")) {
                if (id.equals(item.getAsJsonObject().get("id").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    static int clientMessages() {
        synchronized (stub.data) {
            // Counts 0 when no message was ever stored, so a test can take its starting count
            // before the first message.
            return stub.data.has("client_messages") ? stub.data.getAsJsonArray("client_messages").size() : 0;
        }
    }

    @Test
    public void approvedOrderClearsTheCartAndNotifiesTheClient() throws Exception {
        loggedIn(stub);
        Intent intent = placeOrder(stub, "MFU0190012", "R");
        MfuPaymentGatewayActivity activity = Robolectric.buildActivity(MfuPaymentGatewayActivity.class, intent).setup().get();
        // The screen loads the payment_url extra unchanged as its first page.
        assertEquals(intent.getStringExtra("payment_url"), shadowOf(page(activity)).getLastLoadedUrl());
        // Counting before the approval lets the test wait for exactly one new message caused by
        // this order.
        int messages = clientMessages();

        investorActs(activity, intent.getStringExtra("payment_url"), "approve");

        assertEquals("Congratulations! you have successfully completed the Transaction.", waitForDialog());
        // The redemption placed here holds cart rows 7004 and 7005, which the approval removes;
        // 7006 belongs to the switch order and stays.
        assertTrue(!inCart("7004") && !inCart("7005") && inCart("7006"));
        // The client message is stored asynchronously after the dialog, so the test polls for the
        // new count.
        waitFor(() -> clientMessages() == messages + 1);
        JsonObject message = stub.data.getAsJsonArray("client_messages").get(messages).getAsJsonObject();
        // The message goes to the user saved by loggedIn.
        assertEquals("ravi.kumar", message.get("username").getAsString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void rejectedOrderFailsAndKeepsTheCart() throws Exception {
        loggedIn(stub);
        // A switch order on the single-holder CAN, holding cart row 7006.
        Intent intent = placeOrder(stub, "MFU0190011", "W");
        MfuPaymentGatewayActivity activity = Robolectric.buildActivity(MfuPaymentGatewayActivity.class, intent).setup().get();

        investorActs(activity, intent.getStringExtra("payment_url"), "reject");

        assertEquals("Oops! your Transaction could not be completed due to an error.", waitForDialog());
        // The stub marks the order Rejected once the investor refuses it on the approval page.
        assertEquals("Rejected", orderStatus(intent.getStringExtra("orderReferenceNumber")));
        assertTrue(inCart("7006"));
    }

    @Test
    public void pendingOrderIsCheckedAgainUntilApproved() throws Exception {
        loggedIn(stub);
        Intent intent = placeOrder(stub, "MFU0190012", "R");
        MfuPaymentGatewayActivity activity = Robolectric.buildActivity(MfuPaymentGatewayActivity.class, intent).setup().get();
        String link = intent.getStringExtra("payment_url");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // The approval page is shown and the investor has not acted yet: the status is checked on a timer.
        shadowOf(page(activity)).getWebViewClient().onPageFinished(page(activity), link);
        looper.idleFor(Duration.ofSeconds(5));
        // A task scheduled in the future after the timed check ran shows the check found the order
        // pending and scheduled another one.
        waitFor(() -> looper.getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);
        assertNull(ShadowDialog.getLatestDialog());

        get(link + "&action=approve");
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals("Congratulations! you have successfully completed the Transaction.", waitForDialog());
    }

    @Test
    public void statusServerErrorShowsTheErrorDialog() throws Exception {
        loggedIn(stub);
        Intent intent = placeOrder(stub, "MFU0190012", "R");
        MfuPaymentGatewayActivity activity = Robolectric.buildActivity(MfuPaymentGatewayActivity.class, intent).setup().get();
        String orderStatus = "/mfu/v1/transactions/orderStatus";
        // Two overrides: the order status check answers 500 and the mandate status check answers
        // 503, so each screen's error message shows its own code.
        String mandateStatus = "/mfu/v1/mandates/MFU0190021/MMRN00010021/status";
        stub.route(orderStatus, request -> StubServer.error(500, "Internal Server Error"));
        stub.route(mandateStatus, request -> StubServer.error(503, "Service Unavailable"));
        try {
            investorActs(activity, intent.getStringExtra("payment_url"), "approve");
            assertEquals("Something went wrong. Error code: API response code - 500", waitForDialog());
            // A failed status check leaves the cart untouched.
            assertTrue(inCart("7004"));

            // Clears the first screen's dialog so the next wait sees the mandate screen's dialog.
            ShadowDialog.reset();
            Intent otm = new Intent(RuntimeEnvironment.getApplication(), MfuPaymentGatewayActivity.class)
                    .putExtra("isOtmRequest", true).putExtra("approveLink", stub.origin() + "/mfu/v1/mandates/approve?can=MFU0190021&mmrn=MMRN00010021")
                    .putExtra("can", "MFU0190021").putExtra("mmrn", "MMRN00010021").putExtra("title", "Approve OTM");
            MfuPaymentGatewayActivity mandate = Robolectric.buildActivity(MfuPaymentGatewayActivity.class, otm).setup().get();
            // Finishing on the mandate response handler page makes the screen ask for the mandate
            // status, which answers 503.
            shadowOf(page(mandate)).getWebViewClient().onPageFinished(page(mandate),
                    stub.origin() + "/mfu/v1/mandates/EPayeezNetResHandler.do?can=MFU0190021&mmrn=MMRN00010021");
            assertEquals("Something went wrong. Error code: API response code - 503", waitForDialog());
        } finally {
            stub.route(orderStatus, null);
            stub.route(mandateStatus, null);
        }
    }

    @Test
    public void onlyTheLastPageChecksAndNothingRunsAfterTheScreen() throws Exception {
        loggedIn(stub);
        Intent intent = placeOrder(stub, "MFU0190012", "R");
        String link = intent.getStringExtra("payment_url");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int messages = clientMessages();

        // Pages shown before the platform's response page leave no timer of their own behind it.
        MfuPaymentGatewayActivity activity = Robolectric.buildActivity(MfuPaymentGatewayActivity.class, intent).setup().get();
        // The same page finishing twice must not leave two timers: each page replaces the check
        // scheduled by the one before.
        shadowOf(page(activity)).getWebViewClient().onPageFinished(page(activity), link);
        shadowOf(page(activity)).getWebViewClient().onPageFinished(page(activity), link);
        investorActs(activity, link, "approve");
        assertEquals("Congratulations! you have successfully completed the Transaction.", waitForDialog());
        waitFor(() -> clientMessages() == messages + 1);
        looper.idle();
        // After the success and the client message nothing is scheduled on the main looper, so no
        // earlier page's timer survived.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

        // A screen closed while the order is pending checks no more.
        ActivityController<MfuPaymentGatewayActivity> pending = Robolectric.buildActivity(MfuPaymentGatewayActivity.class,
                placeOrder(stub, "MFU0190011", "W")).setup();
        shadowOf(page(pending.get())).getWebViewClient().onPageFinished(page(pending.get()), pending.get().getIntent().getStringExtra("payment_url"));
        // The order is still pending, so a timer is running when the screen is closed; after
        // destroy the looper must be empty.
        pending.pause().stop().destroy();
        looper.idle();
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void lumpsumApprovedOffTheScreenIsCheckedOnceThenCompletedByTheResponsePage() throws Exception {
        loggedIn(stub);
        // A lumpsum purchase ("N") goes from checkout straight to the approval screen rather than
        // through the redemption screen.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent(stub, "MFU0190011", "N")).setup().get();
        checkout.findViewById(R.id.rlConfirm).performClick();
        Intent intent = waitForStart(checkout);
        // Clears dialogs from checkout so a later null dialog check concerns only the approval
        // screen.
        ShadowDialog.reset();
        String orderNo = intent.getStringExtra("orderReferenceNumber");
        AtomicInteger checks = new AtomicInteger();
        String orderStatus = "/mfu/v1/transactions/orderStatus";
        // Counts every status request and answers with the status the stub recorded for the
        // orderNo parameter, so the check sees the real order state.
        stub.route(orderStatus, request -> {
            checks.incrementAndGet();
            return "{\"code\":1,\"status\":\"" + orderStatus(request.param("orderNo")) + "\"}";
        });
        try {
            MfuPaymentGatewayActivity activity = Robolectric.buildActivity(MfuPaymentGatewayActivity.class, intent).setup().get();
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            shadowOf(page(activity)).getWebViewClient().onPageFinished(page(activity), intent.getStringExtra("payment_url"));

            // Approved on the platform's page: the timed check sees it and stops checking.
            get(intent.getStringExtra("payment_url") + "&action=approve");
            looper.idleFor(Duration.ofSeconds(5));
            // The first timed check after the approval sees the order approved.
            waitFor(() -> checks.get() == 1);
            // Five more five-second advances, each after a short real pause for any request in
            // flight to arrive, give the screen every chance to check again.
            for (int i = 0; i < 5; i++) {
                Thread.sleep(100);
                looper.idleFor(Duration.ofSeconds(5));
            }
            // One request in total proves the screen stopped checking once it saw the order
            // approved.
            assertEquals(1, checks.get());
            // The timed check alone ends the checking without showing the outcome.
            assertNull(ShadowDialog.getLatestDialog());

            // The outcome comes when the platform's response page for this order finishes loading.
            shadowOf(page(activity)).getWebViewClient().onPageFinished(page(activity),
                    stub.origin() + "/mfu/v1/transactions/CalinMFUPGResponseHandler.do?orderNo=" + orderNo);
            assertEquals("Congratulations! you have successfully completed the Transaction.", waitForDialog());
        } finally {
            stub.route(orderStatus, null);
        }
    }

    @Test
    public void otmRequestEndsWithTheMandateOutcome() throws Exception {
        loggedIn(stub);
        String approveLink = stub.origin() + "/mfu/v1/mandates/approve?can=MFU0190021&mmrn=MMRN00010021";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MfuPaymentGatewayActivity.class)
                .putExtra("isOtmRequest", true).putExtra("approveLink", approveLink)
                .putExtra("can", "MFU0190021").putExtra("mmrn", "MMRN00010021").putExtra("title", "Approve OTM");
        MfuPaymentGatewayActivity activity = Robolectric.buildActivity(MfuPaymentGatewayActivity.class, intent).setup().get();
        // For an OTM request the screen loads approveLink instead of a payment_url.
        assertEquals(approveLink, shadowOf(page(activity)).getLastLoadedUrl());

        investorActs(activity, approveLink, "authorise");
        assertTrue(waitForDialog().startsWith("Your OTM creation request is successfully submitted to the bank."));

        // A new OTM on another CAN, refused by the investor.
        HttpURLConnection post = (HttpURLConnection) new URL(stub.origin() + "/mfu/v1/mandates").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"can\":\"MFU0190011\",\"bankId\":\"1\",\"amount\":\"50000\",\"startDate\":\"01-02-2025\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        JsonObject created = JsonParser.parseString(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        ShadowDialog.reset();
        // The same intent is reused with the new mandate's link, CAN and mmrn; the other extras
        // stay as set above.
        intent.putExtra("approveLink", created.get("approveLink").getAsString())
                .putExtra("can", "MFU0190011").putExtra("mmrn", created.get("mmrn").getAsString());
        MfuPaymentGatewayActivity refused = Robolectric.buildActivity(MfuPaymentGatewayActivity.class, intent).setup().get();

        investorActs(refused, created.get("approveLink").getAsString(), "reject");
        assertEquals("Oops! your OTM creation request failed due to an error.", waitForDialog());
    }
}
