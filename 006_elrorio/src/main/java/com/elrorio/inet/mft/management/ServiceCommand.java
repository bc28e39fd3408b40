/*
 * Builds a management task that sends one test-authentication message built from a service
 * descriptor, a login and a password, with no domain name.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.util.event.EventContext;

/**
 * Has the server try a login and password against an authentication service descriptor.
 */
public final class ServiceCommand extends ManagerTask {

    /**
     * Static, so every task of this class shares this one assembler instance.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new TestAuthenticationServiceMsg.Assembler()
    };

    private final ServiceDescriptor descriptor;
    private final String login;
    /**
     * Kept as a String for as long as the task object lives and passed unchanged to
     * createOutgoing.
     */
    private final String password;

    public ServiceCommand(EventContext context, ServiceDescriptor descriptor, String login, String password) {
        super(context);
        this.descriptor = descriptor;
        this.login = login;
        this.password = password;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        // The descriptor, login and password go in the constructor's order; an exception from an
        // earlier step skips this send.
        send(TestAuthenticationServiceMsg.createOutgoing(session, descriptor, login, password));
    }
}
