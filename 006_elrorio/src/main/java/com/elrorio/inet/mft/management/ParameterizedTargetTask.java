/*
 * Builds a management task that sends one stop-domain message naming a single domain.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.util.event.EventContext;

/**
 * Stops the named domain (the console client's command); the server answers OK or an error.
 */
public final class ParameterizedTargetTask extends ManagerTask {

    /**
     * The domain name is the only value that goes into the message.
     */
    private final String domain;

    public ParameterizedTargetTask(EventContext context, String domain) {
        super(context);
        this.domain = domain;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        // A new assembler and array are made on every execute, so none is shared between runs.
        registerAssemblers(session, new ManagerMsgAssembler[] {new StopDomainMsg.Assembler()});
        send(StopDomainMsg.createOutgoing(session, domain));
    }
}
