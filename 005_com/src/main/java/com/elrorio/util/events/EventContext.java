/*
 * Contract for a named event scope. It registers events, notifications and subscribers keyed by a
 * class, returns the list registered for a class, posts events and notifications to those entries,
 * and holds keyed attributes. A context can also point to an enclosing one.
 */
package com.elrorio.util.events;

import com.elrorio.util.Marker;

import java.util.Iterator;
import java.util.List;

@Marker
public interface EventContext {

    String getName();

    EventContext getEnclosedContext();

    void setEnclosedContext(EventContext outerContext);

    <H extends Event> void attach(H event, Class<? extends EventListener2<H>> listenerType);

    <H extends Event> void detach(H event, Class<? extends EventListener2<H>> listenerType);

    <H extends Notification> void attach(H notification, Class<? extends NotificationListener<H>> listenerType);

    <H extends Notification> void detach(H notification, Class<? extends NotificationListener<H>> listenerType);

    void clearHandlers();

    /**
     * bind and unbind key a plain Subscriber under any class, the form that
     * ContextHandler.dispatch reads back through getHandlers.
     */
    void bind(Class notificationType, Subscriber handler);

    void unbind(Class notificationType, Subscriber handler);

    <H> List<H> getHandlers(Class eventType);

    <H extends Event, E extends EventListener2<H>> E post(E event);

    <H extends Notification, R extends NotificationListener<H>> R post(R notification) throws EventPostException;

    <T> T getAttribute(Object key);

    <T> T removeAttribute(Object key);

    /**
     * Returns the context so that attribute settings can be chained.
     */
    EventContext setAttribute(Object key, Object value);

    Iterator<Object> attributes();

    void clearAttributes();
}
