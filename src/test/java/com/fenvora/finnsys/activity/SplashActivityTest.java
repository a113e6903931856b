/*
 * Drives SplashActivity under Robolectric and checks where it sends the user, judged by the start
 * intent and the saved session. A first plain launch goes to the intro and starts the version
 * check service. A deep link carrying an ARN is looked up on the stub server and stored as advisor
 * details, and failed lookups end in a dialog. Users with saved credentials are routed to profile,
 * MPIN or ARN entry. Tests seed the session with save before launching and read results through
 * AppTest helpers (waitForStart, waitForDialog, session, stub).
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.service.VersionUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTest {

    /**
     * setup() runs create, start and resume, so the splash logic has begun before the caller waits
     * on an intent or dialog.
     */
    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstLaunchShowsIntroAndChecksVersion() {
        SplashActivity splash = launch(new Intent());
        assertEquals(AppIntroActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
        // The service start is checked on the application shadow, not the activity, because the
        // next started service is read from the application context.
        assertEquals(VersionUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deepLinkWithKnownArnSavesAdvisor() {
        // ARN 112233 is one the stub knows, so the lookup succeeds and its advisor fields are
        // written to the session together with the deep-link and video KYC flags.
        SplashActivity splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://finnsys.example/invite?arn=112233")));
        assertEquals(AppIntroActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
        assertEquals("112233", session("arn"));
        assertEquals("Fenvora Wealth Advisors", session("advisor_name"));
        // The website saved for the advisor must equal the stub's own origin, so the comparison
        // uses stub.origin() rather than a fixed string.
        assertEquals(stub.origin(), session("COMPANY_WEBSITE"));
        assertEquals("true", session("FROM_DEEP_LINK"));
        assertEquals("true", session("is_video_kyc_applicable"));
    }

    @Test
    public void deepLinkWithUnknownArnShowsError() {
        // ARN 000000 matches nothing on the stub, and the test expects the dialog text to name
        // that ARN.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://finnsys.example/invite?arn=000000")));
        assertTrue(waitForDialog().contains("Unable to find ARN 000000"));
    }

    @Test
    public void offlineLookupShowsConnectionError() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the lookup is expected to stop
        // with the connection error string as the dialog text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://finnsys.example/invite?arn=112233")));
        assertEquals(RuntimeEnvironment.getApplication().getString(com.fenvora.finnsys.R.string.internet_connection_error),
                waitForDialog());
    }

    @Test
    public void loggedInUserLooksUpArnThenGoesToProfileOrMpin() {
        save("username", "ravi.kumar");
        save("password", "Rk#2024");
        save("arn", "445566");
        // With credentials and ARN 445566 saved but no is_profile_updated, the route is
        // ProfileActivity, and the ARN lookup still refreshes advisor_name.
        assertEquals(ProfileActivity.class.getName(), waitForStart(launch(new Intent())).getComponent().getClassName());
        assertEquals("Deccan Fund Partners", session("advisor_name"));

        // The session persists between launches within the test, so only this flag changes and the
        // second launch must go to MpinActivity.
        save("is_profile_updated", "true");
        assertEquals(MpinActivity.class.getName(), waitForStart(launch(new Intent())).getComponent().getClassName());
    }

    @Test
    public void loggedInUserWithoutArnIsAskedForIt() {
        save("username", "ravi.kumar");
        save("password", "Rk#2024");
        // No arn is saved in this test, so a logged-in user is sent to ARNActivity to enter one.
        assertEquals(ARNActivity.class.getName(), waitForStart(launch(new Intent())).getComponent().getClassName());
    }
}
