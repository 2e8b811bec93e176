/*
 * Bundles what a repair step needs: the result callback, session id, smart-eraser flag, input
 * bitmap, a CountDownLatch and two EraserResult arrays. It is built through Builder, which takes
 * the callback up front and the rest through chained setters; afterwards only the image can
 * change, via setImage. The arrays and the latch are stored by reference, so the builder's caller
 * and every reader of these params share the same array elements and the same latch count.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

import android.graphics.Bitmap;

import com.hihonor.mcs.intelligence.visionkit.api.engine.IVisionResultCallback;

import java.util.concurrent.CountDownLatch;

/**
 * Parameters required for image processing and repair
 *
 */
public class RepairLatchParams {
    private IVisionResultCallback<EraserResult> resultCallback;
    private String sessionId;
    private boolean isSmartEraser;
    private CountDownLatch repairCountDownLatch;
    private EraserResult[] processRepairResult;
    private EraserResult[] processSegmentResult;
    private Bitmap image;

    /**
     * A null builder leaves every field null and the smart flag false instead of throwing.
     */
    public RepairLatchParams(Builder builder) {
        if (builder != null) {
            this.resultCallback = builder.resultCallback;
            this.sessionId = builder.sessionId;
            this.isSmartEraser = builder.isSmartEraser;
            this.repairCountDownLatch = builder.repairCountDownLatch;
            this.processSegmentResult = builder.processSegmentResult;
            this.processRepairResult = builder.processRepairResult;
            this.image = builder.image;
        }
    }

    public IVisionResultCallback<EraserResult> getCallback() {
        return resultCallback;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Bitmap getClientImage() {
        return image;
    }

    /**
     * Replaces the bitmap that getClientImage returns; the Builder's copy is not affected.
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * Returns the array itself, not a copy, so writes into its elements are seen by everyone else
     * who holds it.
     */
    public EraserResult[] getRepairResult() {
        return processRepairResult;
    }

    public boolean isSmartEraser() {
        return isSmartEraser;
    }

    public CountDownLatch getRepairCountDownLatch() {
        return repairCountDownLatch;
    }

    public EraserResult[] getSegmentResult() {
        return processSegmentResult;
    }

    public static class Builder {
        private IVisionResultCallback<EraserResult> resultCallback;
        private Bitmap image;
        private String sessionId;
        private boolean isSmartEraser;
        private CountDownLatch repairCountDownLatch;
        private EraserResult[] processSegmentResult;
        private EraserResult[] processRepairResult;

        /**
         * The callback is the only value required at construction. Fields never set stay null or
         * false in the built params.
         */
        public Builder(IVisionResultCallback<EraserResult> resultCallback) {
            this.resultCallback = resultCallback;
        }

        public Builder setProcessRepairResult(EraserResult[] processRepairResult) {
            this.processRepairResult = processRepairResult;
            return this;
        }

        public Builder setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setSmartEraser(boolean smartEraser) {
            this.isSmartEraser = smartEraser;
            return this;
        }

        public Builder setRepairCountDownLatch(CountDownLatch repairCountDownLatch) {
            this.repairCountDownLatch = repairCountDownLatch;
            return this;
        }

        public Builder setProcessSegmentResult(EraserResult[] processSegmentResult) {
            this.processSegmentResult = processSegmentResult;
            return this;
        }

        /**
         * Each call creates new params from the builder's current values, so one builder can
         * produce several instances that share its arrays and latch.
         */
        public RepairLatchParams build() {
            return new RepairLatchParams(this);
        }
    }
}
