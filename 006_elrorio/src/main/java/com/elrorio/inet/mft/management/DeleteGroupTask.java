/*
 * Builds a management task whose execute sends one delete-group message for a domain name and a
 * group name.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.util.event.EventContext;

/**
 * Deletes a group of the domain on the server; the server answers OK or an error.
 */
public final class DeleteGroupTask extends ManagerTask {

    private final String domain;
    private final String groupName;

    public DeleteGroupTask(EventContext context, String domain, String groupName) {
        super(context);
        this.domain = domain;
        this.groupName = groupName;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        // A new array and a new assembler are made on every execute, so no assembler instance is
        // shared between runs, unlike the classes that keep a static array.
        registerAssemblers(session, new ManagerMsgAssembler[] {new DeleteGroupMsg.Assembler()});
        send(DeleteGroupMsg.createOutgoing(session, domain, groupName));
    }
}
