// Stand-in for the vendor UI animation library: holds the fling model (start velocity, friction).
package com.hihonor.dynamicanimation.interpolator;

import com.hihonor.dynamicanimation.FlingModelBase;

public class FlingInterpolator {
    private final FlingModelBase model;

    public FlingInterpolator(float initVelocity, float friction) {
        model = new FlingModelBase(initVelocity, friction);
    }

    public FlingModelBase getModel() {
        return model;
    }
}
