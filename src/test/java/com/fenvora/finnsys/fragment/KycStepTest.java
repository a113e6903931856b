package com.fenvora.finnsys.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.stub.StubServer;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** What the KYC tests share: the logged-in user's session, the flow's start, acting on its steps. */
public abstract class KycStepTest extends AppTest {

    protected VideoKYCActivity activity;

    /** The session the stand-in login gives ravi.kumar (investor 9001), and the app's permissions. */
    @Before
    public void logIn() throws Exception {
        save("username", "ravi.kumar");
        save("password", "Rk#2024");
        save("groupId", "501");
        save("investorId", "9001");
        save("currentInvestorId", "9001");
        save("investorName", "Ravi Kumar");
        save("investorEmail", "ravi.kumar@mail.example");
        save("mobile", "9876543210");
        save("pan", "ABCPK1234F");
        save("arn", "112233");
        save("COMPANY_WEBSITE", stub.origin());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the roots it found (this test's files dir) for the JVM; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private final Map<String, StubServer.Route> replaced = new HashMap<>();

    /** Answers a path of the stand-in with the route given, for this test only. */
    protected void answer(String path, StubServer.Route route) {
        replaced.putIfAbsent(path, stub.route(path));
        stub.route(path, route);
    }

    @After
    public void restoreAnswers() {
        replaced.forEach(stub::route);
    }

    /** Takes the device off the network. */
    protected void offline() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens VideoKYCActivity as Dashboard does and proceeds from its home to the POI step. */
    protected VideoKYCActivity startKyc() {
        activity = Robolectric.buildActivity(VideoKYCActivity.class).setup().get();
        waitTop(KYCHomeFragment.class);
        v(R.id.rlProceed).performClick();
        waitTop(POIFragment.class);
        return activity;
    }

    /** Starts the flow and puts the step on top, as the step before hands on to it. */
    protected void showStep(Fragment step) {
        startKyc();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, step)
                .addToBackStack(step.getClass().getName()).commit();
        waitTop(step.getClass());
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected void waitTop(Class<?> type) {
        waitFor(() -> type.isInstance(top()) && top().isResumed());
    }

    protected View v(int id) {
        return top().getView().findViewById(id);
    }

    protected boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    protected void set(int id, String text) {
        ((TextInputLayout) v(id)).getEditText().setText(text);
    }

    protected String text(int id) {
        View view = v(id);
        return view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText().getText().toString()
                : ((TextView) view).getText().toString();
    }

    protected void proceed() {
        v(R.id.rlProceed).performClick();
    }

    /** Taps the upload card, chooses Gallery and picks an image there. */
    protected void pickImage() throws Exception {
        v(R.id.llUpload).performClick();
        ShadowAlertDialog options = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
        options.clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        File image = new File(activity.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", image);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** A refused upload, then one tried offline: each leaves the step at capture with its message. */
    protected void uploadRefusedThenOfflineReturnsToCapture() throws Exception {
        answer("/api/files/upload", request -> StubServer.error(503, "busy"));
        pickImage();
        waitFor(() -> shown(R.id.llUpload));
        assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());

        offline();
        pickImage();
        assertTrue(shown(R.id.llUpload));
        assertEquals(activity.getString(R.string.internet_connection_error), ShadowToast.getTextOfLatestToast());
    }

    /** Waits for an alert (not the progress dialog), closes it and returns its message. */
    protected static String alert() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                    && dialog.findViewById(android.R.id.message) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /** The onboarding the stand-in KYC server keeps for investor 9001. */
    protected static JsonObject onboarding() {
        for (JsonElement element : stub.data.getAsJsonArray("kyc_onboardings")) {
            if (element.getAsJsonObject().get("investorId").getAsString().equals("9001")) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
