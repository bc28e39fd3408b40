/*
 * Collects component classes from restriction service handlers: execute runs the inherited handler
 * iteration, accept casts each handler to Handler and calls handleRegistration, where it may call
 * addClass, and the caller reads getClasses from the returned request.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the restriction service handlers (limits, IP rules, authorization) for their component classes (DomainManager, on SetRestrictionServicesMsg).
 */
public class RegistrationRequest extends Event {

    private final List classes = new ArrayList();

    public RegistrationRequest(EventContext context) {
        super(context);
    }

    public void addClass(Class type) {
        if (type != null && !classes.contains(type)) {
            classes.add(type);
        }
    }

    /**
     * Returns a new array in the order classes were first added; it is empty when no handler added
     * one.
     */
    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public RegistrationRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handleRegistration(this);
    }

    public interface Handler extends EventHandler {
        void handleRegistration(RegistrationRequest request);
    }
}
