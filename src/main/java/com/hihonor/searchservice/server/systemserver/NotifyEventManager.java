/*
 * Single shared event bus that keys listeners by the name of each NotifyEvent type and sends an
 * event to the listeners registered under its own type name. Storage and delivery are left to
 * EventManager.
 */
package com.hihonor.searchservice.server.systemserver;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.systemserver.EventManager;
import com.hihonor.searchservice.model.NotifyEvent;

import java.util.List;

/**
 * The notify event manager
 *
 */
public class NotifyEventManager extends EventManager<NotifyEvent> {

    private NotifyEventManager() {
    }

    public static NotifyEventManager getInstance() {
        return INSTANCE;
    }

    private static final NotifyEventManager INSTANCE = new NotifyEventManager();

    /**
     * register listener
     */
    public void registerListener(List<NotifyEvent.EventType> eventList,
            NotifyEventManager.EventListener listener) {
        // The same listener is registered once for each type in the list; an empty list registers
        // nothing.
        eventList.forEach(event -> super.registerListener(event.name(), listener));
    }

    /**
     * send event
     */
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent notifyEvent) {
        // The dispatch key is the enum constant's name, the same key used at registration.
        super.onEvent(searchServiceCore, notifyEvent.getEventType().name(), notifyEvent);
    }

    /**
     * Listener listens for events
     */
    public interface EventListener extends EventManager.EventListener<NotifyEvent> {
    }
}
