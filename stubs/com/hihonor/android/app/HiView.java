// Stand-in for the device framework's HiView event reporter: writes each reported event to the Android log.
package com.hihonor.android.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class HiView {
    private static final String TAG = "HiView";

    public static HiEvent byJson(int eventId, String json) {
        return new HiEvent(eventId, json);
    }

    public static HiEvent byJson(int eventId, JSONObject json) {
        return new HiEvent(eventId, json.toString());
    }

    /**
     * The event only goes to the Android log, whereas the framework's HiView passes it to the
     * system event service.
     */
    public static void report(HiEvent event) {
        Log.i(TAG, "event " + event.eventId + " from " + event.packageName + ": " + event.json);
    }

    /**
     * One event to report.
     */
    public static class HiEvent {
        private final int eventId;

        private final String json;

        private String packageName;

        HiEvent(int eventId, String json) {
            this.eventId = eventId;
            this.json = json;
        }

        public HiEvent putAppInfo(Context context) {
            packageName = context.getPackageName();
            return this;
        }
    }
}
