/*
 * Holds a named set of event handlers and free-form attributes, with an optional parent Bus.
 * Handlers are stored per event class in a HandlerRegistry. With Event.strict false, fire delivers
 * a Notification to every handler registered for its exact runtime class, and process offers a
 * Request to handlers in turn until one accepts it, otherwise calling onUnhandled. Lookups use
 * event.getClass(), so handlers registered only for a superclass are not reached. The parent is
 * stored but not consulted by fire or process.
 */
package com.elrorio.util.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventBus implements Bus {

    private final String name;
    /**
     * A plain HashMap, so keys compare with equals and hashCode, a null key is allowed, and access
     * is not synchronized.
     */
    private final Map<Object, Object> attributes;

    /**
     * Not final, because setParent can replace it after construction.
     */
    private Bus parent;
    /**
     * Each bus owns its own registry, so handlers are not shared with the parent.
     */
    private final HandlerRegistry registry;

    private static final String TO_STRING_PREFIX = decode("");

    public EventBus(String name, Bus parent) {
        this.name = name;
        this.parent = parent;
        this.registry = new HandlerRegistry();
        this.attributes = new HashMap<Object, Object>();
    }

    public EventBus(String name) {
        this(name, null);
    }

    public EventBus() {
        this(null, null);
    }

    public String getName() {
        return name;
    }

    public Bus getParent() {
        return parent;
    }

    public void setParent(Bus parent) {
        this.parent = parent;
    }

    /**
     * Registering the same handler twice for one type keeps a single entry, because the registry
     * stores a set.
     */
    public <H extends NotificationHandler> void addHandler(H handler, Class<? extends Notification<H>> eventType) {
        registry.addHandler(handler, eventType);
    }

    public <H extends NotificationHandler> void removeHandler(H handler, Class<? extends Notification<H>> eventType) {
        registry.removeHandler(handler, eventType);
    }

    public <H extends RequestHandler> void addHandler(H handler, Class<? extends Request<H>> eventType) {
        registry.addHandler(handler, eventType);
    }

    public <H extends RequestHandler> void removeHandler(H handler, Class<? extends Request<H>> eventType) {
        registry.removeHandler(handler, eventType);
    }

    public void clearHandlers() {
        registry.clear();
    }

    /**
     * Raw-class variant for EventHandler listeners. It uses the same per-class map as the typed
     * handlers, so both kinds registered for one class come back together from getListeners.
     */
    public void addListener(Class eventClass, EventHandler listener) {
        registry.addListener(listener, eventClass);
    }

    public void removeListener(Class eventClass, EventHandler listener) {
        registry.removeListener(listener, eventClass);
    }

    /**
     * Returns the registry's set for the class, or null if none is registered. Each add or remove
     * replaces that set instead of editing it, so iterating a returned set while handlers change
     * does not throw ConcurrentModificationException.
     */
    public <H> Collection<H> getListeners(Class eventClass) {
        return registry.getListeners(eventClass);
    }


    @SuppressWarnings("unchecked")
    public <H extends NotificationHandler, E extends Notification<H>> E fire(E event) {
        boolean strict = Event.strict;
        Collection<H> listeners = getListeners(event.getClass());
        if (!strict) {
            if (listeners == null) {
                return event;
            }
        }
        for (H handler : listeners) {
            if (strict) return event;
            event.deliver(handler, this);
            if (strict) break;

        }
        return event;
    }

    /**
     * The first handler whose offer returns true ends the search. If none does, including when no
     * handlers are registered, onUnhandled is called on the event before it is returned.
     */
    public <H extends RequestHandler, R extends Request<H>> R process(R event) throws EventException {
        boolean strict = Event.strict;
        Collection<H> listeners = getListeners(event.getClass());
        if (!strict) {
            if (listeners != null) {
                for (H handler : listeners) {
                    if (event.offer(handler, this)) {
                        return event;
                    }
                }
            }
            event.onUnhandled();
        }
        return event;
    }


    public Object getAttribute(Object name) {
        return attributes.get(name);
    }

    public Object removeAttribute(Object name) {
        return attributes.remove(name);
    }

    /**
     * Returns this so attribute writes can be chained; a later put with an equal key replaces the
     * earlier value.
     */
    public EventBus setAttribute(Object name, Object value) {
        attributes.put(name, value);
        return this;
    }

    public Iterator<Object> attributeNames() {
        // The iterator is backed by the live key set, so changing attributes while iterating can
        // throw ConcurrentModificationException.
        return attributes.keySet().iterator();
    }

    public void clearAttributes() {
        attributes.clear();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // The name is appended as is, so a bus built without a name shows null.
        sb.append(TO_STRING_PREFIX).append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Each char is XORed with one of five key values chosen by its index mod 5, so index 7
        // uses the case 2 key. Because XOR is its own inverse, running the output through again
        // gives back the input; intern makes equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
