/*
 * A named node that may have a parent context. It keeps a registry of handlers keyed by event
 * class and a HashMap of arbitrary attributes. dispatch passes a notification to each handler
 * found for its runtime class. process offers a request to those handlers in order until one
 * accepts it, or else calls onUnhandled. The parent is stored and returned but not read by
 * dispatch or process. The class adds no synchronization of its own.
 */
package com.elrorio.util.exception;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventContext implements Context {

    private final String name;
    private Context parent;
    /**
     * Handlers and HandlerMappings go through the same register call, so one per-class lookup in
     * getHandlers serves both.
     */
    private final HandlerRegistry handlers;
    private final Map<Object, Object> attributes;

    private static final String text;

    /**
     * Name and parent may both be null; the no-argument constructor makes an unnamed context with
     * no parent.
     */
    public EventContext(String name, Context parent) {
        this.name = name;
        this.parent = parent;
        this.handlers = new HandlerRegistry();
        this.attributes = new HashMap<>();
    }

    public EventContext(String name) {
        this(name, null);
    }

    public EventContext() {
        this(null, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Context getParent() {
        return parent;
    }

    @Override
    public void setParent(Context parent) {
        this.parent = parent;
    }

    @Override
    public <H extends NotificationHandler> void registerHandler(H handler, Class<? extends Notification<H>> eventClass) {
        handlers.register(handler, eventClass);
    }

    @Override
    public <H extends NotificationHandler> void unregisterHandler(H handler, Class<? extends Notification<H>> eventClass) {
        handlers.unregister(handler, eventClass);
    }

    @Override
    public <H extends RequestHandler> void registerHandler(H handler, Class<? extends Request<H>> eventClass) {
        handlers.register(handler, eventClass);
    }

    @Override
    public <H extends RequestHandler> void unregisterHandler(H handler, Class<? extends Request<H>> eventClass) {
        handlers.unregister(handler, eventClass);
    }

    @Override
    public void clearHandlers() {
        handlers.clear();
    }

    @Override
    public void addMapping(Class eventClass, HandlerMapping mapping) {
        handlers.register(mapping, eventClass);
    }

    @Override
    public void removeMapping(Class eventClass, HandlerMapping mapping) {
        handlers.unregister(mapping, eventClass);
    }

    @Override
    public <H> List<H> getHandlers(Class eventClass) {
        return handlers.handlersFor(eventClass);
    }

    // Delivers the notification to every registered handler; failures are ignored.
    @Override
    public <H extends NotificationHandler, E extends Notification<H>> E dispatch(E event) {
        try {
            // The loop sits inside the try, so an exception from one handler stops delivery to the
            // handlers after it, and the event is still returned.
            final List<H> handlerList = getHandlers(event.getClass());
            if (handlerList == null) {
                return event;
            }

            final int size = handlerList.size();
            for (int i = 0; i < size; i++) {
                event.notifyHandler(handlerList.get(i), this);
            }
        } catch (Throwable ignore) {
        }
        return event;
    }

    // Offers the request to the handlers until one accepts it, otherwise falls back to its default.
    @Override
    public <H extends RequestHandler, R extends Request<H>> R process(R response) throws CodedException {
        try {
            List<H> handlerList = getHandlers(response.getClass());
            if (handlerList == null) {
                response.onUnhandled();
                return response;
            }

            final int size = handlerList.size();
            for (int index = 0; index < size; index++) {
                // The first handler whose handleWith returns true wins, so registry order decides
                // which handler answers.
                if (response.handleWith(handlerList.get(index), this)) {
                    return response;
                }
            }
            // Also reached when the list is empty, so an empty list behaves like a missing one.
            response.onUnhandled();
        } catch (CodedException e) {
            // Rethrown unchanged so the code set by a handler is not replaced.
            throw e;
        } catch (Throwable t) {
            // The request itself becomes the error code. For example, an IllegalStateException
            // thrown by a handler becomes a CodedException with this request as code and the
            // IllegalStateException's toString as message.
            throw new CodedException(response, t);
        }
        return response;
    }

    @Override
    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    @Override
    public Object removeAttribute(Object key) {
        return attributes.remove(key);
    }

    @Override
    public EventContext setAttribute(Object key, Object value) {
        attributes.put(key, value);
        // Returning this allows chained calls such as setAttribute(a, 1).setAttribute(b, 2).
        return this;
    }

    @Override
    public Iterator<Object> attributeKeys() {
        // The iterator is over the live key set, so its remove deletes the attribute. Changing the
        // map directly during iteration makes HashMap's iterator throw
        // ConcurrentModificationException.
        return attributes.keySet().iterator();
    }

    @Override
    public void clearAttributes() {
        attributes.clear();
    }

    @Override
    public String toString() {
        // The name follows a decoded prefix and is closed by a quote and brace; a null name prints
        // as "null".
        return text + name + '\'' + '}';
    }

    static {
        text = decode("");
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 49;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
