// Stand-in for the vendor UI animation library: rubber-band rate for a drag past an edge,
// (1 - d / maxDistance)^2, falling from 1 to 0 as the drag distance d grows to maxDistance.
package com.hihonor.dynamicanimation.util;

public class DynamicCurveRate {
    private final float maxDistance;

    public DynamicCurveRate(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getRate(float distance) {
        if (maxDistance <= 0f) {
            return 0f;
        }
        float left = 1f - Math.min(1f, Math.abs(distance) / maxDistance);
        return left * left;
    }
}
