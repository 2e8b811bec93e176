/*
 * Wraps an engine object that is loaded by reflection from another installed package, and forwards
 * each feature call to it through MagicTextLoader. The constructor loads the engine once. After
 * that, nearly every public method first calls enableMagicText, which needs a loaded engine and,
 * if the caller supplied one, an enable function that returns true. When that gate fails, the call
 * does nothing and returns a neutral value: an empty session id, an empty Optional, or false. The
 * data read and write callbacks are held here and reach the engine only when detectWithUI runs, so
 * set them before that call.
 */
package com.hihonor.magictext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.magictext.data.MagicTextContent;
import com.hihonor.magictext.utils.CommonValidator;
import com.hihonor.magictext.utils.MagicTextLog;

import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class MagicTextAgent implements MagicTextAgentListener {

    private static final String TAG = "MagicTextAgent";

    /**
     * Version string passed to the engine's init together with the context.
     */
    private static final String BASE_AAR_VERSION = "1.0";

    /**
     * Engine instance built by the loader. It stays null when the context is null or loading
     * fails, and then every gated call becomes a no-op.
     */
    private Object magicTextEngine = null;

    /**
     * Optional caller gate. enableMagicText applies it to an empty string and unboxes the result,
     * so the function must return a non-null Boolean.
     */
    private Function mEnableFunction;

    /**
     * Read callback kept until detectWithUI passes it to the engine; null if it was never set.
     */
    private Function mDataReadFunction;

    /**
     * Write callback kept until detectWithUI passes it to the engine; null if it was never set.
     */
    private Consumer mDataWriteFunction;

    public MagicTextAgent(@NonNull Context context) {
        MagicTextLog.i(TAG, "MagicTextAgent::constructor" + hashCode());
        // A null context skips loading, so the engine stays null for the whole life of this agent.
        if (CommonValidator.isParameterNull(TAG, "Constructor", "context", context)) {
            return;
        }
        magicTextEngine = MagicTextLoader.loadMagicTextEngine(context);
    }

    public void init(@NonNull Context context) {
        MagicTextLog.i(TAG, "MagicTextAgent::init");
        if (!enableMagicText()) {
            return;
        }
        // Hands the context and BASE_AAR_VERSION to the engine's init(Context, String). Any
        // failure is logged by the loader and is not thrown here.
        MagicTextLoader.invokeEngineInit(magicTextEngine, context, BASE_AAR_VERSION);
    }

    public void release() {
        MagicTextLog.i(TAG, "MagicTextAgent::release");
        if (!enableMagicText()) {
            return;
        }
        MagicTextLoader.invokeEngineRelease(magicTextEngine);
    }

    @NonNull
    public String createSession(@NonNull ViewGroup targetLayout) {
        MagicTextLog.i(TAG, "MagicTextAgent::createSession");
        if (!enableMagicText()) {
            // An empty id means no session was created. The loader also returns an empty id when
            // the engine call fails.
            return "";
        }
        return MagicTextLoader.invokeEngineCreateSession(magicTextEngine, targetLayout);
    }

    @NonNull
    public String createSession(@NonNull ViewGroup targetLayout, boolean noIconMode, boolean directShowMask) {
        MagicTextLog.i(TAG, "MagicTextAgent::createSession");
        if (!enableMagicText()) {
            return "";
        }
        // The two flags go unchanged to the engine's createSession overload that takes a ViewGroup
        // and two booleans.
        return MagicTextLoader.invokeEngineCreateSession(magicTextEngine, targetLayout, noIconMode, directShowMask);
    }

    @NonNull
    public Optional<MagicTextContent> detect(@NonNull Bitmap bitmap, Context context, int photoRotation) {
        MagicTextLog.i(TAG, "MagicTextAgent::detect");

        if (!enableMagicText()) {
            return Optional.empty();
        }
        return MagicTextLoader.invokeEngineDetect(magicTextEngine, bitmap, context, photoRotation);
    }

    public void detectWithUI(
            @NonNull Context context,
            @NonNull String sessionId,
            @NonNull Bitmap currBitmap,
            @NonNull String photoHash,
            int photoRotation,
            boolean isEnforceOcr) {
        MagicTextLog.i(TAG, "MagicTextAgent::detectWithUI::" + sessionId);

        if (!enableMagicText()) {
            return;
        }

        // The callbacks passed are whatever setDataReadFunction and setDataWriteFunction stored
        // before this call, or null.
        MagicTextLoader.invokeEngineDetectWithUI(magicTextEngine, sessionId, currBitmap, photoHash, photoRotation,
                mDataReadFunction, mDataWriteFunction, isEnforceOcr);
    }

    public boolean checkMediaSpec(String mimeType, int bitmapW, int bitmapH, boolean isBackground) {
        if (!enableMagicText()) {
            return false;
        }
        return MagicTextLoader.invokeEngineCheckMediaSpec(magicTextEngine, mimeType, bitmapW, bitmapH, isBackground);
    }

    public boolean isSupportedMediaType(String mimeType, boolean isBackground) {
        if (!enableMagicText()) {
            return false;
        }
        return MagicTextLoader.invokeEngineIsSupportedMediaType(magicTextEngine, mimeType, isBackground);
    }

    public boolean isSupportedMediaSize(int bitmapW, int bitmapH, boolean isBackground) {
        if (!enableMagicText()) {
            return false;
        }
        return MagicTextLoader.invokeEngineIsSupportedMediaSize(magicTextEngine, bitmapW, bitmapH, isBackground);
    }

    public void setMaskOverlayStatus(@NonNull String sessionId, int flag) {
        // Only checks that an engine exists, so unlike the other forwarders this call still
        // reaches the engine when the enable function returns false.
        if (magicTextEngine == null) {
            return;
        }
        MagicTextLoader.invokeEngineSetMaskOverlayStatus(magicTextEngine, sessionId, flag);
    }

    public void updateMaskViewRect(
            @NonNull String sessionId, @NonNull Rect targetRect, @NonNull Rect bitmapRenderRect, float radio) {
        if (!enableMagicText()) {
            return;
        }
        MagicTextLoader.invokeEngineUpdateMaskViewRect(magicTextEngine, sessionId, targetRect, bitmapRenderRect);
    }

    public void handleOnTouchEvent(@NonNull String sessionId, @NonNull MotionEvent event) {
        if (!enableMagicText()) {
            return;
        }
        MagicTextLoader.invokeEngineHandleOnTouchEvent(magicTextEngine, sessionId, event);
    }

    public boolean inTextArea(@NonNull String sessionId, @NonNull MotionEvent event) {
        if (!enableMagicText()) {
            return false;
        }
        return MagicTextLoader.invokeEngineInTextArea(magicTextEngine, sessionId, event);
    }

    public void destroySession(@NonNull String magicTextSessionId) {
        MagicTextLog.i(TAG, "MagicTextAgent::destroySession");
        if (!enableMagicText()) {
            return;
        }
        MagicTextLoader.invokeEngineDestroySession(magicTextEngine, magicTextSessionId);
    }

    public void clearMask(@NonNull String magicTextSessionId) {
        if (!enableMagicText()) {
            return;
        }
        MagicTextLoader.invokeEngineClearMask(magicTextEngine, magicTextSessionId);
    }

    public void report(int eventId, @NonNull LinkedHashMap<String, Object> contentMap) {
        if (!enableMagicText()) {
            return;
        }
        MagicTextLoader.invokeEngineReport(magicTextEngine, eventId, contentMap);
    }

    public void setEnableFunction(Function function) {
        // The function is stored before the gate runs, so the gate already uses the new function.
        // If it returns false, the engine never receives it; if it returns true, the function is
        // forwarded through setBussinessEnableFunction.
        mEnableFunction = function;
        if (!enableMagicText()) {
            return;
        }
        MagicTextLoader.invokeEnableFunction(magicTextEngine, function);
    }

    public void putExtraInfo(@NonNull String sessionId, @NonNull String key, @NonNull Object message) {
        if (!enableMagicText()) {
            return;
        }
        MagicTextLoader.invokePutExtraInfo(magicTextEngine, sessionId, key, message);
    }

    /**
     * Example: an engine with no enable function gives true. An engine with a function returning
     * false gives false. No engine gives false without calling the function at all.
     */
    public boolean enableMagicText() {
        if (magicTextEngine == null) {
            MagicTextLog.w(TAG, "enableMagicText false magicTextEngine == null");
            return false;
        }
        return mEnableFunction == null || (boolean) mEnableFunction.apply("");
    }

    public void setActionBarShowStatus(@NonNull String magicTextSessionId, boolean isShow) {
        // Stores the flag as engine extra info under the key isShowBar, boxed to a Boolean. It
        // goes through putExtraInfo and so passes the same gate.
        putExtraInfo(magicTextSessionId, "isShowBar", isShow);
    }

    public void setDataWriteFunction(Consumer dataWriteFunction) {
        // Not forwarded right away; only the next detectWithUI call delivers it to the engine.
        mDataWriteFunction = dataWriteFunction;
    }

    public void setDataReadFunction(Function dataReadFunction) {
        // Not forwarded right away; only the next detectWithUI call delivers it to the engine.
        mDataReadFunction = dataReadFunction;
    }

    public boolean isNeedInterruption(@NonNull String sessionId, @NonNull MotionEvent event) {
        // Returns false when disabled. The loader also turns a failed or non-Boolean engine result
        // into false.
        if (!enableMagicText()) {
            return false;
        }
        return MagicTextLoader.invokeIsNeedInterruption(magicTextEngine, sessionId, event);
    }

    public void setImportantForAccessibility(@NonNull String sessionId, int flag) {
        if (!enableMagicText()) {
            return;
        }
        MagicTextLoader.invokeEngineSetImportantForAccessibility(magicTextEngine, sessionId, flag);
    }

    public void setOcrResultFunction(@Nullable Consumer<String> ocrResultFunction) {
        if (!enableMagicText()) {
            return;
        }
        MagicTextLoader.invokeEngineSetOcrResultFunction(magicTextEngine, ocrResultFunction);
    }

    public void setMaskViewBackground(Bitmap bitmap) {
        if (!enableMagicText()) {
            return;
        }
        MagicTextLoader.invokeEngineSetMaskViewBackground(magicTextEngine, bitmap);
    }
}
