/*
 * Drives a chain of springs, one per child row of a LinearLayout inside an HwScrollView, so the
 * rows move in a trailing wave while one row is dragged. Each child gets a touch listener that
 * leads to handleRowTouch, and a SpringChildListener on the chain. On down, the touched row's
 * spring becomes the control spring. Moves feed the finger offset into that spring. On up,
 * FlingInterpolator projects an end point and endToPos takes it. SpringChildListener writes spring
 * values back as scrolling or row translation, sharing translationOffset, activeView and
 * scrollRange with this class; scrollRange starts at 0, so until setScrollRange is called every
 * release is clamped to 0.
 */
package com.hihonor.uikit.hwscrollview.widget.springchain;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.dynamicanimation.FlingModelBase;
import com.hihonor.dynamicanimation.HWSpringAnimation;
import com.hihonor.dynamicanimation.SpringChain;
import com.hihonor.dynamicanimation.interpolator.FlingInterpolator;
import com.hihonor.dynamicanimation.util.DynamicCurveRate;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;

public class HwSpringChainManager {
    private static final String LOG_TAG = "HwSpringChainManager";

    private static final int FLING_SCALE = 1000;
    private static final float FLING_FRICTION = 0.5f;
    private static final int CURVE_SCALE = 1000;
    private static final int MAX_OVER_VELOCITY = 5000;
    private static final int INVALID_POINTER_ID = -1;
    HwSpringChainParams params;
    private FlingInterpolator flingInterpolator;
    private DynamicCurveRate curveRate;
    private int childCount = 0;
    /**
     * Finger travel since the last down, with edge resistance applied; touchAnchor plus this value
     * is the control spring's value.
     */
    private float dragOffset;
    private float lastRawY; // 上一次touch时候的Y值
    /**
     * Chain position of the touched row at down: its translationY plus translationOffset.
     */
    private float touchAnchor;
    private float touchDownY;
    private int activePointerId; // 触摸手指的pointer ID
    LinearLayout scrollLayout;
    SpringChain springChain;
    HwScrollView scrollView;
    View activeView; // 当前移动的View
    int scrollRange;
    /**
     * Part of the chain position already absorbed as scroll by SpringChildListener; a row's chain
     * position is its translationY plus this value.
     */
    float translationOffset = 0.0f;


    /**
     * If any argument is null, logs and returns without building a chain, leaving every field
     * unset.
     */
    public HwSpringChainManager(HwScrollView hwScrollView, LinearLayout linearLayout,
                                HwSpringChainParams hwSpringChainParams) {
        if (hwScrollView == null || linearLayout == null || hwSpringChainParams == null) {
            Log.e(LOG_TAG, "HwSpringChainManager, param error");
            return;
        }

        this.scrollLayout = linearLayout;
        this.scrollView = hwScrollView;
        this.params = hwSpringChainParams;
        createChildrenSpringChains();
    }

    /**
     * 创建弹簧链
     */
    @SuppressLint("ClickableViewAccessibility")
    public void createChildrenSpringChains() {
        // Builds springs only for the children present at call time; children added later get
        // neither a spring nor a touch listener.
        if (scrollLayout == null || scrollView == null) {
            Log.e(LOG_TAG, "createChildrenSpringChains, mScrollLayout or mHwScrollView is null");
            return;
        }

        // Stops the layout from splitting touches across children, so only the row touched first
        // receives the gesture's events.
        scrollLayout.setMotionEventSplittingEnabled(false);
        childCount = scrollLayout.getChildCount();
        flingInterpolator = new FlingInterpolator(FLING_SCALE, FLING_FRICTION);
        // The spring count equals the child count, so spring i belongs to child i; onTouchDown
        // relies on this when it picks the control spring by indexOfChild.
        springChain = SpringChain.create(childCount).setDelayed(true);
        springChain.setControlStiffness(params.getControlStiffness())
                .setControlDamping(params.getControlDamping());
        springChain.setDampingTransfer(params.getDampingTransfer())
                .setStiffnessTransfer(params.getStiffnessTransfer());
        curveRate = new DynamicCurveRate(CURVE_SCALE);

        for (int i = 0; i < childCount; i++) {
            View child = scrollLayout.getChildAt(i);
            if (child == null || springChain == null) {
                continue;
            }

            // Each child routes its touches to onChildTouch; the lambda returns what
            // handleRowTouch returns, which is always false.
            child.setOnTouchListener((view, event) -> onChildTouch(view, event));
            springChain.addObject(new SpringChildListener(this, child));
        }
    }

    /**
     * set scroll range
     *
     * @param scrollRange the maximum scroll offset of the scroll view
     */
    public void setScrollRange(int scrollRange) {
        // Maximum scroll offset; endToPos clamps a release to the chain range -scrollRange to 0,
        // and SpringChildListener uses it to detect the bottom edge.
        this.scrollRange = scrollRange;
    }

