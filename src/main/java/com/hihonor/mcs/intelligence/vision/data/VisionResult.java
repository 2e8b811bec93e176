package com.hihonor.mcs.intelligence.vision.data;

/**
 * Result of a vision call: the engine's result code (0 is success) and the result itself.
 *
 * @param <T> type of the result
 */
public class VisionResult<T> {
    private int resultCode;

    private T result;

    public VisionResult() {
    }

    public VisionResult(int resultCode, T result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
