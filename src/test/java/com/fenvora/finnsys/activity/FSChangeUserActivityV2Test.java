/*
 * Tests for the member picker. The tests log in, open the activity and poll until the rows fill
 * in, checking each member's market value, cost, profit and CAGR. They also check that choosing a
 * member hands that member's investor id back as the activity result. The rows load independently
 * of one another, so every assertion comes after a waitFor that demands all rows show a CAGR
 * ending in "%".
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FSChangeUserActivityV2Test extends PortfolioAreaTest {

    @Test
    public void membersShowProfitAndCagrAndChoosingOneReturnsItsId() {
        login(false, "9001");
        FSChangeUserActivityV2 activity = Robolectric.buildActivity(FSChangeUserActivityV2.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvUserList);
        // Each member's pandl answers on its own; wait until all three rows have their CAGR.
        waitFor(() -> count(list) == 3 && text(row(list, 0), R.id.tvCAGR).endsWith("%")
                && text(row(list, 1), R.id.tvCAGR).endsWith("%") && text(row(list, 2), R.id.tvCAGR).endsWith("%"));

        // Row 0 is the family total. Its profit is the amount minus the purchase cost: 470,839.41
        // − 363,519.16 = 107,320.25.
        View family = row(list, 0);
        assertEquals("Family Total", text(family, R.id.tvName));
        assertEquals("₹470,839.41", text(family, R.id.tvAmount));
        assertEquals("₹363,519.16", text(family, R.id.tvPurchaseCost));
        assertEquals("₹107,320.25", text(family, R.id.tvProfit));
        assertEquals("Gain (CAGR)", text(family, R.id.tvCAGRString));
        // The members' profits add up to the family's: 79,394.88 + 27,925.37 = 107,320.25.
        assertEquals("Ravi Kumar", text(row(list, 1), R.id.tvName));
        assertEquals("₹79,394.88", text(row(list, 1), R.id.tvProfit));
        View asha = row(list, 2);
        assertEquals("Asha Kumar", text(asha, R.id.tvName));
        assertEquals("₹143,092.14", text(asha, R.id.tvAmount));
        assertEquals("₹27,925.37", text(asha, R.id.tvProfit));

        // Tapping a row's details sets RESULT_OK with the member's invId and finishes the
        // activity; it starts no new screen.
        asha.findViewById(R.id.llDetails).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("9002", shadowOf(activity).getResultIntent().getStringExtra("invId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAGroupEachMemberLoadsAndTheProgressDialogCloses() {
        login(false, "9001");
        // With no groupId there is no family row, so the list holds only the two members, with
        // Ravi first.
        save("groupId", null);
        FSChangeUserActivityV2 activity = Robolectric.buildActivity(FSChangeUserActivityV2.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvUserList);
        waitFor(() -> count(list) == 2 && text(row(list, 0), R.id.tvCAGR).endsWith("%")
                && text(row(list, 1), R.id.tvCAGR).endsWith("%"));
        assertEquals("Ravi Kumar", text(row(list, 0), R.id.tvName));
        // The progress dialog must be dismissed once the last member has loaded. This check reads
        // it as the latest dialog shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
