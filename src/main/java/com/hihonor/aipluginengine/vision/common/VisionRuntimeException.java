package com.hihonor.aipluginengine.vision.common;

/**
 * 视觉插件异常
 *
 */
public class VisionRuntimeException extends RuntimeException {
    /**
     * 序列化标志，用于升级或者变更时的类识别
     */
    private static final long serialVersionUID = -4250749313452304587L;

    /**
     * 默认构造器
     */
    public VisionRuntimeException() {
    }

    /**
     * 带错误码构造器
     *
     * @param code 错误码
     */
    public VisionRuntimeException(int code) {
        // Only the code is put into the message text. It is not kept in a field, so callers cannot
        // read it back except by parsing the message.
        super("got ai rumtime exception,errorCode = " + code);
    }

    /**
     * 构造器
     *
     * @param msg msg
     */
    public VisionRuntimeException(String msg) {
        super(msg);
    }

    /**
     * 异常构造器
     *
     * @param msg   msg
     * @param cause cause
     */
    public VisionRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