    /**
     * update the spring chain params
     */
    public void updateSpringChainParam() {
        // Unlike createChildrenSpringChains, this also pushes the delay to the chain.
        if (springChain != null) {
            springChain.setControlStiffness(params.getControlStiffness()).setControlDamping(params.getControlDamping())
                    .setDampingTransfer(params.getDampingTransfer()).setStiffnessTransfer(params.getStiffnessTransfer())
                    .setDelay(params.getDelay());
        }

        // Fling friction becomes controlDamping / kval only when kval is positive, e.g. damping 60
        // and kval 120 give 0.5; with the default kval of 0 the friction stays FLING_FRICTION.
        float kval = params.getKval();
        if (flingInterpolator != null && kval > 0) {
            ((FlingModelBase) flingInterpolator.getModel()).setFriction(params.getControlDamping() / kval);
        }

        return;
    }

    private boolean onChildTouch(View v, MotionEvent event) {
        if (v == null || event == null) {
            return false;
        }

        return handleRowTouch(v, event);
    }

    /**
     * Starts a drag: resets the per-gesture state, cancels running springs and gives the control
     * role to the touched row, pinning its spring at the row's current chain position so the chain
     * does not jump.
     */
    private void onTouchDown(View view, MotionEvent event) {
        activePointerId = event.getPointerId(0);
        touchAnchor = view.getTranslationY() + translationOffset;
        activeView = view;
        touchDownY = event.getRawY();
        lastRawY = touchDownY;
        dragOffset = 0;

        int downViewNum = scrollLayout.indexOfChild(activeView);
        springChain.cancelAll();
        springChain.setControlSpringIndex(downViewNum)
                .getControlSpring().setPropertyValue(touchAnchor);
        // Marks the chain adapter as touched; handleTouchUp clears it before releasing.
        springChain.getChainAdapter().setTouchDown(true);
    }

    private void onTouchMove(View v, MotionEvent event) {
        // Ignores moves once the tracked pointer is no longer in the event.
        if (event.findPointerIndex(activePointerId) == -1) {
            return;
        }

        float rawY = event.getRawY();
        float deltaY = rawY - lastRawY;
        lastRawY = rawY;

        float totalDeltaY = rawY - touchDownY;

        // A move is dropped unless the finger is at least 20 px from down or the step is at least
        // 3 px; lastRawY has already advanced, so a dropped step's delta is lost, not carried
        // over.
        if (Math.abs(totalDeltaY) < params.getMinSpringDistance() && Math.abs(deltaY) < params.getMinSpringDelta()) {
            return;
        }
        float newDragOffset = dragOffset + deltaY;

        int scrollRangeCur = this.scrollRange;
        // At the top edge dragging down, or at the bottom edge dragging up, the step is scaled by
        // a rate DynamicCurveRate derives from the total distance from down, which gives drag
        // resistance.
        if ((scrollView.getScrollY() == 0 && newDragOffset > 0)
                || (scrollView.getScrollY() == scrollRangeCur && newDragOffset < 0)) {
            float curveRate = this.curveRate.getRate(Math.abs(rawY - touchDownY));
            newDragOffset = dragOffset + deltaY * curveRate;
        }

        dragOffset = newDragOffset;
        // The control spring follows the finger; the other springs trail it, and
        // SpringChildListener applies their values to the views.
        springChain.getControlSpring().setPropertyValue(newDragOffset + touchAnchor);
    }

    /**
     * Called when the active row's spring value turns into scroll: zeroes that row's translation
     * and moves every other row by translationOffset - distance, e.g. offset -100 and distance
     * -130 shift each sibling by +30.
     */
    void moveSiblings(View view, int viewNum, float distance) {
        if (view == null) {
            return;
        }

        view.setTranslationY(0);
        for (int num = 0; num < scrollLayout.getChildCount(); ++num) {
            if (num == viewNum) {
                continue;
            }
            View sibling = scrollLayout.getChildAt(num);
            if (sibling == null) {
                continue;
            }
            float siblingNewTrans = sibling.getTranslationY() + translationOffset - distance;
            sibling.setTranslationY(siblingNewTrans);
        }
    }

