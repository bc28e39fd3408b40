/*
 * Management task that opens a session and sends one SetManagerConfigurationMsg built from a
 * ManagerConfiguration.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.EventContext;

/**
 * Sends the manager port's configuration to the server.
 */
public final class ApplyManagerConfiguration extends ManagerTask {

    /**
     * Static and shared across instances; registered on each session that execute opens.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetManagerConfigurationMsg.Assembler()
    };

    private final ManagerConfiguration configuration;

    public ApplyManagerConfiguration(EventContext context, ManagerConfiguration configuration) {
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
        send(SetManagerConfigurationMsg.createOutgoing(session, configuration));
    }
}
