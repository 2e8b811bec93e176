// Stand-in for the HiAnalytics SDK: posts one group of events as JSON to their collect URL and deletes them once accepted.
// The (value) form ends a report round.
package com.hihonor.hianalytics.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public final class EventSendTask implements Task {
    private static final String TAG = "EventSendTask";

    private final List<EventRecord> events;

    private final int value;

    public EventSendTask(List<EventRecord> events, int value) {
        this.events = events;
        this.value = value;
    }

    public EventSendTask(int value) {
        this(Collections.emptyList(), value);
    }

    @Override
    public void run() {
        if (events.isEmpty()) {
            HiLog2.info(TAG, "report round done, value " + value);
            return;
        }
        String url = events.get(0).getMeta().groupKey.getCollectUrl();
        if (url == null || url.isEmpty()) {
            HiLog2.info(TAG, "no collect url, events kept");
            return;
        }
        HttpURLConnection connection = null;
        try {
            JSONArray array = new JSONArray();
            for (EventRecord event : events) {
                array.put(new JSONObject(event.getContent()));
            }
            JSONObject body = new JSONObject().put("type", value).put("ids", events.get(0).getMeta().getIds())
                .put("events", array);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                EventStore.getInstance().deleteEvents(events);
            }
            HiLog2.info(TAG, "sent " + events.size() + " events, http " + code);
        } catch (IOException | JSONException e) {
            HiLog2.info(TAG, "send failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
