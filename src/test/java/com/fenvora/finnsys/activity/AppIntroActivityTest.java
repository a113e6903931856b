/*
 * Walks the three-page intro. Next moves from page to page and, on the last page, opens
 * ARNActivity. Skip opens it at once. Both paths store on_boarding_completed as "1".
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppIntroActivityTest extends AppTest {

    @Test
    public void nextThroughThreePagesGoesToArnEntry() {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        View next = intro.findViewById(R.id.btNext);
        next.performClick();
        next.performClick();
        // Two clicks from page 0 reach index 2, the last page, so the third click starts
        // ARNActivity instead of turning the page.
        assertEquals(2, pager.getCurrentItem());
        next.performClick();
        assertEquals(ARNActivity.class.getName(), waitForStart(intro).getComponent().getClassName());
        assertEquals("1", session("on_boarding_completed"));
    }

    @Test
    public void skipEndsOnboarding() {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        // Skip needs no paging: a single click from the first page must open ARNActivity and set
        // the flag all the same.
        intro.findViewById(R.id.tvSkip).performClick();
        assertEquals(ARNActivity.class.getName(), waitForStart(intro).getComponent().getClassName());
        assertEquals("1", session("on_boarding_completed"));
    }
}
