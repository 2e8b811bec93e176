// Stand-in for the vendor UI animation library: a damped spring (unit mass) moving its value to
// an end position.
package com.hihonor.dynamicanimation;

public class HWSpringAnimation extends DynamicAnimation {
    private static final long MAX_STEP_MS = 4L;

    private static final float REST_VELOCITY = 1.0f;

    private static final float REST_DISTANCE = 0.5f;

    private float stiffness = 200f;

    private float damping = 30f;

    private float endPosition;

    void setStiffness(float stiffness) {
        this.stiffness = stiffness;
    }

    void setDamping(float damping) {
        this.damping = damping;
    }

    /**
     * Springs from the current value, starting at the given velocity (units per second), to pos.
     */
    public void endToPosition(float pos, float startVelocity) {
        endPosition = pos;
        velocity = startVelocity;
        start();
    }

    @Override
    protected boolean step(long deltaMs) {
        long left = deltaMs;
        while (left > 0) {
            long stepMs = Math.min(MAX_STEP_MS, left);
            left -= stepMs;
            float dt = stepMs / 1000f;
            velocity += (-stiffness * (value - endPosition) - damping * velocity) * dt;
            value += velocity * dt;
        }
        if (Math.abs(velocity) < REST_VELOCITY && Math.abs(value - endPosition) < REST_DISTANCE) {
            value = endPosition;
            velocity = 0;
            return true;
        }
        return false;
    }
}
