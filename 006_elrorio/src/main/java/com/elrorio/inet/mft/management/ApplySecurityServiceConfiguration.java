/*
 * Management task that opens a session and sends one SetSecurityServiceConfigurationMsg built from
 * a SecurityServiceConfiguration.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;

/**
 * Sends the security service configuration to the server.
 */
public final class ApplySecurityServiceConfiguration extends ManagerTask {

    /**
     * Static and shared across instances; registered on each session that execute opens.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetSecurityServiceConfigurationMsg.Assembler()
    };

    private final SecurityServiceConfiguration configuration;

    /**
     * The configuration is not null-checked here and goes to createOutgoing as given.
     */
    public ApplySecurityServiceConfiguration(EventContext context, SecurityServiceConfiguration configuration) {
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
        send(SetSecurityServiceConfigurationMsg.createOutgoing(session, configuration));
    }
}
