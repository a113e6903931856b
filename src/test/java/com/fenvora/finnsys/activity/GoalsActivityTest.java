/*
 * Tests for goal creation. tap opens GoalsActivity, taps one tile of the picker and waits for the
 * goal form to replace it. fill types into the form, leaving out any field passed as null, and
 * presses Save. The tests then check the goal the stub stored, found by name with goalNamed, or
 * the toast the form raised. After a save the container goes back to the picker.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.fragment.CreateGoalFragment;
import com.fenvora.finnsys.fragment.CreateNewGoalFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GoalsActivityTest extends AppTest {

    /** Opens Goals as Dashboard and Account do and taps a tile of the picker. */
    private GoalsActivity tap(int tile) {
        GoalsActivity activity = Robolectric.buildActivity(GoalsActivity.class).setup().get();
        activity.findViewById(tile).performClick();
        // The tile swaps fragments asynchronously. Reading fields before the form's view exists
        // would find no EditTexts.
        waitFor(() -> form(activity) != null && form(activity).getView() != null);
        return activity;
    }

    /**
     * Returns null unless the container holds the goal form, so the waits keep polling while the
     * picker is still shown.
     */
    private static Fragment form(GoalsActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown instanceof CreateNewGoalFragment ? shown : null;
    }

    /**
     * A null name or amount keeps the form's prefilled value; the years field is always
     * overwritten before Save is pressed.
     */
    private static void fill(GoalsActivity activity, String name, String amount, String years) {
        if (name != null) {
            ((EditText) activity.findViewById(R.id.etGoalName)).setText(name);
        }
        if (amount != null) {
            ((EditText) activity.findViewById(R.id.etGoalAmount)).setText(amount);
        }
        ((EditText) activity.findViewById(R.id.etGoalYears)).setText(years);
        activity.findViewById(R.id.rlSaveGoal).performClick();
    }

    /**
     * Scans the stub's goals in order and returns the first one whose goal_name matches exactly,
     * or null. A null result lets it serve as a wait condition.
     */
    private static JsonObject goalNamed(String name) {
        for (JsonElement goal : stub.data.getAsJsonArray("goals")) {
            if (goal.getAsJsonObject().get("goal_name").getAsString().equals(name)) {
                return goal.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void tileOpensItsGoalAndSaveRecordsIt() {
        SelectInvestorActivityTest.login(stub.origin());
        GoalsActivity activity = tap(R.id.rlEducationPlan);
        assertEquals(1, form(activity).getArguments().getInt("goalType"));
        assertEquals("Child Education", activity.getTitle().toString());
        assertEquals("Child Education", ((EditText) activity.findViewById(R.id.etGoalName)).getText().toString());

        // The null name keeps the prefilled "Child Education" title. The stored goal carries type
        // 1, the amount as a string, the years as a number and the logged-in investor's id 9001.
        fill(activity, null, "2500000", "12");
        waitFor(() -> "Your goal Child Education has been saved.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject goal = goalNamed("Child Education");
        assertEquals(1, goal.get("goal_type").getAsInt());
        assertEquals("2500000", goal.get("goal_amount").getAsString());
        assertEquals(12, goal.get("goal_years").getAsInt());
        assertEquals(9001, goal.get("INV_ID").getAsInt());
        // Back on the picker.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CreateGoalFragment);
    }

    @Test
    public void crorepatiFixesTheAmountAndOtherGoalsNeedAName() {
        SelectInvestorActivityTest.login(stub.origin());
        // Crorepati prefills 10,000,000 and disables the amount field, so fill leaves the amount
        // untouched.
        GoalsActivity crorepati = tap(R.id.rlCrorepati);
        EditText amount = crorepati.findViewById(R.id.etGoalAmount);
        assertEquals("10000000", amount.getText().toString());
        assertFalse(amount.isEnabled());
        fill(crorepati, null, null, "20");
        waitFor(() -> goalNamed("Crorepati") != null);
        // Crorepati is stored with goal type 4, which is the same type Miscellaneous passes to its
        // form.
        assertEquals(4, goalNamed("Crorepati").get("goal_type").getAsInt());
        assertEquals("10000000", goalNamed("Crorepati").get("goal_amount").getAsString());

        GoalsActivity other = tap(R.id.rlMiscellaneous);
        assertEquals(4, form(other).getArguments().getInt("goalType"));
        fill(other, "", "500000", "5");
        // The blank name is refused with a toast that is read right after the click, without
        // waiting.
        assertEquals("Please enter a name for the goal.", ShadowToast.getTextOfLatestToast());
    }
}
