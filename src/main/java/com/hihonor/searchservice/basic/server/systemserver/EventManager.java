/*
 * Routes named events to the listeners registered under that name and runs each listener
 * asynchronously on one executor thread built by a NamedThreadFactory given "event". The executor
 * has a single thread, so listener calls run one at a time in the order onEvent submitted them,
 * and a slow listener delays every later one.
 */
package com.hihonor.searchservice.basic.server.systemserver;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.utils.NamedThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventManager<Event> {
    private static final String TAG = "NotifyEventManager";

    private final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("event"));

    private final Map<String, List<EventListener<Event>>> listenerMap = new ConcurrentHashMap<>();

    public void registerListener(String event, EventListener<Event> listener) {
        listenerMap.computeIfAbsent(event, (key) -> new ArrayList<>()).add(listener);
    }

    public void onEvent(SearchServiceCore serviceCore, String event, Event value) {
        // An event name that nobody registered gets an empty list stored for it, so nothing is
        // submitted; a listener registered twice under one name runs twice.
        listenerMap.computeIfAbsent(event, (key) -> new ArrayList<>()).forEach((EventListener<Event> eventEventListener) -> {
            DSLog.dt(TAG, "event: %s, listener: %s", event, eventEventListener.toString());
            SINGLE_EXECUTOR.submit(() -> eventEventListener.onEvent(serviceCore, value));
        });
    }

    public interface EventListener<T> {
        void onEvent(SearchServiceCore serviceCore, T event);
    }
}
