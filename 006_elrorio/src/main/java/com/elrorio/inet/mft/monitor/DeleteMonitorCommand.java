/*
 * Carries the name of a directory monitor to the handler bound for this command in the domain.
 * DirectoryMonitorService is that handler: it drops the monitor, stops its polling and marks the
 * command handled.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the directory monitor service of a domain: deletes a directory monitor by name.
 */
public class DeleteMonitorCommand extends Event {

    /**
     * The monitor is matched by exact name, the key the service stores monitors under. A name the
     * service doesn't know is still handled without error.
     */
    private final String monitorName;

    public DeleteMonitorCommand(MftDomain domain, String monitorName) {
        super(domain);
        this.monitorName = monitorName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    /**
     * Runs the bound handlers first. assertHandled then turns a command that no handler marked
     * handled into a HandleException.
     */
    public DeleteMonitorCommand execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DeleteMonitorCommand command);
    }
}
