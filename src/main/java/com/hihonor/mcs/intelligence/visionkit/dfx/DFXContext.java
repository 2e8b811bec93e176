/*
 * Carries the trace identity of one call (client id, class name, API name, client and service
 * thread ids) and turns it into the header that DFXLog puts in front of each trace line. The
 * calling side fills it with sdkUpdateDFXContext and ships it with toBundle or as a Parcel. The
 * receiving side rebuilds it with fromBundle, which reads a nested Bundle and otherwise builds a
 * service-side context from a CallStackInfo. Only the client id, API name, class name and client
 * thread id cross the boundary. isSourceBySdk and serviceThreadId stay local to each object.
 */
package com.hihonor.mcs.intelligence.visionkit.dfx;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class DFXContext extends CallStackInfo implements Parcelable {
    public static final String BUNDLE_KEY_DFX_CONTEXT = "bundle_key_dfx_context";
    private static final String TAG = "DFXContext";
    /**
     * SERVICE and CLIENT are the source markers in the header: CLIENT when isSourceBySdk is true,
     * SERVICE when it is false.
     */
    private static final String SERVICE = "0";
    private static final String CLIENT = "1";
    /**
     * These four keys are used both by toBundle and by fromBundle, so renaming one side alone
     * breaks the round trip.
     */
    private static final String BUNDLE_KEY_CLIENT_ID = "bundle_key_client_id_for_dfx";
    private static final String BUNDLE_KEY_API_NAME = "bundle_key_api_name_for_dfx";
    private static final String BUNDLE_KEY_CLASS_NAME = "bundle_key_class_name_for_dfx";
    private static final String BUNDLE_KEY_THREAD_ID = "bundle_key_thread_id_for_dfx";
    public static final Parcelable.Creator<DFXContext> CREATOR =
            new Parcelable.Creator<DFXContext>() {
                @Override
                public DFXContext createFromParcel(Parcel in) {
                    return new DFXContext(in);
                }

                @Override
                public DFXContext[] newArray(int size) {
                    return new DFXContext[size];
                }
            };
    /**
     * Only createDfxContextForService clears this flag. A context rebuilt from a Parcel or from a
     * client Bundle therefore still reports the SDK source.
     */
    private boolean isSourceBySdk = true;
    /**
     * Stays 0 until updateServiceThreadId runs, so the header shows "-0" for the service thread
     * until then.
     */
    private long serviceThreadId = 0;
    private long clientThreadId;

    public DFXContext(String clientId) {
        this.clientId = clientId;
    }

    public DFXContext(String clientId, String className, String apiName) {
        this.clientId = clientId;
        this.className = className;
        this.apiName = apiName;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one order without the
     * other swaps apiName and className.
     */
    private DFXContext(Parcel source) {
        clientId = source.readString();
        apiName = source.readString();
        className = source.readString();
        clientThreadId = source.readLong();
    }

    private void setServiceApiName(String apiName) {
        this.apiName = apiName;
    }

    private void setServiceClassName(String className) {
        this.className = className;
    }

    private void setThreadId(long clientThreadId) {
        this.clientThreadId = clientThreadId;
    }

    private void setIsSourceByApk() {
        isSourceBySdk = false;
    }

    /**
     * Stamps the calling thread as the client thread, so this must run on the thread that makes
     * the call.
     */
    public void sdkUpdateDFXContext(String className, String apiName) {
        clientThreadId = Thread.currentThread().getId();
        this.className = className;
        this.apiName = apiName;
    }


    /**
     * Produces a flat Bundle. fromBundle finds it only when it is stored in the outer Bundle under
     * BUNDLE_KEY_DFX_CONTEXT.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_CLIENT_ID, clientId);
        bundle.putString(BUNDLE_KEY_API_NAME, apiName);
        bundle.putString(BUNDLE_KEY_CLASS_NAME, className);
        bundle.putLong(BUNDLE_KEY_THREAD_ID, clientThreadId);
        return bundle;
    }


    /**
     * A null input, a missing nested Bundle, or a null or empty client id all fall back to
     * createDfxContextForService. Only a nonempty client id rebuilds the sender's context.
     */
    public static DFXContext fromBundle(Bundle input, CallStackInfo callStackInfo) {
        if (input == null) {
            return createDfxContextForService(callStackInfo);
        }
        Bundle dfxBundle = input.getParcelable(BUNDLE_KEY_DFX_CONTEXT);
        if (dfxBundle == null) {
            return createDfxContextForService(callStackInfo);
        }

        String clientId = dfxBundle.getString(BUNDLE_KEY_CLIENT_ID);
        if (clientId != null && !clientId.isEmpty()) {
            DFXContext context = new DFXContext(clientId);
            context.setServiceApiName(dfxBundle.getString(BUNDLE_KEY_API_NAME));
            context.setServiceClassName(dfxBundle.getString(BUNDLE_KEY_CLASS_NAME));
            // Bundle.getLong returns 0 when the key is absent, so an older sender yields client
            // thread id 0.
            context.setThreadId(dfxBundle.getLong(BUNDLE_KEY_THREAD_ID));
            return context;
        } else {
            return createDfxContextForService(callStackInfo);
        }
    }

    /**
     * Reuses the CallStackInfo client id when it is nonempty, otherwise a random UUID. It marks
     * the context as service-sourced, defaults a null class or API name to "", and uses the
     * current thread as the client thread.
     */
    private static DFXContext createDfxContextForService(CallStackInfo callStackInfo) {
        DFXContext context;
        if (callStackInfo != null
                && callStackInfo.clientId != null && !callStackInfo.clientId.isEmpty()) {
            context = new DFXContext(callStackInfo.clientId);
        } else {
            context = new DFXContext(UUID.randomUUID().toString());
        }
        context.setIsSourceByApk();
        context.setServiceClassName(callStackInfo != null && callStackInfo.className != null
                ? callStackInfo.className : "");
        context.setServiceApiName(callStackInfo != null && callStackInfo.apiName != null
                ? callStackInfo.apiName : "");
        context.setThreadId(Thread.currentThread().getId());
        return context;
    }


    /**
     * Example: client id "abc", SDK source, class "Cls", client thread 12, service thread 0, API
     * "process" gives "abc-1_Cls_12-0_process".
     */
    protected String getDFXLogHeader() {
        String source = isSourceBySdk ? CLIENT : SERVICE;
        return clientId + "-" + source + "_"
                + className + "_"
                + clientThreadId + "-" + serviceThreadId + "_"
                + apiName;
    }

    protected void updateServiceThreadId() {
        serviceThreadId = Thread.currentThread().getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(apiName);
        dest.writeString(className);
        dest.writeLong(clientThreadId);
    }
}
