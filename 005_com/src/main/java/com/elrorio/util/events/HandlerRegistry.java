/*
 * Map from a class to the list of objects registered under it; DefaultEventContext uses it to
 * store events, notifications and subscribers. Each add or remove copies the current list, edits
 * the copy and puts it back, so the registry never changes a list after storing it, and a loop
 * over a list already handed out is unaffected. Removing the last entry drops the key, so
 * getHandlers returns null for a class with nothing registered. Changes happen only while the
 * shared ContextHandler array is non-null and run inside synchronized(handlerMap); getHandlers and
 * clear take no lock.
 */
package com.elrorio.util.events;

import com.elrorio.inet.ssh.protocol.messages.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandlerRegistry {

    /**
     * Raw types: one list can hold events, notifications or subscribers, depending on which
     * overload registered under that class.
     */
    private final Map<Class, List> handlerMap = new HashMap<Class, List>();

    public <H extends Event> void addHandler(H event, Class<? extends EventListener2<H>> listenerType) {
        int[] guard = ContextHandler.getGuard();
        synchronized (handlerMap) {
            List handlers = copyList(getHandlers(listenerType));
            if (guard != null) {
                // contains uses equals, so adding an equal object twice keeps one entry in its
                // first position.
                if (!handlers.contains(event)) {
                    handlers.add(event);
                }
                handlerMap.put(listenerType, handlers);
            }
        }
    }

    public <H extends Event> void removeHandler(H event, Class<? extends EventListener2<H>> listenerType) {
        int[] guard = ContextHandler.getGuard();
        synchronized (handlerMap) {
            // remove deletes only the first equal element. With a null shared array, the edited
            // copy is discarded and the map is unchanged.
            List handlers = copyList(getHandlers(listenerType));
            handlers.remove(event);
            if (guard != null) {
                if (!handlers.isEmpty()) {
                    handlerMap.put(listenerType, handlers);
                    if (guard == null) {
                        handlerMap.remove(listenerType);
                    }
                } else {
                    handlerMap.remove(listenerType);
                }
            }
        }
    }

    public <H extends Notification> void addHandler(H notification, Class<? extends NotificationListener<H>> listenerType) {
        int[] guard = ContextHandler.getGuard();
        synchronized (handlerMap) {
            List handlers = copyList(getHandlers(listenerType));
            if (guard != null) {
                if (!handlers.contains(notification)) {
                    handlers.add(notification);
                }
                handlerMap.put(listenerType, handlers);
            }
        }
    }

    public <H extends Notification> void removeHandler(H notification, Class<? extends NotificationListener<H>> listenerType) {
        int[] guard = ContextHandler.getGuard();
        synchronized (handlerMap) {
            List handlers = copyList(getHandlers(listenerType));
            handlers.remove(notification);
            if (guard != null) {
                if (!handlers.isEmpty()) {
                    handlerMap.put(listenerType, handlers);
                    if (guard == null) {
                        handlerMap.remove(listenerType);
                    }
                } else {
                    handlerMap.remove(listenerType);
                }
            }
        }
        // After the removal, a null Message guard causes a new three-element array to replace the
        // shared ContextHandler array.
        if (Message.getGuard() == null) {
            ContextHandler.setGuard(new int[3]);
        }
    }

    public void addHandler(Subscriber handler, Class handlerType) {
        int[] guard = ContextHandler.getGuard();
        synchronized (handlerMap) {
            List handlers = copyList(getHandlers(handlerType));
            if (guard != null) {
                if (!handlers.contains(handler)) {
                    handlers.add(handler);
                }
                handlerMap.put(handlerType, handlers);
            }
        }
    }

    public void removeHandler(Subscriber handler, Class handlerType) {
        int[] guard = ContextHandler.getGuard();
        synchronized (handlerMap) {
            List handlers = copyList(getHandlers(handlerType));
            handlers.remove(handler);
            if (guard != null) {
                if (!handlers.isEmpty()) {
                    handlerMap.put(handlerType, handlers);
                    if (guard == null) {
                        Message.setGuard("");
                        handlerMap.remove(handlerType);
                    }
                } else {
                    handlerMap.remove(handlerType);
                }
            }
        }
    }

    /**
     * Returns the stored list itself, or null when nothing is registered for exactly that class.
     */
    public <H> List<H> getHandlers(Class eventType) {
        return handlerMap.get(eventType);
    }

    public void clear() {
        handlerMap.clear();
    }

    private <H> List<H> copyList(Collection<H> source) {
        // A null source yields a new empty list, so add and remove treat a missing key like an
        // empty list.
        return source == null ? new ArrayList<>() : new ArrayList<>(source);
    }
}
