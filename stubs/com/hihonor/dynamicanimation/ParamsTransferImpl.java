// Stand-in for the vendor UI animation library: curve transfer, base + (value - base) / (1 + k * distance).
// With k = 0 (the default) every spring takes the control spring's value.
package com.hihonor.dynamicanimation;

public class ParamsTransferImpl implements IParamTransfer<Float> {
    private final float base;

    private float k;

    public ParamsTransferImpl() {
        this(0f);
    }

    public ParamsTransferImpl(float base) {
        this.base = base;
    }

    public void setK(float k) {
        this.k = k;
    }

    @Override
    public Float transfer(Float controlValue, int distance) {
        return base + (controlValue - base) / (1f + Math.max(0f, k) * distance);
    }
}
