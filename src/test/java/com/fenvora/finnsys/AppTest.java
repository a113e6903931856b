package com.fenvora.finnsys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.stub.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the stand-in server runs for each test class and the app is pointed at
 * it; helpers wait for replies that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer stub;

    @BeforeClass
    public static void startServer() throws Exception {
        stub = StubServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        stub.stop();
    }

    /** A progress dialog still open belongs to this test's window: close it before the next test. */
    @After
    public void closeProgressDialog() {
        Utility.dismissProgressDialog();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Runs the main looper for a second, so that replies still under way arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for a dialog other than the progress dialog and returns its message. */
    protected static String waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void save(String key, String value) {
        SessionUtil.saveValueForKey(RuntimeEnvironment.getApplication(), key, value);
    }

    protected static String session(String key) {
        return SessionUtil.getValueForKey(RuntimeEnvironment.getApplication(), key);
    }
}
