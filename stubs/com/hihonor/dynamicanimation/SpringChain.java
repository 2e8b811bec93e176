// Stand-in for the vendor UI animation library: a chain of springs, one per object. The control
// spring is moved by the caller; each other spring follows its neighbour on the control side,
// with parameters derived by the transfers from the control spring's and, when delayed, after
// delay ms per update.
package com.hihonor.dynamicanimation;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SpringChain {
    private final List<DynamicAnimation> springs;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ChainAdapter chainAdapter = new ChainAdapter();

    private int controlIndex;

    private float controlStiffness = 200f;

    private float controlDamping = 30f;

    private IParamTransfer<Float> stiffnessTransfer = new ParamsTransferImpl();

    private IParamTransfer<Float> dampingTransfer = new ParamsTransferImpl();

    private boolean delayed;

    private long delay;

    private SpringChain(int count) {
        springs = new ArrayList<>(Math.max(0, count));
    }

    /**
     * Tells the chain whether a finger holds the control spring: while it does, moving the control
     * spring with setPropertyValue pulls the chain along; otherwise only its animation frames do.
     */
    public static class ChainAdapter {
        private boolean touchDown;

        public void setTouchDown(boolean touchDown) {
            this.touchDown = touchDown;
        }
    }

    public static SpringChain create(int count) {
        return new SpringChain(count);
    }

    public SpringChain setDelayed(boolean delayed) {
        this.delayed = delayed;
        return this;
    }

    public SpringChain setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public SpringChain setControlStiffness(float stiffness) {
        controlStiffness = stiffness;
        if (!springs.isEmpty()) {
            getControlSpring().setStiffness(stiffness);
        }
        return this;
    }

    public SpringChain setControlDamping(float damping) {
        controlDamping = damping;
        if (!springs.isEmpty()) {
            getControlSpring().setDamping(damping);
        }
        return this;
    }

    public SpringChain setStiffnessTransfer(IParamTransfer<Float> transfer) {
        stiffnessTransfer = transfer;
        return this;
    }

    public SpringChain setDampingTransfer(IParamTransfer<Float> transfer) {
        dampingTransfer = transfer;
        return this;
    }

    /**
     * Adds one spring at the end of the chain; the listener hears its updates.
     */
    public void addObject(ChainListener listener) {
        final int index = springs.size();
        HWSpringAnimation spring = new HWSpringAnimation();
        spring.setStiffness(controlStiffness);
        spring.setDamping(controlDamping);
        spring.addUpdateListener((animation, value, velocity) -> onSpringUpdate(index, animation, value));
        spring.addUpdateListener(listener);
        springs.add(spring);
    }

    public SpringChain setControlSpringIndex(int index) {
        controlIndex = Math.max(0, Math.min(index, springs.size() - 1));
        setControlStiffness(controlStiffness);
        setControlDamping(controlDamping);
        return this;
    }

    public HWSpringAnimation getControlSpring() {
        return (HWSpringAnimation) springs.get(controlIndex);
    }

    public ChainAdapter getChainAdapter() {
        return chainAdapter;
    }

    public List<DynamicAnimation> getModelList() {
        return springs;
    }

    public void cancelAll() {
        handler.removeCallbacksAndMessages(null);
        for (DynamicAnimation spring : springs) {
            spring.cancel();
        }
    }

    private void onSpringUpdate(int index, DynamicAnimation animation, float value) {
        if (index == controlIndex) {
            if (!chainAdapter.touchDown && !animation.isInFrame()) {
                return;
            }
            follow(index - 1, value);
            follow(index + 1, value);
        } else {
            follow(index > controlIndex ? index + 1 : index - 1, value);
        }
    }

    private void follow(int index, float target) {
        if (index < 0 || index >= springs.size()) {
            return;
        }
        int distance = Math.abs(index - controlIndex);
        HWSpringAnimation spring = (HWSpringAnimation) springs.get(index);
        spring.setStiffness(transfer(stiffnessTransfer, controlStiffness, distance));
        spring.setDamping(transfer(dampingTransfer, controlDamping, distance));
        if (delayed && delay > 0) {
            handler.postDelayed(() -> spring.endToPosition(target, spring.velocity), delay);
        } else {
            spring.endToPosition(target, spring.velocity);
        }
    }

    private static float transfer(IParamTransfer<Float> transfer, float controlValue, int distance) {
        return transfer == null ? controlValue : transfer.transfer(controlValue, distance);
    }
}
