/*
 * Request event in which each handler names its service class through setServiceClass. execute
 * runs the handlers, and getClasses returns the collected classes as a new array, in the order
 * first given.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the transport service handlers (FTP, SFTP, HTTP, WebDAV) for their component classes (DomainManager, on SetTransportServicesMsg).
 */
public class ClassProvideRequest extends Event {

    private final List classes = new ArrayList();

    public ClassProvideRequest(EventContext context) {
        super(context);
    }

    public void setServiceClass(Class type) {
        // Null is skipped and duplicates are dropped, so a class reported by two handlers appears
        // once, at its first position.
        if (type != null && !classes.contains(type)) {
            classes.add(type);
        }
    }

    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public ClassProvideRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).provideServiceClass(this);
    }

    public interface Handler extends EventHandler {
        void provideServiceClass(ClassProvideRequest request);
    }
}
