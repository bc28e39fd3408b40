/*
 * Builds a management task that sends one delete-account message, naming a domain and a login,
 * over the session createConnection returns.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.util.event.EventContext;

/**
 * Deletes an account of the domain on the server.
 */
public final class DeleteAccountRequest extends ManagerTask {

    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new DeleteAccountMsg.Assembler()
    };

    private final String domain;
    private final String login;

    public DeleteAccountRequest(EventContext context, String domain, String login) {
        super(context);
        this.domain = domain;
        this.login = login;
    }

    /**
     * The same session goes to registerAssemblers and to createOutgoing; an exception from any
     * step propagates out of execute and skips the steps after it.
     */
    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(DeleteAccountMsg.createOutgoing(session, domain, login));
    }
}
