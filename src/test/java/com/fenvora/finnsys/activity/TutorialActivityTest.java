/*
 * Checks that TutorialActivity's pager holds four pages, that moving to the last one shows the
 * start-now button and hides skip, and that tapping start-now opens LoginActivity.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TutorialActivityTest extends AppTest {

    @Test
    public void lastPageOffersStartNowWhichOpensLogin() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.container);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages counted above.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.start_now).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.skip_button).getVisibility());
        tutorial.findViewById(R.id.start_now).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStart(tutorial).getComponent().getClassName());
    }
}
