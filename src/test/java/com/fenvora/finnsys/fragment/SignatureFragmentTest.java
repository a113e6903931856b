package com.fenvora.finnsys.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvora.finnsys.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

public class SignatureFragmentTest extends KycStepTest {

    @Test
    public void pickedSignatureIsUploadedAndSavedThenPhotoFollows() throws Exception {
        showStep(SignatureFragment.newInstance());
        pickImage();
        waitFor(() -> shown(R.id.rlUploadComplete));
        assertFalse(session("signature_image").isEmpty());
        JsonArray files = onboarding().getAsJsonArray("files");
        // Files are appended, so the last entry is the signature just uploaded.
        JsonObject file = files.get(files.size() - 1).getAsJsonObject();
        assertEquals("3 years", file.get("ttl").getAsString());

        proceed();
        waitTop(UserPhotoKYCFragment.class);
        JsonObject form = onboarding().getAsJsonObject("forms").getAsJsonObject("signature");
        // The form must point at the uploaded file's directURL, tying the saved signature to that
        // upload.
        assertEquals(file.get("directURL").getAsString(), form.get("signatureImageUrl").getAsString());
        assertEquals("true", form.get("consent").getAsString());
    }

    @Test
    public void refusedOrOfflineUploadReturnsToCapture() throws Exception {
        showStep(SignatureFragment.newInstance());
        uploadRefusedThenOfflineReturnsToCapture();
    }

    @Test
    public void backReturnsToCaptureThenToTheStepBefore() throws Exception {
        showStep(SignatureFragment.newInstance());
        pickImage();
        waitFor(() -> shown(R.id.rlUploadComplete));
        activity.onBackPressed();
        assertTrue(shown(R.id.llUpload));
        // Back from upload-complete also hides the proceed button. The second back pops the step
        // showStep pushed, revealing POIFragment underneath.
        assertFalse(shown(R.id.rlProceed));
        activity.onBackPressed();
        waitTop(POIFragment.class);
    }
}
