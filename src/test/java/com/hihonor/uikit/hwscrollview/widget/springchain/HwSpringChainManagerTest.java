/*
 * A Robolectric test that places five 400-pixel rows in an HwScrollView, attaches an
 * HwSpringChainManager, and drags the middle row up by 100 pixels. The main looper is advanced by
 * hand. After one 16 ms frame, the test checks that the list has scrolled with the finger and that
 * the row above has moved. After release and three seconds, it checks that the scroll holds and
 * every row has settled back within 1 pixel.
 */
package com.hihonor.uikit.hwscrollview.widget.springchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hihonor.uikit.hwscrollview.widget.HwScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HwSpringChainManagerTest {
    /**
     * Builds a single-pointer event at x = 10 with equal down and event times, sends it straight
     * to the row, then recycles it.
     */
    private static void touch(View row, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10f, y, 0);
        row.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragScrollsTheListAndTheOtherRowsFollowOnSprings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HwScrollView scrollView = new HwScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 5; i++) {
            column.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        }
        scrollView.addView(column);
        activity.setContentView(scrollView);
        // Runs the pending layout, so the heights read below are real.
        shadowOf(Looper.getMainLooper()).idle();
        HwSpringChainManager chain = new HwSpringChainManager(scrollView, column, new HwSpringChainParams());
        // The range is the content height (5 × 400 = 2000) minus the viewport height.
        chain.setScrollRange(column.getHeight() - scrollView.getHeight());
        View grabbed = column.getChildAt(2);

        touch(grabbed, MotionEvent.ACTION_DOWN, 300f);
        // Moving from y 300 to 200 is a 100-pixel upward drag, which is the 100 expected for
        // getScrollY.
        touch(grabbed, MotionEvent.ACTION_MOVE, 200f);
        // Advances exactly one 16 ms frame so the springs are caught mid-motion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));

        // The grabbed row scrolls the list with the finger; its neighbour lags behind on its spring.
        assertEquals(100, scrollView.getScrollY());
        assertTrue(column.getChildAt(1).getTranslationY() > 0f);

        touch(grabbed, MotionEvent.ACTION_UP, 200f);
        // Three seconds of looper time lets every spring settle after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(100, scrollView.getScrollY());
        for (int i = 0; i < 5; i++) {
            // A 1-pixel tolerance allows for spring residue.
            assertEquals(0f, column.getChildAt(i).getTranslationY(), 1f);
        }
    }
}
