/*
 * Runs a text translation session hosted in a bound engine service. init stores the app listener
 * and parameters and asks AiEngineService to bind. When the connection callback fires, it obtains
 * the remote text translation object, wraps the app listener in an adapter and calls the remote
 * init, and the adapter's onInited marks the session as inited. detect reaches the remote object
 * only once that flag is set, and otherwise reports an error code to its own listener. destroy
 * releases the remote object and unbinds, and the null engine service left behind marks the
 * instance dead, so later calls are refused with 1007.
 */
package com.hihonor.voicekit.voice.service.translation;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.voice.interfaces.translation.AiDetectListener;
import com.hihonor.voicekit.voice.interfaces.translation.AiTextTranslation;
import com.hihonor.voicekit.voice.interfaces.translation.AiTranslationListener;
import com.hihonor.voicekit.voice.remote.translation.ITextTranslation;
import com.hihonor.voicekit.voice.remote.translation.ITranslation;
import com.hihonor.voicekit.voice.service.AiEngineService;
import com.hihonor.voicekit.voice.utils.LogUtil;

import java.util.Map;
import java.util.Objects;

/**
 * text translation Interface Implement
 */
public class AiTextTranslationImpl implements AiTextTranslation {
    private static final String TAG = "AiTextTranslationImpl";

    /**
     * Cleared by destroy; isDead treats null here as the sole marker that this instance can no
     * longer be used.
     */
    private AiEngineService mAiEngineService;

    private AiEngineService.ServiceCallback mServiceCallback;

    /**
     * Created anew on each connection. Its inited flag, not the presence of the remote object,
     * gates detect and short-circuits repeat init calls.
     */
    private AiTranslationListenerAdapter mAidlListenerAdapter;

    private AiTranslationListener mAppListener;

    private ITextTranslation mAidlTranslation = null;

    private Map<String, String> mInitParas;

    /**
     * text translation constructor
     *
     * @param context Context Object
     */
    public AiTextTranslationImpl(Context context) {
        mAiEngineService = new AiEngineService(context);
        // The callback reads fields stored by init before binding, such as the parameters and app
        // listener, at the moment the connection arrives.
        mServiceCallback = new AiEngineService.ServiceCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection can arrive after destroy has cleared the engine service. It is
                // reported as 1001, and no remote object is created.
                if (isDead()) {
                    safeOnError(1001, "service connected, but object dead");
                    return;
                }
                try {
                    mAidlListenerAdapter = new AiTranslationListenerAdapter(mAppListener);
                    mAidlTranslation =
                        ITranslation.Stub.asInterface(service).createTextTranslation();

                    // The adapter is the remote listener, so the remote onInited sets the flag
                    // that isSuccInited checks.
                    mAidlTranslation.init(mInitParas, mAidlListenerAdapter);
                } catch (RemoteException exp) {
                    safeOnError(1003, "init remote error");
                } catch (IllegalStateException | NullPointerException exp) {
                    safeOnError(1003, "init error " + exp.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The error is sent before destroy because destroy clears mAppListener, after
                // which safeOnError would drop it.
                safeOnError(1006, "service disconnected");
                AiTextTranslationImpl.this.destroy();
            }

            @Override
            public void onServiceError(int errorCode, String msg) {
                safeOnError(errorCode, msg);
            }
        };
    }

    /**
     * init text translation
     *
     * @param parameters init parameter
     * @param listener init listener
     */
    @Override
    public void init(Map<String, String> parameters, AiTranslationListener listener) {
        LogUtil.info(TAG, "init called");
        Objects.requireNonNull(listener);
        if (isDead()) {
            listener.onError(1007, "init call dead object");
            return;
        }
        // A repeat init after success reports onInited at once and keeps the earlier parameters
        // and listener.
        if (isSuccInited()) {
            listener.onInited();
            return;
        }

        mAppListener = listener;
        mInitParas = parameters;
        // Binding completes asynchronously through mServiceCallback, so this method returns before
        // the remote init has run.
        mAiEngineService.bindService("translation_binder", mServiceCallback);
    }

    /**
     * text detect
     *
     * @param parameters param map
     * @param listener detect listener
     */
    @Override
    public void detect(Map<String, String> parameters, AiDetectListener listener) {
        LogUtil.info(TAG, "detect called ");

        if (parameters == null || listener == null) {
            throw new NullPointerException("invalid parameters or listener");
        }

        if (isDead()) {
            listener.onDetectError(1007, "detect object dead");
            return;
        }

        // Covers both the time before the service connects and the time before the remote init
        // reports success.
        if (!isSuccInited()) {
            listener.onDetectError(1003, "detect not service");
            return;
        }

        try {
            mAidlTranslation.detect(parameters, new AiDetectListenerAdapter(listener));
        } catch (RemoteException exp) {
            listener.onDetectError(1003, "detect remote exception");
        } catch (IllegalStateException | NullPointerException exp) {
            listener.onDetectError(1003, "detect error " + exp.getMessage());
        }
    }

    /**
     * destroy
     */
    @Override
    public void destroy() {
        LogUtil.info(TAG, "destroy called");

        // Each reference is nulled after release, so a second destroy skips both steps and only
        // clears the listener fields.
        if (mAidlTranslation != null) {
            try {
                mAidlTranslation.destroy();
            } catch (RemoteException exp) {
                LogUtil.warning(TAG, "destroy error");
            }

            mAidlTranslation = null;
        }

        if (mAiEngineService != null) {
            mAiEngineService.unbindService();

            mAiEngineService = null;
        }

        mServiceCallback = null;
        mAppListener = null;
        mAidlListenerAdapter = null;
    }

    private boolean isDead() {
        return mAiEngineService == null;
    }

    private boolean isSuccInited() {
        // True only after the remote side has called onInited on the current adapter.
        return mAidlListenerAdapter != null && mAidlListenerAdapter.isInited();
    }

    private void safeOnError(int errorCode, String msg) {
        // Errors are dropped when no app listener is stored, as after destroy.
        if (mAppListener != null) {
            mAppListener.onError(errorCode, msg);
        }
    }
}
