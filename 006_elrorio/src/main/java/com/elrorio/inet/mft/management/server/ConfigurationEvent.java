/*
 * Event that gathers classes from its handlers: each handler calls addClass from configure. After
 * execute, getClasses returns the classes as a new array in first-added order.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the authentication service handlers for their component classes (DomainManager on SetAuthenticationServiceMsg; EventPermissionChecker).
 */
public class ConfigurationEvent extends Event {

    private final List classes = new ArrayList();

    public ConfigurationEvent(EventContext context) {
        super(context);
    }

    public void addClass(Class type) {
        // Null is ignored and repeats are dropped, so the result lists each class once.
        if (type != null && !classes.contains(type)) {
            classes.add(type);
        }
    }

    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public ConfigurationEvent execute() {
        iterateHandlers();
        return this;
    }

    /**
     * A handler of another type fails here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).configure(this);
    }

    public interface Handler extends EventHandler {
        void configure(ConfigurationEvent request);
    }
}
