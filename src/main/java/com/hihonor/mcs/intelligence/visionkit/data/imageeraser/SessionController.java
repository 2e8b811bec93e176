/*
 * Keeps a map from session id to SessionContext, and a session counts as active only while its id
 * is in the map. isSessionCanceled therefore reports true for ids that were cancelled, removed
 * after finishing, or never added. Every public method is synchronized on the controller, so
 * SessionContext.cancel runs while that lock is held.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 当结束会话或会话异常中断时，能准备联动控制会话、智能取图、端云接口。
 *
 */
public class SessionController {
    /**
     * TAG
     */
    private static final String TAG = "SessionController";

    /**
     * A plain HashMap; its thread safety comes only from the synchronized methods.
     */
    private final Map<String, SessionContext> sessionCtxMap = new HashMap<>();

    public SessionController() {
    }

    /**
     * 取消会话
     *
     * @param sessionId session id
     * @return 取消结果码
     */
    public synchronized int cancelSession(String sessionId) {
        // A null, empty or unknown id returns CLIENT_PARAMS_INVALID (3001), and so does a second
        // cancel of an id already cancelled.
        if (sessionId == null || TextUtils.isEmpty(sessionId) || !sessionCtxMap
                .containsKey(sessionId)) {
            VisionLog.error(TAG, "session id is invalid or not contains is ctx map.");
            return EraserResultCode.CLIENT_PARAMS_INVALID;
        }

        VisionLog.info(TAG,
                sessionId + "need cancel, session ctx map before cancel " + sessionCtxMap.keySet()
                        .toString());
        SessionContext sessionCtx = sessionCtxMap.get(sessionId);
        if (sessionCtx != null) {
            // The context is cancelled before its id is removed. Removing the id makes later
            // isSessionCanceled calls return true.
            sessionCtx.cancel();
            // remove session

            sessionCtxMap.remove(sessionId);
        }

        VisionLog.debug(TAG,
                "session ctx map after cancel " + sessionCtxMap.keySet().toString());
        return EraserResultCode.RESULT_SUCCESS;
    }

    /**
     * is session canceled
     *
     * @param sessionId session id
     * @return canceled flag
     */
    public synchronized boolean isSessionCanceled(String sessionId) {
        VisionLog.debug(TAG,
                "is " + sessionId + " canceled, session ctx map " + sessionCtxMap.keySet()
                        .toString());
        return !sessionCtxMap.containsKey(sessionId);
    }

    /**
     * 关联会话和SessionContext；sessionContext用于除抠图外取会话的状态。
     *
     * @param sessionId      会话Id
     * @param sessionContext 会话上下文
     * @return 是否关联成功
     */
    public synchronized boolean addSession(String sessionId, SessionContext sessionContext) {
        if (sessionId == null || sessionId.isEmpty() || sessionContext == null) {
            VisionLog.error(TAG, "session id or session ctx is invalid");
            return false;
        }
        // A duplicate is rejected and the existing context is kept, so an id must be removed or
        // cancelled before it can be added again.
        if (sessionCtxMap.containsKey(sessionId)) {
            VisionLog.error(TAG, "duplicate session id.");
            return false;
        }
        sessionCtxMap.put(sessionId, sessionContext);
        VisionLog.debug(TAG, "add " + sessionId + ", after add " + sessionCtxMap.keySet()
                .toString());
        return true;
    }

    /**
     * remove session
     *
     * @param sessionId session id
     */
    public synchronized void removeSession(String sessionId) {
        // Removes the entry without calling cancel on its context; a null or unknown id changes
        // nothing.
        if (sessionId != null) {
            sessionCtxMap.remove(sessionId);
        }

        VisionLog.debug(TAG, "remove " + sessionId + ", after remove " + sessionCtxMap.keySet()
                .toString());
    }

    /**
     * cancel all session
     */
    public synchronized void cancelAllSession() {
        VisionLog.info(TAG, "cancel all session");
        sessionCtxMap.forEach((sessionId, sessionCtx) -> {
            if (sessionCtx != null) {
                sessionCtx.cancel();
            }
        });
        // Cleared after the loop rather than removed inside it, because removing entries from a
        // HashMap during forEach throws ConcurrentModificationException.
        sessionCtxMap.clear();
    }
}
