/*
 * Exercises OTP sign-in against the stub: requestOtp enters the mobile on LoginActivity, proceeds,
 * and opens OTPActivity from the intent login starts, and verify types a code and presses verify.
 * The stub records each sent code by mobile, so tests can enter the right code or a wrong one.
 * They then check the session, the stub's record and which activity follows.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.stub.LoginRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OTPActivityTest extends AppTest {

    private static final String MOBILE = "9876543210";

    /** Asks for an OTP on the login screen and opens OTP entry as login does. */
    private OTPActivity requestOtp() {
        // Only the ARN and the website are set beforehand; the rest of the session must come from
        // login.
        save("arn", "112233");
        save("COMPANY_WEBSITE", stub.origin());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_num)).setText(MOBILE);
        login.findViewById(R.id.rlProceed).performClick();
        // Waits for login to start the next screen, then builds OTPActivity from that same intent.
        return Robolectric.buildActivity(OTPActivity.class, waitForStart(login)).setup().get();
    }

    private void verify(OTPActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.etOtp)).setText(code);
        otp.findViewById(R.id.btnVerify).performClick();
    }

    @Test
    public void sentOtpLogsInAndStartsAgainAsLoggedInUser() {
        OTPActivity otp = requestOtp();
        // The number is shown in full and the email masked.
        assertEquals("OTP sent to 9876543210 and ravxxxx@mail.example",
                ((TextView) otp.findViewById(R.id.tvOtpSentTo)).getText().toString());

        // The code the stub recorded for this mobile.
        verify(otp, LoginRoutes.sentOtps.get(MOBILE));
        Intent splash = waitForStart(otp);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The session values below are all filled from the login reply.
        assertTrue(SessionUtil.isUserLoggedIn(RuntimeEnvironment.getApplication()));
        assertEquals("ravi.kumar", session("username"));
        assertEquals("9001", session("investorId"));
        assertEquals("501", session("groupId"));
        assertEquals("ABCPK1234F", session("pan"));
        // Other family members come with the session.
        assertTrue(session("secondaryInvestors").contains("Asha Kumar"));
        // The stub drops a code once it has been accepted.
        assertNull(LoginRoutes.sentOtps.get(MOBILE));

        // Splash goes on as for a logged-in user: ARN lookup, then the profile step.
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // For a logged-in user, the splash screen must lead on to the profile step.
        assertEquals(ProfileActivity.class.getName(), waitForStart(next).getComponent().getClassName());
    }

    @Test
    public void wrongOrEmptyOtpDoesNotLogIn() {
        OTPActivity otp = requestOtp();
        verify(otp, "");
        assertEquals("OTP is required.", ShadowToast.getTextOfLatestToast());

        // Always differs from the sent code: 111111 when the stub sent 000000, otherwise 000000.
        verify(otp, "000000".equals(LoginRoutes.sentOtps.get(MOBILE)) ? "111111" : "000000");
        // Waits for the appcompat AlertDialog before reading its message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Incorrect OTP", waitForDialog());
        assertFalse(SessionUtil.isUserLoggedIn(RuntimeEnvironment.getApplication()));
        // No screen is started after a wrong code.
        assertNull(shadowOf(otp).getNextStartedActivity());
    }
}
