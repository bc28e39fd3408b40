/*
 * Builds a management task that sends the server one message carrying a domain name and an account
 * template, built on the session that createConnection returns.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.event.EventContext;

/**
 * Stores an account template of the domain on the server.
 */
public final class CreateAccountTask extends ManagerTask {

    /**
     * This single assembler instance is held statically, so every task of this class shares it and
     * registers it on each session it uses.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new StoreAccountTemplateMsg.Assembler()
    };

    private final String domain;
    private final AccountTemplate template;

    public CreateAccountTask(EventContext context, String domain, AccountTemplate template) {
        super(context);
        this.domain = domain;
        this.template = template;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(StoreAccountTemplateMsg.createOutgoing(session, domain, template));
    }
}
