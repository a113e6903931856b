/*
 * Checks that creating the PIN screen, with no user input, already starts HomeActivity and asks it
 * for the home dashboard through the home_selected_screen extra.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvora.finnsys.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MpinActivityTest extends AppTest {

    @Test
    public void leadsToHomeDashboard() {
        MpinActivity mpin = Robolectric.buildActivity(MpinActivity.class).create().get();
        // If nothing was started the intent is null, and the next line throws instead of failing
        // an assertion.
        Intent home = shadowOf(mpin).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home_dashboard", home.getStringExtra("home_selected_screen"));
    }
}
