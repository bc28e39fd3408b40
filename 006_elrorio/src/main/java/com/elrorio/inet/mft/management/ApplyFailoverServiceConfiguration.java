/*
 * Management task that opens a session and sends one SetFailoverServiceConfigurationMsg built from
 * a FailoverServiceConfiguration.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.event.EventContext;

/**
 * Sends the failover service configuration to the server.
 */
public final class ApplyFailoverServiceConfiguration extends ManagerTask {

    /**
     * Static and shared across instances; registered on each session that execute opens.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetFailoverServiceConfigurationMsg.Assembler()
    };

    private final FailoverServiceConfiguration configuration;

    /**
     * The configuration is not null-checked here and goes to createOutgoing as given.
     */
    public ApplyFailoverServiceConfiguration(EventContext context, FailoverServiceConfiguration configuration) {
        super(context);
        this.configuration = configuration;
    }

    /**
     * The assembler is registered on the session before the outgoing message is created against
     * that same session.
     */
    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(SetFailoverServiceConfigurationMsg.createOutgoing(session, configuration));
    }
}
