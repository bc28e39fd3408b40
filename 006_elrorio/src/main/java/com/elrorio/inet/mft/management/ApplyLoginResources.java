/*
 * Management task whose execute opens a session, registers the SetDBDriversMsg assembler and sends
 * one message holding the drivers array.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.util.event.EventContext;

/**
 * Sends the list of JDBC driver classes to the server.
 */
public final class ApplyLoginResources extends ManagerTask {

    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetDBDriversMsg.Assembler()
    };

    /**
     * The caller's array is kept by reference, so createOutgoing receives its contents as they
     * stand when execute runs.
     */
    private final String[] drivers;

    public ApplyLoginResources(EventContext context, String[] drivers) {
        super(context);
        this.drivers = drivers;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(SetDBDriversMsg.createOutgoing(session, drivers));
    }
}
