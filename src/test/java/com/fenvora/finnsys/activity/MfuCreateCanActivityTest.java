/*
 * Robolectric tests of the CAN-creation screen. Each test logs in against the shared stub server,
 * builds the activity and plays the platform's success page by calling the WebView client's
 * onPageFinished with a URL carrying the CAN and its bank count, which opens the proof section. A
 * bank proof goes in by tapping a bank row, choosing the camera or gallery item of the photo
 * dialog, registering a small PNG with the shadow content resolver at the right URI and delivering
 * the activity result. Tests then read the stub's JSON data under its lock, override stub routes
 * to force failures and clear them in finally blocks, and drive the main looper to run or inspect
 * the screen's timed nominee checks.
 */
package com.fenvora.finnsys.activity;

import static com.fenvora.finnsys.activity.MfuRedeemSwitchActivityTest.get;
import static com.fenvora.finnsys.activity.MfuRedeemSwitchActivityTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

public class MfuCreateCanActivityTest extends AppTest {

    /**
     * Scans the stub's "mfu_cans" rows under the stub data lock and returns a deep copy of the
     * PROOFS array of the row whose CAN_ID matches, so callers count and read it without touching
     * the shared tree outside the lock.
     */
    private static JsonArray proofs(String can) {
        synchronized (stub.data) {
            for (JsonElement row : stub.data.getAsJsonArray("mfu_cans")) {
                if (can.equals(row.getAsJsonObject().get("CAN_ID").getAsString())) {
                    return row.getAsJsonObject().getAsJsonArray("PROOFS").deepCopy();
                }
            }
        }
        // No row has this CAN; a caller that goes on to call size() on the result fails with a
        // NullPointerException.
        return null;
    }

