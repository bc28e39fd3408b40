/*
 * Callback for events: DefaultEventContext.post calls handle on the posted object once for each
 * entry registered for its class.
 */
package com.elrorio.util.events;

public interface EventListener2<H extends Event> {

    void handle(H event, EventContext context);
}
