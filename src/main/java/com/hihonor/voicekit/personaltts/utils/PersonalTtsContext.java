/*
 * Keeps one process-wide Android Context in a lazily created singleton; getContext returns null
 * until setContext runs, and each later call replaces the value.
 */
package com.hihonor.voicekit.personaltts.utils;

import android.content.Context;

public class PersonalTtsContext {

    private Context mContext;

    private static class SingletonHolder {
        private static final PersonalTtsContext INSTANCE = new PersonalTtsContext();
    }

    public static PersonalTtsContext getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
