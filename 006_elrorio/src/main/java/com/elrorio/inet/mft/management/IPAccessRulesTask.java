/*
 * Builds a management task that sends the server one message with a domain name and an array of IP
 * access rules.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;

/**
 * Sends the domain's IP access rules to the server.
 */
public final class IPAccessRulesTask extends ManagerTask {

    /**
     * One statically held assembler, shared by all tasks of this class.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetAccessRulesMsg.Assembler()
    };

    private final String domain;
    /**
     * The array is stored, not copied, so changes the caller makes to it or its elements before
     * execute runs are what gets sent; an empty array passes through unchanged.
     */
    private final IPAccessRule[] rules;

    public IPAccessRulesTask(EventContext context, String domain, IPAccessRule[] rules) {
        super(context);
        this.domain = domain;
        this.rules = rules;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(SetAccessRulesMsg.createOutgoing(session, domain, rules));
    }
}
