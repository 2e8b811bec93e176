// Stand-in for the vendor UI animation library (com.hihonor.dynamicanimation): a value animated
// frame by frame on the main looper, with update listeners.
package com.hihonor.dynamicanimation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicAnimation {
    private static final long FRAME_MS = 16L;

    private final List<OnAnimationUpdateListener> updateListeners = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable frame = this::doFrame;

    protected float value;

    protected float velocity;

    private boolean running;

    private boolean inFrame;

    private long lastFrameTime;

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }

    public void addUpdateListener(OnAnimationUpdateListener listener) {
        if (listener != null && !updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeUpdateListener(OnAnimationUpdateListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * Moves the value at once and tells the listeners.
     */
    public void setPropertyValue(float newValue) {
        value = newValue;
        notifyUpdate();
    }

    /**
     * True while the listeners hear a frame of the running animation, false for setPropertyValue.
     */
    boolean isInFrame() {
        return inFrame;
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(frame);
    }

    protected void start() {
        if (running) {
            return;
        }
        running = true;
        lastFrameTime = SystemClock.uptimeMillis();
        handler.postDelayed(frame, FRAME_MS);
    }

    /**
     * Advances the value by deltaMs; returns true once the animation has come to rest.
     */
    protected abstract boolean step(long deltaMs);

    private void doFrame() {
        if (!running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        boolean ended = step(Math.max(1L, now - lastFrameTime));
        lastFrameTime = now;
        if (ended) {
            running = false;
        }
        inFrame = true;
        notifyUpdate();
        inFrame = false;
        if (running) {
            // A listener may have restarted the animation, which already posted a frame.
            handler.removeCallbacks(frame);
            handler.postDelayed(frame, FRAME_MS);
        }
    }

    private void notifyUpdate() {
        // A copy, since listeners may remove themselves or restart the animation.
        for (OnAnimationUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onAnimationUpdate(this, value, velocity);
        }
    }
}
