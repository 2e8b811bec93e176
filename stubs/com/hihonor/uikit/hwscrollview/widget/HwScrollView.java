// Stand-in for the vendor UI kit's scroll view (com.hihonor.uikit.hwscrollview.widget.HwScrollView):
// a ScrollView that also reports the vertical velocity of the touch going through it.
package com.hihonor.uikit.hwscrollview.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ScrollView;

public class HwScrollView extends ScrollView {
    private VelocityTracker velocityTracker;

    private float velocityY;

    public HwScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
            velocityY = 0f;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        velocityTracker.computeCurrentVelocity(1000);
        velocityY = velocityTracker.getYVelocity();
        return super.dispatchTouchEvent(event);
    }

    /**
     * Vertical velocity of the current or last touch, in pixels per second.
     */
    public float getVelocityY() {
        return velocityY;
    }
}
