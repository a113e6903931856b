/*
 * Fills in and submits SupportActivity's query form against the stub server, using login and text
 * helpers inherited from PortfolioAreaTest. A valid query must appear in the stub's support_mails
 * list with the logged-in username, subject and body, and the thank-you panel must replace the
 * form. Empty fields are refused with toasts. A message of only spaces is expected to reach the
 * server and come back as the generic error, leaving the form visible. Mail counts taken before
 * sending prove that refused attempts record nothing.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.fenvora.finnsys.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SupportActivityTest extends PortfolioAreaTest {

    /**
     * Each call builds a fresh activity, types both fields and clicks proceed, then returns the
     * activity so the caller can wait on its views.
     */
    private static SupportActivity send(String subject, String message) {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etSubject)).setText(subject);
        ((EditText) activity.findViewById(R.id.etDetails)).setText(message);
        activity.findViewById(R.id.rlProceed).performClick();
        return activity;
    }

    /**
     * Returns 0 while the stub has no support_mails key yet, so a count taken before the first
     * mail is still usable as an index.
     */
    private static int mails() {
        return stub.data.has("support_mails") ? stub.data.getAsJsonArray("support_mails").size() : 0;
    }

    @Test
    public void queryIsMailedToTheAdvisorAndThanked() {
        login(true, "9001");
        int before = mails();
        SupportActivity activity = send("SIP not debited", "My March SIP in Flexi Cap was not debited.");
        assertEquals("Fenvora Wealth Advisors", text(activity, R.id.etAdvisorName));
        waitFor(() -> activity.findViewById(R.id.rlThanks).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.llMain).getVisibility());
        // The mail just sent sits at index before, which was the count taken just prior to
        // sending.
        JsonObject mail = stub.data.getAsJsonArray("support_mails").get(before).getAsJsonObject();
        assertEquals("ravi.kumar", mail.get("log").getAsString());
        assertEquals("SIP not debited", mail.get("subject").getAsString());
        assertEquals("My March SIP in Flexi Cap was not debited.", mail.get("body").getAsString());
    }

    @Test
    public void emptySubjectOrMessageIsRefusedAndBlankOneFailsAtTheServer() {
        login(true, "9001");
        int before = mails();
        send("", "Please call me");
        assertEquals("Please enter Subject", ShadowToast.getTextOfLatestToast());
        send("Call back", "");
        assertEquals("Please enter details", ShadowToast.getTextOfLatestToast());

        // Three spaces make the message non-empty text, and the test name expects this attempt to
        // fail at the server rather than in the form.
        SupportActivity blank = send("Call back", "   ");
        String error = blank.getString(R.string.generic_error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, blank.findViewById(R.id.llMain).getVisibility());
        // None of the three attempts added a mail.
        assertEquals(before, mails());
    }
}
