/*
 * Walks the cancelled-cheque KYC step against the stub server: upload an image and have it
 * recognised, then confirm the prefilled account number and IFSC in rlForm. That starts a penny
 * transfer, and entering the amount received in rlForm2 verifies the account and opens
 * KYCDetailsFragment. Other tests check that a refused transfer or wrong amount keeps the step,
 * that back steps through the panels, that uploads fail offline or with an unknown token, and that
 * a retried transfer is judged on its own. Transfers are read from the onboarding record's
 * pennyTransfers list.
 */
package com.fenvora.finnsys.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvora.finnsys.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kofigyan.stateprogressbar.StateProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CancelledChequeFragmentTest extends KycStepTest {

    /** The cheque step as the address step opens it, with its cheque uploaded and recognised. */
    private void recognisedCheque() throws Exception {
        // The test opens this step directly, so the investor fields earlier steps would fill are
        // set on kycData by hand. The progress bar must show state 3.
        showStep(CancelledChequeFragment.newInstance());
        activity.kycData.invName = "RAVI KUMAR";
        activity.kycData.invPan = "ABCPK1234F";
        activity.kycData.invDob = "12/03/1985";
        assertEquals(3, ((StateProgressBar) activity.findViewById(R.id.stateProgressBar)).getCurrentStateNumber());
        pickImage();
        waitFor(() -> shown(R.id.rlUploadComplete));
        proceed();
        waitFor(() -> shown(R.id.rlForm));
    }

    private JsonObject lastTransfer() {
        JsonArray transfers = onboarding().getAsJsonArray("pennyTransfers");
        // The newest transfer is the last entry. This throws if none has been recorded.
        return transfers.get(transfers.size() - 1).getAsJsonObject();
    }

    @Test
    public void pennyTransferVerifiedOpensDetails() throws Exception {
        recognisedCheque();
        // Both fields come prefilled from the recognised cheque.
        assertEquals("50100234567891", text(R.id.inputAccountNumber));
        assertEquals("HDFC0001234", text(R.id.inputIfscCode));
        proceed();
        waitFor(() -> shown(R.id.rlForm2));
        JsonObject transfer = lastTransfer();
        assertEquals("50100234567891", transfer.get("account").getAsString());
        assertEquals("HDFC0001234", onboarding().getAsJsonObject("forms").getAsJsonObject("bankAccount").get("ifsc").getAsString());

        set(R.id.inputAmount, transfer.get("amount").getAsString());
        // The amount entered is the one the stub recorded for this transfer, so proceeding
        // verifies the account and moves on to the details fragment.
        proceed();
        waitTop(KYCDetailsFragment.class);
        assertTrue(transfer.get("verified").getAsBoolean());
    }

    @Test
    public void rejectedTransferAndWrongAmountKeepTheStep() throws Exception {
        recognisedCheque();
        set(R.id.inputIfscCode, "HDFC1234");
        // With the shortened IFSC entered above, the transfer cannot be started and the form panel
        // stays.
        proceed();
        assertEquals("We are unable to initiate Penny Transfer. Please try again.", alert());
        assertTrue(shown(R.id.rlForm));

        set(R.id.inputIfscCode, "HDFC0001234");
        proceed();
        waitFor(() -> shown(R.id.rlForm2));
        set(R.id.inputAmount, "0.50");
        // 0.50 is not the transferred amount, so verification fails, the transfer stays unverified
        // and the amount panel stays.
        proceed();
        assertEquals("We are unable to verify your Bank Account. Please try again.", alert());
        assertTrue(shown(R.id.rlForm2));
        assertFalse(lastTransfer().get("verified").getAsBoolean());
        assertTrue(top() instanceof CancelledChequeFragment);

        // Back steps one panel at a time: from the amount panel to upload-complete, then to the
        // upload panel.
        activity.onBackPressed();
        assertTrue(shown(R.id.rlUploadComplete));
        activity.onBackPressed();
        assertTrue(shown(R.id.llUpload));
    }

    @Test
    public void failedUploadOffersTheUploadAgain() throws Exception {
        showStep(CancelledChequeFragment.newInstance());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after the offline attempt.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pickImage();
        assertEquals(activity.getString(R.string.internet_connection_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.llUpload));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The file store refuses a token it does not know.
        String token = session("authorization_token");
        // With an unknown token the upload fails with the generic error and returns to the upload
        // panel. Restoring the saved token lets the third upload succeed.
        save("authorization_token", "expired");
        pickImage();
        waitFor(() -> shown(R.id.llUpload));
        assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());

        save("authorization_token", token);
        pickImage();
        waitFor(() -> shown(R.id.rlUploadComplete));
    }

    @Test
    public void retriedTransferIsNotTakenForTheFirst() throws Exception {
        recognisedCheque();
        proceed();
        waitFor(() -> shown(R.id.rlForm2));
        activity.onBackPressed();
        assertTrue(shown(R.id.rlUploadComplete));
        proceed();
        waitFor(() -> shown(R.id.rlForm));
        set(R.id.inputIfscCode, "HDFC1234");
        // After going back and resubmitting with a bad IFSC, the step must report the failure
        // rather than reuse the earlier successful transfer.
        proceed();
        assertEquals("We are unable to initiate Penny Transfer. Please try again.", alert());
        assertTrue(shown(R.id.rlForm));
    }
}
