package com.fenvora.finnsys.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.SplashActivity;
import com.fenvora.finnsys.common.SessionUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher does, in Robolectric, against the stand-in server: SplashActivity
 * opened by an invite link with ?arn= (system property arn, 112233 by default), then the
 * screens it reaches, acting as a user would on each (skip the intro, type the ARN, the mobile
 * (system property mob, 9876543210 by default) and the OTP the server sent). Prints each screen
 * and what it shows, up to the home screen's dashboard. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer stub = StubServer.startForApp();
        String arn = System.getProperty("arn", "112233");
        String mob = System.getProperty("mob", "9876543210");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finnsys.example/invite?arn=" + arn));
        String advisorShown = "";
        for (int step = 0; intent != null && step < 12; step++) {
            Class<? extends Activity> type = intent.getComponent() == null ? SplashActivity.class
                    : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            act(screen, arn, mob);
            intent = next(screen);
            if (intent == null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                System.out.println("  dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            }
            String advisor = SessionUtil.getValueForKey(screen, "advisor_name");
            if (!advisor.equals(advisorShown)) {
                advisorShown = advisor;
                System.out.println("  advisor saved: " + advisor + " (" + SessionUtil.getValueForKey(screen, "arn") + ")");
            }
        }
        stub.stop();
    }

    private static void act(Activity screen, String arn, String mob) {
        switch (screen.getClass().getSimpleName()) {
            case "AppIntroActivity":
                screen.findViewById(R.id.tvSkip).performClick();
                break;
            case "ARNActivity":
                ((EditText) screen.findViewById(R.id.etArn)).setText(arn);
                screen.findViewById(R.id.btnProceed).performClick();
                break;
            case "LoginActivity":
                ((EditText) screen.findViewById(R.id.phone_num)).setText(mob);
                screen.findViewById(R.id.rlProceed).performClick();
                break;
            case "OTPActivity":
                next(screen, 200);
                System.out.println("  " + ((TextView) screen.findViewById(R.id.tvOtpSentTo)).getText());
                ((EditText) screen.findViewById(R.id.etOtp)).setText(LoginRoutes.sentOtps.get(mob));
                screen.findViewById(R.id.btnVerify).performClick();
                break;
            case "HomeActivity":
                TextView value = screen.findViewById(R.id.tvCurrentValue);
                TextView xirr = screen.findViewById(R.id.tvCagr);
                long end = System.currentTimeMillis() + 10_000;
                while (System.currentTimeMillis() < end && (value.getText().length() == 0 || xirr.getText().length() == 0)) {
                    next(screen, 100);
                }
                System.out.println("  dashboard: " + ((TextView) screen.findViewById(R.id.tvInvestorName)).getText()
                        + ", current value " + value.getText() + ", XIRR " + xirr.getText());
                break;
            default:
        }
    }

    private static Intent next(Activity screen) {
        return next(screen, 10_000);
    }

    /** The screen this one starts, waiting for server replies on the main looper past the progress dialog. */
    private static Intent next(Activity screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The app's clock moves on with the real one, so delayed work (the home tabs') runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(screen.getApplication()).getNextStartedActivity();
            }
            if (started != null) {
                return started;
            }
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
                return null;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }
}
