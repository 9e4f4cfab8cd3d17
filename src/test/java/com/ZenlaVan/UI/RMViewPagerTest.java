/*
 * Drives RMViewPager with hand-built touch events on a laid-out two-page pager. Checks that a
 * leftward drag is intercepted and turns the page only while the view is enabled.
 */
package com.ZenlaVan.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RMViewPagerTest {

    private static RMViewPager pager() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RMViewPager pager = new RMViewPager(activity);
        // Each page is a bare View that serves as its own key. With two pages, both stay inside
        // ViewPager's default one-page offscreen limit, so PagerAdapter's unimplemented
        // destroyItem is never called.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 2;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        activity.setContentView(pager);
        // Measure and layout give the pager a 480-pixel width, which ViewPager uses to turn drag
        // distance into a page change.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        return pager;
    }

    private static MotionEvent touch(int action, long time, float x) {
        // Every event has down time 0 and y = 400, so only x changes and the gesture is purely
        // horizontal.
        return MotionEvent.obtain(0, time, action, x, 400, 0);
    }

    /** Drags from right to left; returns whether the pager intercepted the move. */
    private static boolean swipe(RMViewPager pager) {
        // The intercept pass and the touch pass are fed separately, so onTouchEvent receives the
        // whole gesture even when interception is refused.
        pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 450));
        boolean intercepted = pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 400));
        pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 450));
        // From x 450 to 40 the drag covers 410 of the 480 pixels toward the next page.
        pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300));
        pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 50));
        pager.onTouchEvent(touch(MotionEvent.ACTION_UP, 300, 40));
        return intercepted;
    }

    @Test
    public void swipesOnlyWhileEnabled() {
        RMViewPager disabled = pager();
        // While disabled, the pager is expected neither to intercept nor to move, even though
        // onTouchEvent still gets every event.
        disabled.setEnabled(false);
        assertFalse(swipe(disabled));
        assertEquals(0, disabled.getCurrentItem());

        RMViewPager enabled = pager();
        assertTrue(swipe(enabled));
        assertEquals(1, enabled.getCurrentItem());
    }
}
