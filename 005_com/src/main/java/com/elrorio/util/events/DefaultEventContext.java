/*
 * Concrete EventContext holding a name, an optional enclosing context, a HandlerRegistry and a map
 * of arbitrary attributes. attach, detach, bind and unbind all forward to the registry, which keys
 * entries by a class. Each post overload looks up the list stored under the posted object's
 * runtime class and calls that object's handle with each entry and this context. Event posting
 * never fails outward, while a notification stops at the first entry whose handle returns true and
 * otherwise ends with finish. The enclosing context is only stored and returned.
 */
package com.elrorio.util.events;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultEventContext implements EventContext {

    private final String name;
    private EventContext enclosedContext;
    private final HandlerRegistry handlers;
    private final Map<Object, Object> attributes;

    public DefaultEventContext(String name, EventContext enclosedContext) {
        this.name = name;
        this.enclosedContext = enclosedContext;
        this.handlers = new HandlerRegistry();
        this.attributes = new HashMap<>();
    }

    public DefaultEventContext(String name) {
        this(name, null);
    }

    public DefaultEventContext() {
        this("", null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public EventContext getEnclosedContext() {
        return enclosedContext;
    }

    @Override
    public void setEnclosedContext(EventContext context) {
        this.enclosedContext = context;
    }

    @Override
    public <H extends Event> void attach(H event, Class<? extends EventListener2<H>> listenerType) {
        handlers.addHandler(event, listenerType);
    }

    @Override
    public <H extends Event> void detach(H event, Class<? extends EventListener2<H>> listenerType) {
        handlers.removeHandler(event, listenerType);
    }

    @Override
    public <H extends Notification> void attach(H notification, Class<? extends NotificationListener<H>> listenerType) {
        handlers.addHandler(notification, listenerType);
    }

    @Override
    public <H extends Notification> void detach(H notification, Class<? extends NotificationListener<H>> listenerType) {
        handlers.removeHandler(notification, listenerType);
    }

    @Override
    public void clearHandlers() {
        handlers.clear();
    }

    /**
     * The registry takes the subscriber first and the class second, the reverse of this method's
     * parameters.
     */
    @Override
    public void bind(Class notificationType, Subscriber subscriber) {
        handlers.addHandler(subscriber, notificationType);
    }

    @Override
    public void unbind(Class notificationType, Subscriber subscriber) {
        handlers.removeHandler(subscriber, notificationType);
    }

    @Override
    public <H> List<H> getHandlers(Class eventType) {
        return handlers.getHandlers(eventType);
    }

    @Override
    public <H extends Event, E extends EventListener2<H>> E post(E event) {
        // The posted event acts as the listener: its handle runs once per registered entry, with
        // the entry cast to H. The same event is returned in every case: no list, a null shared
        // array, or a Throwable from handle, which also skips the remaining entries.
        int[] guard = ContextHandler.getGuard();
        try {
            List handlers = getHandlers(event.getClass());
            if (null == handlers)
                return event;
            for (int i = 0, size = handlers.size(); i < size; ) {
                if (guard == null)
                    return event;
                event.handle((H) handlers.get(i), this);
                ++i;
            }
            return event;

        } catch (Throwable e) {
            return event;
        }
    }

    @Override
    public <H extends Notification, R extends NotificationListener<H>> R post(R notification)
            throws EventPostException {
        // A null shared array returns before any handler or finish runs. With no list registered,
        // finish is called directly. Otherwise entries go to handle in order until one returns
        // true, which returns at once without finish. If none returns true, finish runs once. An
        // EventPostException passes through unchanged, and any other Throwable is wrapped with
        // this notification as its listener.
        int[] guard = ContextHandler.getGuard();
        try {
            List handlers = getHandlers(notification.getClass());
            if (guard == null)
                return notification;
            if (handlers == null) {
                notification.finish();
                return notification;
            }

            for (int i = 0, size = handlers.size(); i < size; ) {
                if (guard == null)
                    return notification;
                if (notification.handle((H) handlers.get(i), this)) {
                    return notification;
                }
                ++i;
            }

            notification.finish();
            return notification;
        } catch (EventPostException exception) {
            throw exception;
        } catch (Throwable e) {
            throw new EventPostException(notification, e);
        }
    }

    @Override
    public <T> T getAttribute(Object key) {
        // The cast to T is unchecked, so a wrong type surfaces as ClassCastException where the
        // caller uses the result.
        return (T) attributes.get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeAttribute(Object key) {
        return (T) attributes.remove(key);
    }

    @Override
    public DefaultEventContext setAttribute(Object key, Object value) {
        // An existing key is replaced. Returning this lets calls be chained.
        attributes.put(key, value);
        return this;
    }

    @Override
    public Iterator<Object> attributes() {
        // The iterator runs over the live key set, so changing attributes while iterating makes it
        // fail fast.
        return attributes.keySet().iterator();
    }

    @Override
    public void clearAttributes() {
        attributes.clear();
    }

    @Override
    public String toString() {
        // Joins the static prefix, the name, a quote and a closing brace.
        return prefix + name + '\'' + '}';
    }

    private static final String prefix;

    static {
        // Builds prefix once at class load. Each character is XORed with 1 XOR one of seven values
        // picked by index mod 7, and the result is interned.
        char[] data = "".toCharArray();
        for (int i = 0; i < data.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 80;
                    break;
                case 4:
                    mask = 60;
                    break;
                case 5:
                    mask = 7;
                    break;
                default:
                    mask = 44;
                    break;
            }
            data[i] = (char) (data[i] ^ (1 ^ mask));
        }
        prefix = new String(data).intern();
    }
}
