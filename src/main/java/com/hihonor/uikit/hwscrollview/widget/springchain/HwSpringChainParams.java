/*
 * Holds the tuning values HwSpringChainManager reads: control and overshoot stiffness and damping,
 * the transfer objects that spread damping and stiffness along the chain, a delay, a fling
 * friction divisor kval, and fixed drag thresholds. Setters only store values and return this for
 * chaining. The manager reads the values when it builds the chain, in updateSpringChainParam, and
 * on each release. The curve and proportional setters each swap in a new transfer object, and a
 * matching K setter then tunes it.
 */
package com.hihonor.uikit.hwscrollview.widget.springchain;

import com.hihonor.dynamicanimation.IParamTransfer;
import com.hihonor.dynamicanimation.ParamsTransferImpl;
import com.hihonor.dynamicanimation.ProportionalTransferImpl;

public class HwSpringChainParams {
    /**
     * Defaults for normal following; the softer over values apply only when a release lands
     * outside the scroll range.
     */
    private static final int DEFAULT_CONTROL_STIFFNESS = 160;
    private static final int DEFAULT_OVER_STIFFNESS = 100;
    private static final int DEFAULT_CONTROL_DAMPING = 60;
    private static final int DEFAULT_OVER_DAMPING = 20;
    /**
     * Thresholds in pixels of raw touch Y; a move is ignored until a step reaches 3 or the total
     * from down reaches 20. They are constants and have no setter.
     */
    private static final int MIN_SPRING_DELTA = 3;
    private static final int MIN_SPRING_DISTANCE = 20;

    private float controlStiffness = DEFAULT_CONTROL_STIFFNESS;
    private float overControlStiffness = DEFAULT_OVER_STIFFNESS;
    private float controlDamping = DEFAULT_CONTROL_DAMPING;
    private float overControlDamping = DEFAULT_OVER_DAMPING;
    private IParamTransfer<Float> dampingTransfer = new ParamsTransferImpl();
    private IParamTransfer<Float> stiffnessTransfer = new ParamsTransferImpl();
    /**
     * Applied only by updateSpringChainParam, not when the chain is first built.
     */
    private long delay = 0L;
    /**
     * Bases passed to the transfer objects made by the curve and proportional setters; no setter
     * changes them.
     */
    private float stiffnessBase = 0.0f;
    private float dampingBase = 0.0f;
    /**
     * Divisor for fling friction; while it is 0 the manager leaves friction alone.
     */
    private float kval = 0.0f;

    public float getControlDamping() {
        return controlDamping;
    }

    public float getControlStiffness() {
        return controlStiffness;
    }

    public IParamTransfer<Float> getDampingTransfer() {
        return dampingTransfer;
    }

    public long getDelay() {
        return delay;
    }

    public float getKval() {
        return kval;
    }

    public float getOverControlDamping() {
        return overControlDamping;
    }

    public float getOverControlStiffness() {
        return overControlStiffness;
    }

    public IParamTransfer<Float> getStiffnessTransfer() {
        return stiffnessTransfer;
    }

    public HwSpringChainParams setControlDamping(float controlDamping) {
        this.controlDamping = controlDamping;
        return this;
    }

    public HwSpringChainParams setControlStiffness(float controlStiffness) {
        this.controlStiffness = controlStiffness;
        return this;
    }

    /**
     * Replaces the damping transfer, dropping any K set on the old one, so call
     * setCurveDampingTransferK afterwards.
     */
    public HwSpringChainParams setCurveDampingTransfer() {
        this.dampingTransfer = new ParamsTransferImpl(dampingBase);
        return this;
    }

    /**
     * Takes effect only while the damping transfer is a ParamsTransferImpl; otherwise the call is
     * silently ignored.
     */
    public HwSpringChainParams setCurveDampingTransferK(float val) {
        if (dampingTransfer instanceof ParamsTransferImpl) {
            ((ParamsTransferImpl)dampingTransfer).setK(val);
        }
        return this;
    }

    public HwSpringChainParams setCurveStiffnessTransfer() {
        this.stiffnessTransfer = new ParamsTransferImpl(stiffnessBase);
        return this;
    }

    /**
     * Same rule for stiffness: only a ParamsTransferImpl stiffness transfer gets the K.
     */
    public HwSpringChainParams setCurveStiffnessTransferK(float val) {
        if (stiffnessTransfer instanceof ParamsTransferImpl) {
            ((ParamsTransferImpl)stiffnessTransfer).setK(val);
        }
        return this;
    }

    public HwSpringChainParams setDampingTransfer(IParamTransfer<Float> dampingTransfer) {
        this.dampingTransfer = dampingTransfer;
        return this;
    }

    public HwSpringChainParams setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public HwSpringChainParams setKval(float kval) {
        this.kval = kval;
        return this;
    }

    public HwSpringChainParams setOverControlDamping(float overControlDamping) {
        this.overControlDamping = overControlDamping;
        return this;
    }

    public HwSpringChainParams setOverControlStiffness(float overControlStiffness) {
        this.overControlStiffness = overControlStiffness;
        return this;
    }

    /**
     * Proportional variant; setProportionalDampingTransferK only takes effect after this or after
     * setting a ProportionalTransferImpl directly.
     */
    public HwSpringChainParams setProportionalDampingTransfer() {
        this.dampingTransfer = new ProportionalTransferImpl(dampingBase);
        return this;
    }

    public HwSpringChainParams setProportionalDampingTransferK(float val) {
        if (dampingTransfer instanceof ProportionalTransferImpl) {
            ((ProportionalTransferImpl)dampingTransfer).setK(val);
        }
        return this;
    }

    public HwSpringChainParams setProportionalStiffnessTransfer() {
        this.stiffnessTransfer = new ProportionalTransferImpl(stiffnessBase);
        return this;
    }

    public HwSpringChainParams setProportionalStiffnessTransferK(float val) {
        if (stiffnessTransfer instanceof ProportionalTransferImpl) {
            ((ProportionalTransferImpl)stiffnessTransfer).setK(val);
        }
        return this;
    }

    public HwSpringChainParams setStiffnessTransfer(IParamTransfer<Float> stiffnessTransfer) {
        this.stiffnessTransfer = stiffnessTransfer;
        return this;
    }

    public int getMinSpringDelta() {
        return MIN_SPRING_DELTA;
    }

    public int getMinSpringDistance() {
        return MIN_SPRING_DISTANCE;
    }
}
