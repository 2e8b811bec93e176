package com.hihonor.aipluginengine.vision.visionkit.common;

import android.os.Bundle;

/**
 * Settings shared by every engine configuration: the caller's app type, process mode and identity.
 * Process mode 1 runs the engine behind its binder; mode 0 loads the engine's split code in this
 * process.
 */
public abstract class VisionConfiguration {
    /**
     * The field is protected and not final, so a subclass can change the process mode after the
     * configuration is built.
     */
    protected int mProcessMode;

    private final int mAppType;

    private final String mClientPkgName;

    private final int mClientState;

    private final String mClientVersion;

    /**
     * Every builder field is copied here, so later changes to the builder do not affect this
     * configuration.
     */
    protected VisionConfiguration(Builder<?> builder) {
        mAppType = builder.mAppType;
        mProcessMode = builder.mProcessMode;
        mClientPkgName = builder.mClientPkgName;
        mClientState = builder.mClientState;
        mClientVersion = builder.mClientVersion;
    }

    public int getProcessMode() {
        return mProcessMode;
    }

    /**
     * The keys are the ones every configuration's fromBundle reads back.
     *
     * @return the settings for the engine
     */
    public Bundle getParam() {
        // Each call returns a new Bundle. Subclasses add their own keys to it, as
        // LabelConfiguration adds detect_type.
        Bundle bundle = new Bundle();
        bundle.putInt("app_type", mAppType);
        bundle.putInt("process_mode", mProcessMode);
        // A package name or version that was never set is put as null.
        bundle.putString("client_pkg_name", mClientPkgName);
        bundle.putInt("client_state", mClientState);
        bundle.putString("client_version", mClientVersion);
        return bundle;
    }

    /**
     * Builder of the shared settings; a builder that does not set the process mode gets the binder
     * mode 1.
     *
     * @param <T> the concrete builder
     */
    public abstract static class Builder<T extends Builder<T>> {
        protected int mProcessMode = 1;

        private int mAppType;

        private String mClientPkgName;

        private int mClientState;

        private String mClientVersion;

        public T setAppType(int appType) {
            mAppType = appType;
            return self();
        }

        public T setProcessMode(int processMode) {
            mProcessMode = processMode;
            return self();
        }

        public T setClientPkgName(String clientPkgName) {
            mClientPkgName = clientPkgName;
            return self();
        }

        public T setClientState(int clientState) {
            mClientState = clientState;
            return self();
        }

        public T setClientVersion(String clientVersion) {
            mClientVersion = clientVersion;
            return self();
        }

        /**
         * Returns the concrete builder, so chained setters keep its type and its own setters stay
         * reachable.
         */
        protected abstract T self();
    }
}
