/*
 * Watches one spring during an inertia overshoot. Once its value reaches the target from the
 * expected side, it removes itself, cancels the chain and restarts it with that spring as control,
 * settling at the target with the over damping and stiffness at the spring's current velocity.
 */
package com.hihonor.uikit.hwscrollview.widget.springchain;

import com.hihonor.dynamicanimation.DynamicAnimation;
import com.hihonor.dynamicanimation.HWSpringAnimation;

class InertiaEndListener implements DynamicAnimation.OnAnimationUpdateListener {
    final HwSpringChainManager manager;
    final boolean overshootsUp;
    final float target;
    final int springIndex;


    InertiaEndListener(HwSpringChainManager manger, boolean overshootsUp, float target, int springIndex) {
        this.manager = manger;
        this.overshootsUp = overshootsUp;
        this.target = target;
        this.springIndex = springIndex;
    }

    @Override
    public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        // With overshootsUp the target counts as reached when the value is at or above it;
        // otherwise at or below it.
        if ((overshootsUp && value >= target) || (!overshootsUp && value <= target)) {
            ((HWSpringAnimation) manager.springChain.getModelList().get(springIndex)).removeUpdateListener(this);
            // Removing the listener first keeps the switch from repeating on later frames.
            manager.springChain.cancelAll();
            manager.springChain.setControlSpringIndex(springIndex)
                    .setControlDamping(manager.params.getOverControlDamping())
                    .setControlStiffness(manager.params.getOverControlStiffness());
            manager.springChain.getControlSpring().endToPosition(target, velocity);
        }
    }
}
