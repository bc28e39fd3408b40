/*
 * Management task that opens a session, registers the KickUserMsg assembler on it and sends one
 * KickUserMsg. The message names a domain and a login and carries a flag saying whether to disable
 * the account as well.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.util.event.EventContext;

/**
 * Disconnects an account's sessions on the server; disableAccount also disables the account (the user's answer to the confirmation).
 */
public final class AccountOperation extends ManagerTask {

    /**
     * Shared by all instances; execute registers these on each new session before building the
     * message.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new KickUserMsg.Assembler()
    };

    private final String domain;
    private final String login;
    private final boolean disableAccount;

    public AccountOperation(EventContext context, String domain, String login, boolean disableAccount) {
        super(context);
        this.domain = domain;
        this.login = login;
        // Passed unchanged to KickUserMsg.createOutgoing as the disable flag.
        this.disableAccount = disableAccount;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(KickUserMsg.createOutgoing(session, domain, login, disableAccount));
    }
}
