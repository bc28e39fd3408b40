/*
 * A request event carrying one monitor to the bound handler. DirectoryMonitorService stores it
 * under its name, restarts its polling and fires an updated event.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the directory monitor service of a domain: stores (adds or replaces) a directory monitor.
 */
public class StoreMonitorCommand extends Event {

    /**
     * Stored as given, not copied, so changing this object after execute changes the live monitor.
     */
    private final DirectoryMonitor monitor;

    public StoreMonitorCommand(MftDomain domain, DirectoryMonitor monitor) {
        super(domain);
        this.monitor = monitor;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    /**
     * Runs the bound handlers, then assertHandled raises HandleException if none marked the
     * command handled.
     */
    public StoreMonitorCommand execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StoreMonitorCommand command);
    }
}
