// Stand-in for the vendor UI animation library: a fling slowed by friction, velocity
// v0 * e^(-4.2 * friction * t), which travels v0 / (4.2 * friction) in all.
package com.hihonor.dynamicanimation;

public class FlingModelBase {
    private static final float FRICTION_SCALE = 4.2f;

    private float initVelocity;

    private float friction;

    public FlingModelBase(float initVelocity, float friction) {
        this.initVelocity = initVelocity;
        this.friction = friction;
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    public FlingModelBase setInitVelocity(float initVelocity) {
        this.initVelocity = initVelocity;
        return this;
    }

    public float getEndPosition() {
        if (friction <= 0f) {
            return 0f;
        }
        return initVelocity / (FRICTION_SCALE * friction);
    }
}