    /**
     * Dispatches on the masked action; a secondary pointer down or up counts only if its pointer
     * id is 0, and is then handled as a down or an up.
     */
    private boolean handleRowTouch(View v, MotionEvent event) {
        if (v == null || event == null) {
            return false;
        }

        int action = event.getAction();

        int[] location = new int[]{0, 0};
        v.getLocationOnScreen(location);
        int pointerIndex = event.getActionIndex();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(v, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerId(pointerIndex) != 0) {
                    break;
                }
                onTouchDown(v, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(pointerIndex) != 0) {
                    break;
                }
                handleTouchUp(event);
                break;
            default:
                Log.d(LOG_TAG, "handleRowTouch default");
                break;
        }
        // Always returns false, so the child's own touch handling still gets each event.
        return false;
    }

    private void handleTouchUp(MotionEvent event) {
        // Releases only if the tracked pointer is in the event; the target is the current chain
        // position plus the fling distance projected from the scroll view's velocity, or plus 0
        // when that velocity truncates to 0.
        if (event.findPointerIndex(activePointerId) != -1) {
            float endPos;
            float velocityY = scrollView.getVelocityY();
            int velocity = (int) velocityY;
            if (velocity == 0) {
                endPos = 0;
                Log.e(LOG_TAG, "handleRowTouch ACTION_UP velocity is zero.");
            } else {
                endPos = ((FlingModelBase) flingInterpolator.getModel()).setInitVelocity(velocityY).getEndPosition();
            }

            float dest = touchAnchor + dragOffset + endPos;
            springChain.getChainAdapter().setTouchDown(false);
            endToPos(dest, velocity);
        }

        // Reset on every up or cancel, including ones that are ignored.
        lastRawY = 0;
    }

    private void endToPos(float dest, int velocity) {
        Log.d(LOG_TAG, "endToPos" + ", dest " + dest + " velocity " + velocity + " mScrollRange " + scrollRange);

        float destPos = dest;
        // A dest inside -scrollRange to 0 is kept; otherwise it is clamped, e.g. scrollRange 500
        // turns dest 120 into destPos 0 and dest -650 into -500.
        if (!(dest > 0) && !(dest < -scrollRange)) {
            Log.d(LOG_TAG, "endToPos, destPos is not changed");
        } else {
            destPos = dest > 0 ? 0 : -scrollRange;
        }

        springChain.cancelAll();
        // In range: one spring with the normal parameters runs to dest at the release velocity.
        if (destPos == dest) {
            springChain.setControlDamping(params.getControlDamping())
                    .setControlStiffness(params.getControlStiffness())
                    .getControlSpring().endToPosition(destPos, velocity);
            return;
        }

        // isUpDirection holds when dest was above 0; the edge row watched is then the first
        // spring, otherwise the last one.
        boolean isUpDirection = destPos < dest;
        int observerNum = isUpDirection ? 0 : springChain.getModelList().size() - 1;
        // If that row is already past destPos, follow-over brakes the chain towards destPos at
        // once; otherwise inertia-over first lets the chain travel towards dest.
        if ((isUpDirection && scrollLayout.getChildAt(observerNum).getTranslationY() + translationOffset > destPos) ||
                (!isUpDirection && scrollLayout.getChildAt(observerNum).getTranslationY() + translationOffset < destPos)) {
            endFollowOver(observerNum, destPos, velocity);
        } else {
            endInertiaOver(observerNum, destPos, dest, velocity, isUpDirection);
        }
    }

    // followover场景关键实现
    private void endFollowOver(int observerNum, float destPos, int velocity) {
        // Makes the edge row the control spring with the over damping and stiffness and sends it
        // to destPos, with velocity clamped to ±5000.
        Log.d(LOG_TAG, "endToPos, use follow handle over, observerNum " + observerNum);

        int applyVelocity = velocity;
        if (applyVelocity > MAX_OVER_VELOCITY) {
            applyVelocity = MAX_OVER_VELOCITY;
        } else if (applyVelocity < -MAX_OVER_VELOCITY) {
            applyVelocity = -MAX_OVER_VELOCITY;
        }

        springChain.setControlSpringIndex(observerNum)
                .setControlDamping(params.getOverControlDamping())
                .setControlStiffness(params.getOverControlStiffness());
        springChain.getControlSpring().endToPosition(destPos, applyVelocity);
    }

    // inertiaover场景关键实现
    private void endInertiaOver(int observerNum, float destPos, float dest, int velocity,
                                boolean isUpDirection) {
        // The current control spring runs on towards the unclamped dest with the normal
        // parameters; an InertiaEndListener on the edge row's spring switches to the over
        // parameters once that spring crosses destPos.
        Log.d(LOG_TAG, "endToPos, use inertia over, observerNum " + observerNum);

        ((HWSpringAnimation) springChain.getModelList().get(observerNum))
                .addUpdateListener(new InertiaEndListener(this, isUpDirection, destPos, observerNum));
        springChain.setControlDamping(params.getControlDamping());
        springChain.setControlStiffness(params.getControlStiffness());
        springChain.getControlSpring().endToPosition(dest, velocity);
    }
}
