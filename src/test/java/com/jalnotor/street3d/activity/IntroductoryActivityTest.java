/*
 * Checks the introductory pager. It expects five pages with five indicator dots. Each of the first
 * four pages' next buttons moves the pager one page forward. The last page's open button starts
 * SplashScreenActivity and finishes the intro. The buttons live inside the page views, which are
 * read from the activity's private "pages" list by reflection.
 */
package com.jalnotor.street3d.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalnotor.street3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntroductoryActivityTest {

    @Test
    public void nextButtonsPageForwardAndLastButtonOpensStartUp() {
        IntroductoryActivity activity = Robolectric.setupActivity(IntroductoryActivity.class);
        ViewPager pager = activity.findViewById(R.id.introductory_viewPager);
        LinearLayout dots = activity.findViewById(R.id.viewGroup);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());

        // The lookup is by field name, so renaming the list in the activity breaks this at run
        // time, not at compile time.
        List<View> pages = ReflectionHelpers.getField(activity, "pages");
        // The current item is checked before each click, so clicking on page i must leave the
        // pager on i+1. Four clicks move it from 0 to 4.
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            pages.get(page).findViewById(R.id.btn_next).performClick();
        }
        assertEquals(4, pager.getCurrentItem());

        pages.get(4).findViewById(R.id.btn_open).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
