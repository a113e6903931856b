/*
 * Tests the video step, opened directly in CAPTURE_VIDEO with the earlier steps' answers planted
 * in kycData and in investor 9001's onboarding. A recording round taps START, reads the code from
 * the dialog and taps Record now. It then answers the camera intent after writing or deleting the
 * file in the app's external Movies folder. The main test follows the upload, the e-sign portal,
 * the submit and the hand-over to CreateClientActivity. The others cover a refused upload, a
 * missing video file, and pressing back on a submitted KYC.
 */
package com.fenvora.finnsys.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.CreateClientActivity;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoKycFragmentTest extends KycStepTest {

    /** The video step as the photo step opens it: the earlier steps' data in kycData and on the server. */
    private void videoStep() {
        showStep(VideoKycFragment.newInstance(VideoKycFragment.DocumentState.CAPTURE_VIDEO));
        VideoKYCActivity.KycData kyc = activity.kycData;
        kyc.invName = "RAVI KUMAR"; kyc.invDob = "12/03/1985"; kyc.invPan = "ABCPK1234F"; kyc.invFathersName = "MOHAN KUMAR";
        kyc.invAddress = "7 Lake Road"; kyc.invCity = "Pune"; kyc.invState = "Maharashtra"; kyc.invPincode = "411001";
        kyc.invGender = "M"; kyc.invBirthPlace = "Pune"; kyc.invIncome = "33";
        JsonObject forms = onboarding().getAsJsonObject("forms");
        // Each earlier step's form is present, if empty, and a verified penny transfer is on
        // record, as after those steps ran.
        for (String form : new String[]{"identityProof", "address", "bankAccount", "personalDetails", "signature", "photograph"}) {
            forms.add(form, new JsonObject());
        }
        JsonObject transfer = new JsonObject();
        transfer.addProperty("signzyReferenceId", "pny-done");
        transfer.addProperty("verified", true);
        onboarding().getAsJsonArray("pennyTransfers").add(transfer);
        // The field is static, so it is cleared to keep a photo URL from an earlier test out of
        // this one.
        VideoKYCActivity.userPhotoImageURL = null;

        // Robolectric's package manager resolves no activity for an intent unless one is
        // registered. This made-up camera gives ACTION_VIDEO_CAPTURE something to resolve to.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Record";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
    }

    private String record(boolean expire) throws Exception {
        return record(expire, true);
    }

    /** START, the code dialog, Record now, and the camera's video if it kept one (the token expired meanwhile if asked). */
    private String record(boolean expire, boolean kept) throws Exception {
        proceed();
        // Waiting for the dialog holding tvCode skips any other dialog, such as a progress dialog,
        // that is shown first.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvCode) != null);
        String code = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCode)).getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRecordNow).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // kept writes 4096 zero bytes at this path. Otherwise the file is deleted, so the step
        // finds no video there.
        File video = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "app_video.mp4");
        if (kept) {
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(new byte[4096]);
            }
        } else {
            video.delete();
        }
        // The bad token is stored after the code dialog but before the result, so only the upload
        // that follows the recording is refused.
        if (expire) {
            save("authorization_token", "expired");
        }
        // No data intent comes back, only RESULT_OK, so the video is reachable only through the
        // file at the path above.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        return code;
    }

    /** Waits for the step's own alert, checks its title and presses PROCEED. */
    private void proceedOn(String title) {
        // Only the androidx AlertDialog counts here; the title check confirms which of the step's
        // alerts is up before PROCEED is pressed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private JsonObject details() {
        // Investor 9001's row, matched on INV_ID as a number; null if no row has it.
        for (JsonElement element : stub.data.getAsJsonArray("investor_details")) {
            if (element.getAsJsonObject().get("INV_ID").getAsInt() == 9001) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void videoVerifiedContractSignedThenNewClient() throws Exception {
        videoStep();
        String code = record(false);
        proceedOn("Video Uploaded");
        JsonArray videos = onboarding().getAsJsonArray("videoTransactions");
        JsonObject video = videos.get(videos.size() - 1).getAsJsonObject();
        // The server keeps the code read from the dialog as randNumber, tying the video to that
        // code.
        assertEquals(code, video.get("randNumber").getAsString());
        assertTrue(video.get("verified").getAsBoolean());
        JsonArray files = onboarding().getAsJsonArray("files");
        JsonObject file = files.get(files.size() - 1).getAsJsonObject();
        assertEquals(file.get("directURL").getAsString(), video.get("video").getAsString());
        // 4096 is the byte count record wrote, so the whole file reached the server. The
        // SiliCompressor stub copies the video unchanged, so the size survives compression.
        assertEquals(4096, file.get("size").getAsInt());
        Intent portal = waitForStart(activity);
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        waitFor(() -> text(R.id.tvProceed).equals("SUBMIT KYC"));

        // Submitting before e-signing sends the user back to the portal.
        proceed();
        proceedOn("E-verification Incomplete");
        portal = waitForStart(activity);
        HttpURLConnection sign = (HttpURLConnection) new URL(portal.getData().toString()).openConnection();
        assertEquals(200, sign.getResponseCode());
        sign.disconnect();

        waitFor(() -> text(R.id.tvProceed).equals("SUBMIT KYC"));
        proceed();
        waitFor(() -> text(R.id.tvProceed).equals("INVEST NOW"));
        assertEquals("SUBMITTED", onboarding().get("status").getAsString());
        assertEquals("SUBMITTED", session("kyc_stat"));
        // The city is waited for because investor_details changes after the submit. The address
        // and income then checked come from what videoStep planted in kycData.
        waitFor(() -> "Pune".equals(details().get("city").getAsString()));
        assertEquals("7 Lake Road", details().get("add1").getAsString());
        assertEquals("33", details().get("income").getAsString());

        proceed();
        Intent next = waitForStart(activity);
        assertEquals(CreateClientActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isKycFlow", false));
        assertEquals("NSE", session("GWNAME"));
        // The activity finishes as it hands over to CreateClientActivity with isKycFlow set.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedVideoUploadReturnsToStart() throws Exception {
        videoStep();
        record(true);
        // With the expired token the upload fails. The alert mentions Upload Document, and the
        // step falls back to START with the upload card shown.
        assertTrue(alert().contains("Upload Document"));
        assertEquals("START", text(R.id.tvProceed));
        assertTrue(shown(R.id.llUpload));
        activity.onBackPressed();
        waitTop(POIFragment.class);
    }

    @Test
    public void videoThatCannotBeReadReturnsToStart() throws Exception {
        videoStep();
        record(false, false);
        // Both conditions are awaited together, since the toast and the upload card return are
        // checked as one state.
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()) && shown(R.id.llUpload));
        assertEquals("START", text(R.id.tvProceed));
    }

    @Test
    public void leavingWhileTheKycIsSubmittedIsQuiet() throws Exception {
        showStep(VideoKycFragment.newInstance(VideoKycFragment.DocumentState.CONTRACT_CREATED));
        proceed();
        activity.onBackPressed();
        // Back while the submit's progress dialog is up must leave that dialog dismissed and
        // POIFragment on top.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        waitTop(POIFragment.class);
    }
}
