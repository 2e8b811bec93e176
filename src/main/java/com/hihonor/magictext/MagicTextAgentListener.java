/*
 * Declares the per-session touch, teardown, reporting, interruption and accessibility operations
 * that MagicTextAgent implements by forwarding them to the loaded engine.
 */
package com.hihonor.magictext;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;

public interface MagicTextAgentListener {

    void handleOnTouchEvent(String sessionId, MotionEvent event);

    boolean inTextArea(String sessionId, MotionEvent event);

    void destroySession(String sessionId);

    void report(int eventId, LinkedHashMap<String, Object> contentMap);

    boolean isNeedInterruption(String sessionId, MotionEvent event);

    void setImportantForAccessibility(@NonNull String sessionId, int flag);
}
