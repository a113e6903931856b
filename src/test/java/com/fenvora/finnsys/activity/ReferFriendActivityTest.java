/*
 * Tests ReferFriendActivity against the stub's referrals list: refer fills the three fields and
 * presses proceed, and each test compares the list's size before and after. A valid referral adds
 * one row carrying the logged-in username and shows a confirmation. Invalid input shows a toast
 * and adds nothing. A second referral with the same mobile number shows an error dialog and adds
 * no row.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.fenvora.finnsys.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReferFriendActivityTest extends PortfolioAreaTest {

    /**
     * Each call builds a fresh activity, so one test can refer several times.
     */
    private static ReferFriendActivity refer(String name, String mobile, String email) {
        ReferFriendActivity activity = Robolectric.buildActivity(ReferFriendActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.new_client_name)).setText(name);
        ((EditText) activity.findViewById(R.id.new_client_phone)).setText(mobile);
        ((EditText) activity.findViewById(R.id.new_client_email)).setText(email);
        activity.findViewById(R.id.rlProceed).performClick();
        return activity;
    }

    private static int referrals() {
        return stub.data.getAsJsonArray("referrals").size();
    }

    @Test
    public void referralIsRecordedAndConfirmed() {
        login(true, "9001");
        // The new referral is appended, so its index is the earlier size.
        int before = referrals();
        refer("Meera Iyer", "9123456780", "meera@mail.example");
        assertEquals("We have received your reference and will get in touch with Meera Iyer soon.", waitForDialog("We have received"));
        JsonObject referral = stub.data.getAsJsonArray("referrals").get(before).getAsJsonObject();
        assertEquals("Meera Iyer", referral.get("toname").getAsString());
        assertEquals("9123456780", referral.get("tomob").getAsString());
        assertEquals("meera@mail.example", referral.get("toemail").getAsString());
        // log holds the username that login saved.
        assertEquals("ravi.kumar", referral.get("log").getAsString());
    }

    @Test
    public void invalidDetailsAreRefusedAndSameMobileAgainIsAnError() {
        login(true, "9001");
        int before = referrals();
        refer("", "9123400000", "");
        // Each of these three cases breaks a single field and gets its own toast.
        assertEquals("Referred Name is required.", ShadowToast.getTextOfLatestToast());
        refer("Anil", "91234", "");
        assertEquals("Please enter a valid Mobile Number.", ShadowToast.getTextOfLatestToast());
        refer("Anil", "9123400000", "anil@");
        assertEquals("Please enter a valid E Mail.", ShadowToast.getTextOfLatestToast());
        // No dialog was shown and the list is unchanged, so the refused entries sent nothing.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(before, referrals());

        // An empty email is accepted.
        refer("Anil", "9123400000", "");
        waitForDialog("We have received");
        // The same mobile number under another name is answered with an error, so the list has
        // grown by one in all.
        refer("Anil Rao", "9123400000", "");
        waitForDialog("API response code 2");
        assertEquals(before + 1, referrals());
    }
}
