package com.hihonor.aipluginengine.voiceservice.common;

/**
 * The ids of the current voice dialog and interaction, shared in this process; both stay 0, since
 * nothing in this process sets them.
 */
public final class BusinessFlowId {
    private static final BusinessFlowId INSTANCE = new BusinessFlowId();

    /**
     * The field is volatile, so a read from any thread sees the latest write without locking.
     */
    private volatile long dialogId;

    private volatile int interactionId;

    private BusinessFlowId() {
    }

    public static BusinessFlowId getInstance() {
        return INSTANCE;
    }

    public long getDialogId() {
        return dialogId;
    }

    public int getInteractionId() {
        return interactionId;
    }
}
