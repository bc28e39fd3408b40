/*
 * Management task that opens a session and sends one SetEmailServiceConfigurationMsg built from an
 * EmailServiceConfiguration and a Properties object.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import java.util.Properties;
import com.elrorio.util.event.EventContext;

/**
 * Sends the e-mail service configuration and its properties to the server.
 */
public final class ApplyEmailServiceConfiguration extends ManagerTask {

    /**
     * Static and shared across instances; registered on each session that execute opens.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetEmailServiceConfigurationMsg.Assembler()
    };

    private final EmailServiceConfiguration configuration;
    private final Properties properties;

    /**
     * Neither argument is null-checked here; both are handed to
     * SetEmailServiceConfigurationMsg.createOutgoing as given.
     */
    public ApplyEmailServiceConfiguration(EventContext context, EmailServiceConfiguration configuration, Properties properties) {
        super(context);
        this.configuration = configuration;
        this.properties = properties;
    }

    /**
     * The assembler is registered on the session before the outgoing message is created against
     * that same session.
     */
    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(SetEmailServiceConfigurationMsg.createOutgoing(session, configuration, properties));
    }
}
