// Stand-in for the vendor UI animation library: proportional transfer, base + (value - base) * (1 - k)^distance.
package com.hihonor.dynamicanimation;

public class ProportionalTransferImpl implements IParamTransfer<Float> {
    private final float base;

    private float k;

    public ProportionalTransferImpl(float base) {
        this.base = base;
    }

    public void setK(float k) {
        this.k = k;
    }

    @Override
    public Float transfer(Float controlValue, int distance) {
        float factor = Math.max(0f, Math.min(1f, 1f - k));
        return base + (controlValue - base) * (float) Math.pow(factor, distance);
    }
}
