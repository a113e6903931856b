/*
 * Tests for the consolidated portfolio screen, opened with the current user's name as the launcher
 * screens do. The first test waits for the full view and the XIRR value, then checks each total
 * against the stub's family data. The second test makes the stored password stale, which should
 * send the app back to Splash with the session cleared.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvora.finnsys.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FSConsolidatePortfolioActivityTest extends PortfolioAreaTest {

    /** As AccountFragment and DashboardFragment open it. */
    private FSConsolidatePortfolioActivity open() {
        // The investorName extra carries whatever the session holds under current_selected_user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FSConsolidatePortfolioActivity.class)
                .putExtra("investorName", session("current_selected_user"));
        return Robolectric.buildActivity(FSConsolidatePortfolioActivity.class, intent).setup().get();
    }

    @Test
    public void familyPortfolioShowsTotalsGainsAndXirr() {
        login(false, "9001");
        FSConsolidatePortfolioActivity activity = open();
        // tvReturns shows the pf_dash placeholder until its value is set. Waiting only for the
        // full view could therefore read the placeholder.
        waitFor(() -> activity.findViewById(R.id.fullView).getVisibility() == View.VISIBLE
                && !text(activity, R.id.tvReturns).equals(activity.getString(R.string.pf_dash)));
        // Both members' holdings: Ravi's 3,27,747.27 and Asha's 1,43,092.14.
        assertEquals("₹470,839.41", text(activity, R.id.tvMarketVal));
        assertEquals("₹414,000.00", text(activity, R.id.tvPurchases));
        assertEquals("₹55,000.00", text(activity, R.id.tvRedemption));
        // Net investment is purchases minus redemptions: 414,000 − 55,000 = 359,000.
        assertEquals("₹359,000.00", text(activity, R.id.tvNetInv));
        assertEquals("₹300.00", text(activity, R.id.tvDividendReinvest));
        // Net gain is market value minus net investment: 470,839.41 − 359,000 = 111,839.41. The
        // 300 of reinvested dividend is not subtracted.
        assertEquals("₹111,839.41", text(activity, R.id.tvNetGain));
        // 111,839.41 / 359,000 = 0.31153, shown as 31.15%.
        assertEquals("31.15%", text(activity, R.id.tvActualAbsolueReturns));
        // The family's XIRR as the server works it out; a gain shows green.
        assertTrue(text(activity, R.id.tvReturns).matches("\\d+\\.\\d\\d%"));
        assertEquals(activity.getColor(R.color.color_23BC26), ((TextView) activity.findViewById(R.id.tvReturns)).getCurrentTextColor());
    }

    @Test
    public void endedSessionLogsOut() {
        login(false, "9001");
        // A password that no longer matches ends the session on the server side.
        save("password", "changed elsewhere");
        FSConsolidatePortfolioActivity activity = open();
        assertEquals(SplashActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertTrue(TextUtils.isEmpty(session("username")));
        // After logout the full view is never shown.
        assertEquals(View.GONE, activity.findViewById(R.id.fullView).getVisibility());
    }
}
