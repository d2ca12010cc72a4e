/*
 * Checks that BaseViewPager ignores a horizontal drag while setScrollable(false) is in effect and
 * follows the same drag once scrolling is turned back on. The test lays out a two-page pager at
 * 400 by 400 px inside a Robolectric activity, then compares getScrollX after each drag.
 */
package com.jalnotor.street3d.ui.cycleviewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseViewPagerTest {

    @Test
    public void aDragPagesOnlyWhileScrollable() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BaseViewPager pager = new BaseViewPager(activity);
        activity.setContentView(pager);
        // Two pages give the pager somewhere to scroll to. Each page view is returned as its own
        // key, so isViewFromObject can compare by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        // Measuring and laying out give the pager a width. Without a width it has no page width to
        // scroll by, and scrollX could stay 0 even while scrolling is on, so the last assertion
        // would not tell the two modes apart.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 400);

        // The non-scrollable case runs first, while scrollX is still 0, so any movement there
        // could only come from the drag.
        pager.setScrollable(false);
        drag(pager);
        assertEquals(0, pager.getScrollX());
        pager.setScrollable(true);
        drag(pager);
        assertNotEquals(0, pager.getScrollX());
    }

    /**
     * A finger moving 200 px to the left on the pager itself.
     */
    private static void drag(View view) {
        // All events share one timestamp. The finger goes down at x=300, then moves through x=280,
        // 260 … 100, which is ten moves and 200 px in all. No ACTION_UP is sent, so the pager is
        // left mid-drag and scrollX shows the finger offset rather than a settled page.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 280; x >= 100; x -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
    }
}
