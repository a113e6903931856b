/*
 * Building ProfileActivity marks the profile as updated in the session and starts HomeActivity.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.common.SessionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProfileActivityTest extends AppTest {

    @Test
    public void marksProfileUpdatedAndLeadsToHome() {
        // Only create() runs, so both the redirect and the session flag come from onCreate.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).create().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SessionUtil.isProfileUpdated(RuntimeEnvironment.getApplication()));
    }
}
