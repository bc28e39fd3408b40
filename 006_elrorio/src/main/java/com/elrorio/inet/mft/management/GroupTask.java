/*
 * Builds a management task that sends one store-group message carrying a domain name and a group
 * object.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;

/**
 * Stores a group of the domain on the server.
 */
public final class GroupTask extends ManagerTask {

    /**
     * Static, so one assembler instance serves every task of this class.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new StoreGroupMsg.Assembler()
    };

    private final String domain;
    /**
     * Held by reference; edits to the group before execute runs reach the message.
     */
    private final Group group;

    public GroupTask(EventContext context, String domain, Group group) {
        super(context);
        this.domain = domain;
        this.group = group;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(StoreGroupMsg.createOutgoing(session, domain, group));
    }
}
