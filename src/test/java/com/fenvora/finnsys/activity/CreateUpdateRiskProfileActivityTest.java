/*
 * Robolectric tests drive the risk-profile screen against the stub server set up by
 * PortfolioAreaTest. Each test logs in, saves a risk_id in the session, builds the activity, taps
 * a radio button and then Proceed. It then checks two things: the activity the screen started, and
 * the profile the stub recorded. Reading the stub's data, not the screen, proves the choice really
 * reached the server.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import com.fenvora.finnsys.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CreateUpdateRiskProfileActivityTest extends PortfolioAreaTest {

    /**
     * Reads the profile the stub stored for one investor. getAsString fails if the investor has no
     * entry, so call this only after the save request has reached the stub.
     */
    private static String profileOf(String investorId) {
        return stub.data.getAsJsonObject("risk_profiles").get(investorId).getAsString();
    }

    @Test
    public void changeForRecommendationOpensTheCategorysSchemes() {
        login(true, "9001");
        save("risk_id", "3");
        // As the dashboard's fund cards open it for "For monthly income".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateUpdateRiskProfileActivity.class)
                .putExtra("recommendation_type", "3");
        CreateUpdateRiskProfileActivity activity = Robolectric.buildActivity(CreateUpdateRiskProfileActivity.class, intent).setup().get();
        // With risk_id "3" in the session, the Aggressive button starts checked, so the screen
        // preselects from the saved value.
        assertTrue(((RadioButton) activity.findViewById(R.id.rbAggressive)).isChecked());
        activity.findViewById(R.id.rbConservative).performClick();
        assertTrue(!((RadioButton) activity.findViewById(R.id.rbAggressive)).isChecked());
        activity.findViewById(R.id.rlProceed).performClick();

        Intent results = waitForStart(activity);
        // Choosing Conservative is recorded on the server as "1".
        assertEquals("1", profileOf("9001"));
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        // The scheme ids reach the results screen as one bracketed string, in this exact order.
        assertEquals("[1202,1201]", results.getStringExtra("scheme_ids"));
        assertEquals("3", results.getStringExtra("recommendation_type"));
        assertTrue(session("recommended_funds").contains("\"catg_id\":\"3\""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeFromProfileGoesBackToEditProfile() {
        login(true, "9001");
        // An empty risk_id and no recommendation_type extra take the other branch: after saving,
        // the screen returns to EditProfile instead of opening schemes.
        save("risk_id", "");
        CreateUpdateRiskProfileActivity activity = Robolectric.buildActivity(CreateUpdateRiskProfileActivity.class).setup().get();
        activity.findViewById(R.id.rbVeryAggressive).performClick();
        activity.findViewById(R.id.rlProceed).performClick();
        assertEquals(EditProfileActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertEquals("4", profileOf("9001"));
        assertTrue(activity.isFinishing());
    }
}
