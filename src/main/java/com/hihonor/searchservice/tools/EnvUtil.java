package com.hihonor.searchservice.tools;

import android.content.Context;

/**
 * Holds the process's context for code that has none at hand.
 */
public final class EnvUtil {
    private static final EnvUtil INSTANCE = new EnvUtil();

    /**
     * The field is volatile so a context set on one thread is seen by readers on others. It is
     * null until setContext runs.
     */
    private volatile Context context;

    private EnvUtil() {
    }

    public static EnvUtil getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
