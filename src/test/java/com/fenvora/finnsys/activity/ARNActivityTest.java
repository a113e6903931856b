/*
 * Drives ARNActivity through its proceed button. A known ARN is stored in the session together
 * with advisor details and opens LoginActivity. An empty ARN is refused with a toast, and an
 * unknown one brings an error dialog.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ARNActivityTest extends AppTest {

    /**
     * A fresh activity is built on each call, so the second case below runs on a new screen.
     */
    private ARNActivity enter(String arn) {
        ARNActivity activity = Robolectric.buildActivity(ARNActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etArn)).setText(arn);
        activity.findViewById(R.id.btnProceed).performClick();
        return activity;
    }

    @Test
    public void knownArnIsSavedAndLoginFollows() {
        ARNActivity activity = enter("445566");
        assertEquals(LoginActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertEquals("445566", session("arn"));
        assertEquals("desk@deccanfunds.example", session("advisor_email"));
        assertEquals("true", session("gamezop_enabled"));
    }

    @Test
    public void unknownArnShowsErrorAndEmptyArnIsRefused() {
        // The empty ARN is refused without a reply, so the toast is read at once; for 999 the
        // dialog comes only after the server answers, hence waitForDialog.
        enter("");
        assertEquals("ARN is required.", ShadowToast.getTextOfLatestToast());
        enter("999");
        assertTrue(waitForDialog().contains("Unable to find ARN 999"));
    }
}
