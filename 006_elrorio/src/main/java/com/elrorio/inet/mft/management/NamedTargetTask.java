package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.util.event.EventContext;

/**
 * Starts the named domain (the console client's command); the server answers OK or an error.
 */
public final class NamedTargetTask extends ManagerTask {

    private final String domain;

    public NamedTargetTask(EventContext context, String domain) {
        super(context);
        this.domain = domain;
    }

    /**
     * A fresh StartDomainMsg assembler is registered each run before send. The domain name is the
     * only payload, and it is passed unchecked.
     */
    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, new ManagerMsgAssembler[] {new StartDomainMsg.Assembler()});
        send(StartDomainMsg.createOutgoing(session, domain));
    }
}
