package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.util.event.EventContext;

/**
 * Stops all domains (the console client's command); the server answers OK or an error.
 */
public final class StatusCheckTask extends ManagerTask {

    public StatusCheckTask(EventContext context) {
        super(context);
    }

    /**
     * There is no payload beyond the session. A new assembler array is built each run and
     * registered before the stop-all message.
     */
    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, new ManagerMsgAssembler[] {new StopDomainsMsg.Assembler()});
        send(StopDomainsMsg.createOutgoing(session));
    }
}
