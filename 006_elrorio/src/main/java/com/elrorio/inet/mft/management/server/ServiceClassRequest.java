/*
 * Collects component classes from log service handlers: execute runs the inherited handler
 * iteration, accept casts each handler to Handler and calls handle, where it may call addClass,
 * and getClasses on the returned request yields the result.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the log service handlers for their component classes (DomainManager, on SetLogServiceMsg).
 */
public class ServiceClassRequest extends Event {

    private final List classes = new ArrayList();

    public ServiceClassRequest(EventContext context) {
        super(context);
    }

    public void addClass(Class type) {
        // Null is ignored and a duplicate class is skipped, so each class appears at most once.
        if (type != null && !classes.contains(type)) {
            classes.add(type);
        }
    }

    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public ServiceClassRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ServiceClassRequest request);
    }
}
