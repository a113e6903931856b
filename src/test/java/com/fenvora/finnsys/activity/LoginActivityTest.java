/*
 * Tests for the mobile-number login screen. openLogin saves the advisor code and the stub origin,
 * then builds the screen. enter types a number and taps Proceed. The tests cover the OTP hand-off
 * for a registered number, local checks on the input, the server's error dialog for an unknown
 * number, and the privacy link opening a web page.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.stub.LoginRoutes;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    private LoginActivity login;

    @Before
    public void openLogin() {
        // Both values are saved before the activity is built, so the screen has them from the
        // start.
        save("arn", "112233");
        save("COMPANY_WEBSITE", stub.origin());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void enter(String mobile) {
        ((EditText) login.findViewById(R.id.phone_num)).setText(mobile);
        login.findViewById(R.id.rlProceed).performClick();
    }

    @Test
    public void registeredMobileGetsOtpAndOpensOtpEntry() {
        enter("9876543210");
        Intent otp = waitForStart(login);
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("9876543210", otp.getStringExtra("phoneNumber"));
        assertEquals("ravi.kumar@mail.example", otp.getStringExtra("email"));
        // The stub records the OTP it sent, keyed by mobile number.
        assertNotNull(LoginRoutes.sentOtps.get("9876543210"));
    }

    @Test
    public void unknownMobileShowsErrorCodeAndShortOrEmptyNumberIsRefused() {
        // Empty and five-digit numbers are refused with toasts, and no activity is started.
        enter("");
        assertEquals("Mobile number is required.", ShadowToast.getTextOfLatestToast());
        enter("98765");
        assertEquals("Please enter a valid mobile number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // This number is unknown to the stub, which answers with error code 2.
        enter("9000000000");
        // aapt trims the string's trailing space, so the code follows the colon directly.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The optional space in the pattern accepts the message with or without a space before the
        // code.
        assertTrue(waitForDialog().matches("Something went wrong\\. Error code: ?2"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void privacyLinkOpensWebView() {
        login.findViewById(R.id.tvPrivacy).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Privacy Policy", web.getStringExtra("activity_title"));
        // The extras from the started intent are passed to a real WebViewActivity. Its WebView,
        // the first child of the content view, must load the given URL.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("Privacy Policy", page.getTitle().toString());
        assertEquals(web.getStringExtra("web_view_url"),
                shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0))
                        .getLastLoadedUrl());
    }
}
