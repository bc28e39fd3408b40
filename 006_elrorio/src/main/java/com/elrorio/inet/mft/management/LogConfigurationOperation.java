/*
 * Builds a management task that sends one message carrying a domain name, a service descriptor and
 * a log configuration together.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.util.event.EventContext;

/**
 * Sends the domain's log service descriptor and log configuration to the server.
 */
public final class LogConfigurationOperation extends ManagerTask {

    /**
     * One statically held assembler, shared by all tasks of this class.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetLogServiceMsg.Assembler()
    };

    private final String domain;
    private final ServiceDescriptor descriptor;
    /**
     * Travels in the same message as the descriptor, so both reach the server in one send rather
     * than two.
     */
    private final LogConfiguration configuration;

    public LogConfigurationOperation(EventContext context, String domain, ServiceDescriptor descriptor, LogConfiguration configuration) {
        super(context);
        this.domain = domain;
        this.descriptor = descriptor;
        this.configuration = configuration;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        // createConnection, registerAssemblers and send run in that order; if any throws, the
        // steps after it are skipped and the exception leaves execute.
        send(SetLogServiceMsg.createOutgoing(session, domain, descriptor, configuration));
    }
}
