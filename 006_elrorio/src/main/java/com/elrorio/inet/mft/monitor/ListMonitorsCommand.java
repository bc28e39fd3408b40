/*
 * A request event whose handler answers by calling setMonitors; DirectoryMonitorService fills it
 * with its current snapshot.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the directory monitor service of a domain for its monitors.
 */
public class ListMonitorsCommand extends Event {

    /**
     * Null until a handler answers.
     */
    private DirectoryMonitor[] monitors;

    public ListMonitorsCommand(MftDomain domain) {
        super(domain);
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    /**
     * Storing the answer is what marks the command handled, so a handler only has to call this.
     */
    public void setMonitors(DirectoryMonitor[] monitors) {
        this.monitors = monitors;
        setHandled();
    }

    /**
     * assertHandled turns a command that no handler answered into a HandleException, so after a
     * normal return the monitors are set.
     */
    public ListMonitorsCommand execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ListMonitorsCommand command);
    }
}
