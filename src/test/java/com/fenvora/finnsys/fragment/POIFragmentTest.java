package com.fenvora.finnsys.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvora.finnsys.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class POIFragmentTest extends KycStepTest {

    /** Uploads a PAN image and lets the stand-in recognise it. */
    private void uploadAndRecognise() throws Exception {
        pickImage();
        waitFor(() -> shown(R.id.rlUploadComplete));
        // The first PROCEED after the upload card appears sends the image for recognition, and the
        // form appears with fields filled from the result.
        proceed();
        waitFor(() -> shown(R.id.rlForm));
    }

    @Test
    public void recognisedPanIsSavedAndAddressFollows() throws Exception {
        startKyc();
        uploadAndRecognise();
        assertEquals("RAVI KUMAR", text(R.id.inputName));
        assertEquals("MOHAN KUMAR", text(R.id.inputFathersName));
        assertEquals("ABCPK1234F", text(R.id.inputPAN));
        assertEquals("12/03/1985", text(R.id.inputDOB));
        assertEquals("VERIFY & PROCEED", text(R.id.tvProceed));

        proceed();
        waitTop(AddressKYCFragment.class);
        assertEquals("RAVI KUMAR", activity.kycData.invName);
        assertEquals("12/03/1985", activity.kycData.invDob);
        assertEquals("ABCPK1234F", activity.kycData.invPan);
        JsonObject form = onboarding().getAsJsonObject("forms").getAsJsonObject("identityProof");
        assertEquals("ABCPK1234F", form.get("number").getAsString());
        assertEquals("12/03/1985", form.get("dob").getAsString());
        assertEquals("MOHAN KUMAR", form.get("fatherName").getAsString());
    }

    @Test
    public void failedUploadReturnsToCaptureAndBackStepsBack() throws Exception {
        startKyc();
        // The upload fails (nothing answers at the server's address).
        String server = System.getProperty("finnsys.server");
        System.setProperty("finnsys.server", "http://127.0.0.1:1");
        try {
            pickImage();
            waitFor(() -> shown(R.id.llUpload));
        } finally {
            System.setProperty("finnsys.server", server);
        }
        assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());

        uploadAndRecognise();
        // Back steps through the step's own states before leaving it: form to upload-complete with
        // the button back at PROCEED, then to capture, then out to KYCHomeFragment.
        activity.onBackPressed();
        assertTrue(shown(R.id.rlUploadComplete));
        assertEquals("PROCEED", text(R.id.tvProceed));
        activity.onBackPressed();
        assertTrue(shown(R.id.llUpload));
        activity.onBackPressed();
        waitTop(KYCHomeFragment.class);
    }

    @Test
    public void refusedOrOfflineUploadReturnsToCapture() throws Exception {
        startKyc();
        uploadRefusedThenOfflineReturnsToCapture();
    }

    @Test
    public void formNeedsEveryFieldAndTheProfilePan() throws Exception {
        startKyc();
        uploadAndRecognise();
        set(R.id.inputFathersName, "");
        proceed();
        // alert() waits for the message dialog and dismisses it, so the next proceed is not left
        // behind an open dialog.
        assertEquals("Father's Name is required.", alert());
        set(R.id.inputFathersName, "MOHAN KUMAR");
        set(R.id.inputPAN, "ABCPK5678G");
        // A filled PAN other than the profile's ABCPK1234F is refused, and the message names the
        // profile's number.
        proceed();
        assertTrue(alert().contains("Please upload PAN image for PAN number ABCPK1234F."));
        set(R.id.inputPAN, "abcpk1234f");
        // The lower-case profile PAN is accepted, so the step compares PANs without regard to
        // case.
        proceed();
        waitTop(AddressKYCFragment.class);
    }
}
