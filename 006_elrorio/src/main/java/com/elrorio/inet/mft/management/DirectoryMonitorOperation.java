/*
 * Builds a management task that sends one store-monitor message carrying a domain name and a
 * directory monitor object.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.event.EventContext;

/**
 * Stores a directory monitor of the domain on the server.
 */
public final class DirectoryMonitorOperation extends ManagerTask {

    /**
     * Static, so every task of this class registers the same assembler instance.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new StoreMonitorMsg.Assembler()
    };

    private final String domain;
    /**
     * Kept by reference, so changes made to the monitor before execute runs are what
     * StoreMonitorMsg receives.
     */
    private final DirectoryMonitor monitor;

    public DirectoryMonitorOperation(EventContext context, String domain, DirectoryMonitor monitor) {
        super(context);
        this.domain = domain;
        this.monitor = monitor;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(StoreMonitorMsg.createOutgoing(session, domain, monitor));
    }
}