    /** The picture the gallery or the camera app hands back at uri. */
    private static void photo(Uri uri) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 30 RGB image written as PNG in memory gives the screen real image bytes to
        // read back from the URI.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Each call registers a fresh stream, so uploading the same URI again (as uploadFirstBank
        // does on every call) still gets unread bytes rather than an exhausted
        // ByteArrayInputStream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
    }

    /** Taps a bank and picks an option of the photo dialog; returns the request the screen started. */
    private static ShadowActivity.IntentForResult pickPhoto(Activity activity, int bank, int option) {
        // The option index follows the dialog's item order: these tests pass 0 for the camera and
        // 1 for the gallery.
        activity.findViewById(bank).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        // The request's requestCode and intent are what the caller later needs, for example the
        // camera's EXTRA_OUTPUT URI and the intent to hand back to receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Drains the shadow's queue of started activities and returns the last one, or null when none
     * were started; calling it once before a tap discards earlier starts so the next call sees
     * only what that tap opened.
     */
    private static Intent lastStarted(Activity activity) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen after the platform's page has provisionally created this CAN with one bank. */
    private static ActivityController<MfuCreateCanActivity> canCreated(String can) {
        loggedIn(stub);
        // Only storage permissions are granted here, which covers the gallery path these tests
        // take; the full-flow test grants CAMERA as well for its camera pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs the activity through create, start and resume, so the WebView and its
        // client already exist.
        ActivityController<MfuCreateCanActivity> controller = Robolectric.buildActivity(MfuCreateCanActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.gateway_webview);
        // The WebView in Robolectric loads nothing, so the test calls onPageFinished itself with
        // the success URL; with bankCount=1 a single accepted proof is enough to lead on to the
        // status check.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://mfu.portal.example/can-creation-success?can=" + can + "&bankCount=1");
        return controller;
    }

    /** Picks a picture from the gallery for the first bank and returns the message of the dialog that follows. */
    private static String uploadFirstBank(Activity activity) throws Exception {
        // Clears recorded dialogs so the dialog read after this upload is the one the upload
        // produced, not one left by an earlier call in the same test.
        ShadowDialog.reset();
        ShadowActivity.IntentForResult gallery = pickPhoto(activity, R.id.rlFirstBank, 1);
        Uri picked = Uri.parse("content://media/external/images/media/32");
        photo(picked);
        // The gallery answers with the picked URI as the result data, which the screen reads
        // through the content resolver.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return waitForDialog();
    }

    @Test
    public void failedUploadOrStatusShowsTheErrorAndTheProofSectionAgain() throws Exception {
        // This CAN has no route override at first, so the first upload shows the stub's default
        // answer for it, reported with response code 0.
        Activity activity = canCreated("MFU0190098").get();
        String proof = "/mfu/v1/cans/MFU0190098/proof";
        String status = "/mfu/v1/cans/MFU0190098/status";
        try {
            // The platform refuses the proof (it knows no such CAN), fails, or answers what can't be read.
            assertEquals("Something went wrong. Error code: API response code - 0", uploadFirstBank(activity));
            // After a failed upload the proof section is shown again and the progress bar hidden,
            // so the user can pick a picture once more.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rlProofSection).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

            // From here the proof route is overridden per case; each later upload replaces the
            // previous override's effect.
            stub.route(proof, request -> StubServer.error(500, "Internal Server Error"));
            assertEquals("Something went wrong. Error code: API response code - 500", uploadFirstBank(activity));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rlProofSection).getVisibility());

            // A plain-text body cannot be parsed, and the code in the message is not fixed, so
            // only the message prefix is checked.
            stub.route(proof, request -> "Service unavailable");
            assertTrue(uploadFirstBank(activity).startsWith("Something went wrong. Error code: "));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rlProofSection).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

            // The proof is taken, then the status check fails.
            stub.route(proof, request -> "{\"code\":1}");
            stub.route(status, request -> StubServer.error(500, "Internal Server Error"));
            assertEquals("Something went wrong. Error code: API response code - 500", uploadFirstBank(activity));
            // The first bank stays marked as uploaded although the status check failed: the proof
            // result and the status result are shown separately.
            assertEquals("FIRST BANK PROOF UPLOADED", text(activity, R.id.tvFirstBank));
        } finally {
            // Clearing both overrides in finally keeps them from reaching later tests that share
            // the stub, even when an assertion above fails.
            stub.route(proof, null);
            stub.route(status, null);
        }
    }

    @Test
    public void leavingTheScreenStopsTheNomineeChecks() throws Exception {
        ActivityController<MfuCreateCanActivity> controller = canCreated("MFU0190097");
        String proof = "/mfu/v1/cans/MFU0190097/proof";
        String status = "/mfu/v1/cans/MFU0190097/status";
        // The proof is accepted, and the status lists a nominee link only for the primary holder
        // (empty strings for the others), which brings up the nominee section and the screen's
        // timed checks.
        stub.route(proof, request -> "{\"code\":1}");
        stub.route(status, request -> "{\"code\":1,\"primaryHolderNomineeLink\":\"" + stub.origin()
                + "/mfu/v1/cans/MFU0190097/nominee?holder=PRI\",\"secondHolderNomineeLink\":\"\",\"thirdHolderNomineeLink\":\"\"}");
        try {
            Activity activity = controller.get();
            ShadowActivity.IntentForResult gallery = pickPhoto(activity, R.id.rlFirstBank, 1);
            Uri picked = Uri.parse("content://media/external/images/media/33");
            photo(picked);
            shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
            // Upload and status answers arrive asynchronously, so the test polls until the nominee
            // section is visible before closing the screen.
            waitFor(() -> activity.findViewById(R.id.rlNomineeSection).getVisibility() == View.VISIBLE);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // The screen checks again on a timer; once it is closed nothing is left to run.
            controller.pause().stop().destroy();
            // Runs every task already due, so only tasks scheduled for later can remain.
            looper.idle();
            // A next scheduled time of ZERO means the main looper holds no pending task, so the
            // timed check was removed when the screen closed, not merely delayed.
            assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        } finally {
            stub.route(proof, null);
            stub.route(status, null);
        }
    }

    @Test
    public void canPageThenBankProofsThenNomineeVerification() throws Exception {
        loggedIn(stub);
        // CAMERA is granted as well as storage because the second bank is taken with the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MfuCreateCanActivity activity = Robolectric.buildActivity(MfuCreateCanActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.gateway_webview);
        // The ARN, EUIN and login go to the platform in a POST body, which this WebView does not record: no URL carries them.
        assertNull(shadowOf(web).getLastLoadedUrl());

        // The platform's page ends on its success page with the provisional CAN and its number of banks.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://mfu.portal.example/can-creation-success?can=MFU0190013&bankCount=2");
        // bankCount=2 in the URL shows the proof section with only two bank rows, so the third
        // bank row stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlProofSection).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlThirdBank).getVisibility());

        // First bank: a picture from the gallery.
        ShadowActivity.IntentForResult gallery = pickPhoto(activity, R.id.rlFirstBank, 1);
        // The gallery pick is started with request code 101; the same request is later handed back
        // to receiveResult.
        assertEquals(101, gallery.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/31");
        photo(picked);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> text(activity, R.id.tvFirstBank).equals("FIRST BANK PROOF UPLOADED"));
        assertEquals(1, proofs("MFU0190013").size());
        // The stub keeps the imageType the screen sent with the first bank proof, and this is the
        // value the screen is expected to send for it.
        assertEquals("2#BP", proofs("MFU0190013").get(0).getAsJsonObject().get("imageType").getAsString());

        // Second bank: a photo from the camera, saved where the screen asked for it.
        ShadowActivity.IntentForResult camera = pickPhoto(activity, R.id.rlSecondBank, 0);
        // The camera option starts an image-capture intent whose EXTRA_OUTPUT URI is where the
        // photo must be; the test writes the PNG there and returns a null result intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        photo(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The second proof is the last of the two banks, so the screen moves on to its status
        // check and shows the nominee section.
        waitFor(() -> activity.findViewById(R.id.rlNomineeSection).getVisibility() == View.VISIBLE);
        assertEquals(2, proofs("MFU0190013").size());
        // Only two holders are listed for this CAN, so the third holder row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rlThirdHolder).getVisibility());

        // Both holders must verify their nomination on the platform; the screen checks again on a timer.
        lastStarted(activity);
        activity.findViewById(R.id.rlPrimaryHolder).performClick();
        Intent primary = lastStarted(activity);
        // The tap opens the nominee link for viewing outside the app; the test then performs the
        // investor's verify action on that link directly.
        assertEquals(Intent.ACTION_VIEW, primary.getAction());
        get(primary.getData() + "&action=verify");
        // Advancing the main looper five seconds runs the screen's timed status check, which then
        // sees the primary holder verified.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> text(activity, R.id.tvPrimaryHolder).equals("PRIMARY HOLDER NOMINEE VERIFIED"));

        activity.findViewById(R.id.rlSecondHolder).performClick();
        get(lastStarted(activity).getData() + "&action=verify");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Once both holders are verified the screen ends with a dialog that names the provisional
        // CAN; the text is matched as the screen spells it.
        String message = waitForDialog();
        assertTrue(message, message.contains("a provisional CAN \"MFU0190013\" is alloted"));
    }
}
