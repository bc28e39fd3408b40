/*
 * Gathers component classes from password service handlers: execute runs the inherited handler
 * iteration, accept casts each handler to Handler and calls configureTarget, which may call
 * setServiceClass, and the caller reads getClasses from the returned request.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the password service handler for its component class (DomainManager, on SetPasswordServiceMsg).
 */
public class PasswordServiceClassRequest extends Event {

    private final List classes = new ArrayList();

    public PasswordServiceClassRequest(EventContext context) {
        super(context);
    }

    public void setServiceClass(Class type) {
        // Null is skipped, and a class already listed is not added again, so two handlers naming
        // one class leave one entry.
        if (type != null && !classes.contains(type)) {
            classes.add(type);
        }
    }

    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public PasswordServiceClassRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).configureTarget(this);
    }

    public interface Handler extends EventHandler {
        void configureTarget(PasswordServiceClassRequest request);
    }
}
