/*
 * Tests for HomeActivity's bottom tabs. logIn writes the session a completed OTP login would
 * leave, and openHome launches the screen with an optional tab name. shown idles the main looper
 * so fragment transactions commit, then requires the tagged fragment to be visible. hidden
 * requires it to be present but hidden. Together they check the starting tab, switching between
 * tabs, and what survives recreation.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.fragment.AccountFragment;
import com.fenvora.finnsys.fragment.CreateGoalFragment;
import com.fenvora.finnsys.fragment.DashboardFragment;
import com.fenvora.finnsys.fragment.InvestFragment;
import com.fenvora.finnsys.fragment.LearnFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeActivityTest extends AppTest {

    /** The session OTP login leaves for Ravi Kumar (group 501, with Asha Kumar), advisor 112233. */
    public static void logIn(String origin) {
        // Public and static so other test classes can set up the same logged-in session. Every
        // value is written before any activity is built.
        save("username", "ravi.kumar");
        save("password", "Rk#2024");
        save("groupId", "501");
        save("investorId", "9001");
        save("currentInvestorId", "9001");
        save("investorName", "Ravi Kumar");
        save("investorEmail", "ravi.kumar@mail.example");
        save("mobile", "9876543210");
        save("pan", "ABCPK1234F");
        save("kyc_stat", "OK");
        // The secondary members are stored as one JSON array string, one object per member with
        // invid, invname and invemail.
        save("secondaryInvestors",
                "[{\"invid\":\"9002\",\"invname\":\"Asha Kumar\",\"invemail\":\"asha.kumar@mail.example\"}]");
        save("arn", "112233");
        save("advisor_name", "Fenvora Wealth Advisors");
        // The stub server's origin is saved as COMPANY_WEBSITE.
        save("COMPANY_WEBSITE", origin);
    }

    /** Opens the home screen as Utility.goToHome does, with the given tab (null: none named). */
    public static HomeActivity openHome(String screen) {
        // With no home_selected_screen extra, the screen falls back to the dashboard.
        Intent intent = new Intent();
        if (screen != null) {
            intent.putExtra("home_selected_screen", screen);
        }
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    @Before
    public void session() {
        logIn(stub.origin());
    }

    private static Fragment shown(HomeActivity home, String tag) {
        // Fragment transactions are posted to the main looper. Without idling, the lookup could
        // miss a fragment that was just added.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", fragment != null && fragment.isVisible());
        return fragment;
    }

    private static void hidden(HomeActivity home, String tag) {
        // Throws rather than failing the assertion if the tag was never added, so call it only for
        // tabs already visited.
        assertTrue(tag + " hidden", home.getSupportFragmentManager().findFragmentByTag(tag).isHidden());
    }

    @Test
    public void namedTabOpensFirstAndDashboardOtherwise() {
        HomeActivity home = openHome("home_account");
        assertTrue(shown(home, "fragment_account") instanceof AccountFragment);
        // Opening on the account tab creates only that fragment; the dashboard is never added.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("fragment_dashboard"));

        assertTrue(shown(openHome(null), "fragment_dashboard") instanceof DashboardFragment);
        assertTrue(shown(openHome("home_goals"), "fragment_goals") instanceof CreateGoalFragment);
    }

    @Test
    public void tappingTabsSwitchesFragments() {
        HomeActivity home = openHome(null);
        Fragment dashboard = shown(home, "fragment_dashboard");

        home.findViewById(R.id.llGoals).performClick();
        assertTrue(shown(home, "fragment_goals") instanceof CreateGoalFragment);
        hidden(home, "fragment_dashboard");

        home.findViewById(R.id.llInvest).performClick();
        assertTrue(shown(home, "fragment_invest") instanceof InvestFragment);
        hidden(home, "fragment_goals");

        home.findViewById(R.id.llLearn).performClick();
        assertTrue(shown(home, "fragment_learn") instanceof LearnFragment);

        home.findViewById(R.id.llAccount).performClick();
        assertTrue(shown(home, "fragment_account") instanceof AccountFragment);
        hidden(home, "fragment_learn");

        home.findViewById(R.id.llDashboard).performClick();
        // Returning to the dashboard shows the same instance, so tabs are hidden and shown rather
        // than rebuilt. That leaves exactly five fragments after each tab has been visited once.
        assertSame(dashboard, shown(home, "fragment_dashboard"));
        hidden(home, "fragment_account");
        assertEquals(5, home.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void turningTheScreenShowsOneTab() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        controller.get().findViewById(R.id.llAccount).performClick();
        shown(controller.get(), "fragment_account");

        // After recreation the dashboard is shown and the restored account fragment stays hidden.
        // A second recreation still opens on the dashboard.
        HomeActivity home = controller.recreate().get();
        shown(home, "fragment_dashboard");
        hidden(home, "fragment_account");
        shown(controller.recreate().get(), "fragment_dashboard");
    }
}
