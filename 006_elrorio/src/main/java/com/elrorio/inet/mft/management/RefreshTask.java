package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.util.event.EventContext;

/**
 * Starts all domains (the console client's command); the server answers OK or an error.
 */
public final class RefreshTask extends ManagerTask {

    public RefreshTask(EventContext context) {
        super(context);
    }

    /**
     * There is no payload beyond the session. A new assembler array is built on each run and
     * registered before the start-all message.
     */
    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, new ManagerMsgAssembler[] {new StartDomainsMsg.Assembler()});
        send(StartDomainsMsg.createOutgoing(session));
    }
}
