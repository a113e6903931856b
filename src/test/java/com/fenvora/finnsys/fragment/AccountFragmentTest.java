/*
 * Exercises the account tab of HomeActivity, opened with HomeActivityTest.openHome after logging
 * in against the stub server before each test. Picking a member in the rvUserList through choose
 * updates session values (currentInvestorId, xirr, current_value, selected colour) and the header
 * views. In this data, position 1 is investor 9002, position 2 is the whole group and position 0
 * is the group head, 9001. The tests also check per-member goal counts, and that every menu entry
 * starts its screen, with logout returning to SplashActivity and clearing username.
 */
package com.fenvora.finnsys.fragment;

import static com.fenvora.finnsys.activity.HomeActivityTest.logIn;
import static com.fenvora.finnsys.activity.HomeActivityTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.CartActivity;
import com.fenvora.finnsys.activity.EditProfileActivity;
import com.fenvora.finnsys.activity.FSConsolidatePortfolioActivity;
import com.fenvora.finnsys.activity.GoalsActivity;
import com.fenvora.finnsys.activity.HomeActivity;
import com.fenvora.finnsys.activity.LatestTransactionsActivity;
import com.fenvora.finnsys.activity.MySipActivityV2;
import com.fenvora.finnsys.activity.NotificationActivity;
import com.fenvora.finnsys.activity.ReferFriendActivity;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.activity.SplashActivity;
import com.fenvora.finnsys.activity.SupportActivity;
import com.fenvora.finnsys.common.CircleView;
import com.fenvora.finnsys.common.Utility;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

public class AccountFragmentTest extends AppTest {

    /**
     * Runs before each test, so every test starts logged in with the stub's origin.
     */
    @Before
    public void session() {
        logIn(stub.origin());
    }

    /** Opens the member list and taps the member at that position. */
    private static void choose(HomeActivity home, int position) {
        home.findViewById(R.id.llChangeUser).performClick();
        RecyclerView members = home.findViewById(R.id.rvUserList);
        assertEquals(View.VISIBLE, members.getVisibility());
        // The list is measured at exactly 1080 wide and at most 1920 tall, then laid out at its
        // measured height, so its rows exist and findViewHolderForAdapterPosition returns a holder
        // rather than null. A position beyond what fits would still return null.
        members.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        members.layout(0, 0, 1080, members.getMeasuredHeight());
        members.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rlMain).performClick();
    }

    private static int circleColour(HomeActivity home) {
        CircleView circle = home.findViewById(R.id.vwCircle);
        // The colour is read from the circle's GradientDrawable fill. The cast fails if the
        // background is any other drawable.
        return ((GradientDrawable) circle.getBackground()).getColor().getDefaultColor();
    }

    private static double currentValue() {
        // Returns -1 for an empty value, so the comparisons in waitFor simply stay false instead
        // of parsing an empty string, which would throw.
        return session("current_value").isEmpty() ? -1 : Double.parseDouble(session("current_value"));
    }

    @Test
    public void chosenMemberGetsValueXirrAndColour() {
        HomeActivity home = openHome("home_account");
        choose(home, 1);
        // XIRR and value arrive separately, so the wait covers both. The 0.005 tolerance treats
        // values equal to the paisa as equal.
        waitFor(() -> "11.36%".equals(session("xirr")) && Math.abs(currentValue() - 143092.14) < 0.005);
        assertEquals("9002", session("currentInvestorId"));
        assertEquals("Asha Kumar", ((TextView) home.findViewById(R.id.tvGroupHeadName)).getText().toString());
        assertEquals("asha.kumar@mail.example", ((TextView) home.findViewById(R.id.tvGroupHeadEmail)).getText().toString());
        assertEquals("#6895F7", session("selected_investor_color"));
        assertEquals(Color.parseColor("#6895F7"), circleColour(home));
    }

    @Test
    public void wholeGroupThenGroupHead() {
        HomeActivity home = openHome("home_account");
        choose(home, 2);
        waitFor(() -> "10.77%".equals(session("xirr")) && Math.abs(currentValue() - 470839.41) < 0.005);
        // With the whole group chosen the view is no longer individual, and the goal and cart
        // counters are hidden.
        assertFalse(Utility.isIndividualPortfolioView(home));
        assertEquals(View.GONE, home.findViewById(R.id.llGoalCartCount).getVisibility());

        choose(home, 0);
        // Ravi's XIRR counts the My Purse folio's value with its transactions.
        waitFor(() -> "10.59%".equals(session("xirr")) && Math.abs(currentValue() - 327747.27) < 0.005);
        // Choosing the group head again switches back to the individual view with investor 9001
        // and that investor's own colour.
        assertEquals("true", session("individualPortfolioView"));
        assertEquals("9001", session("currentInvestorId"));
        assertEquals(Color.parseColor("#0C4FDC"), circleColour(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llGoalCartCount).getVisibility());
    }

    @Test
    public void memberWithoutGoalsShowsNoGoals() {
        // Ravi has a goal, Asha none.
        JsonObject goal = new JsonObject();
        goal.addProperty("goal_id", 1);
        goal.addProperty("INV_ID", 9001);
        // The goal is added to the shared goals array for investor 9001 only, and the finally
        // block removes it again.
        stub.data.getAsJsonArray("goals").add(goal);
        try {
            HomeActivity home = openHome("home_account");
            // Advancing the main looper 300 ms lets work delayed during home start-up run before
            // the goal count is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            TextView goals = home.findViewById(R.id.tvGoalCount);
            waitFor(() -> "1".equals(goals.getText().toString()));
            choose(home, 1);
            // goalCount turning 0 in the session marks the moment the new member's goals have been
            // counted.
            waitFor(() -> "0".equals(session("goalCount")));
            assertEquals("0", goals.getText().toString());
        } finally {
            stub.data.getAsJsonArray("goals").remove(goal);
        }
    }

    @Test
    public void menuOpensItsScreens() {
        HomeActivity home = openHome("home_account");
        // Each row pairs a clickable view id with the activity it should start. Two ids,
        // rlInvestments and rlFolio, lead to the same portfolio screen.
        Object[][] menu = {
                {R.id.rlInvestments, FSConsolidatePortfolioActivity.class},
                {R.id.rlFolio, FSConsolidatePortfolioActivity.class},
                {R.id.rlSip, MySipActivityV2.class},
                {R.id.rlLatestTransactions, LatestTransactionsActivity.class},
                {R.id.rlTransactionAccounts, SelectInvestorActivity.class},
                {R.id.rlInbox, NotificationActivity.class},
                {R.id.rlSupport, SupportActivity.class},
                {R.id.rlRefer, ReferFriendActivity.class},
                {R.id.cvGoals, GoalsActivity.class},
                {R.id.cvCart, CartActivity.class},
                {R.id.llEditProfile, EditProfileActivity.class},
        };
        for (Object[] item : menu) {
            home.findViewById((Integer) item[0]).performClick();
            // The started intent is read straight after the click with no wait, so each start must
            // happen during the click. Reading it consumes it, leaving the next iteration to see
            // only its own.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            // item[0] is a boxed Integer, so equals compares it against the autoboxed id.
            if (item[0].equals(R.id.rlSip)) {
                assertEquals("sip", started.getStringExtra("screen"));
            }
        }

        home.findViewById(R.id.tvLogout).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logging out must clear the stored username as well as return to splash.
        assertTrue(session("username").isEmpty());
    }
}
