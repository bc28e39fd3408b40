/*
 * Builds a management task that sends one message naming a domain and a template name, for the
 * server to delete that template.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.util.event.EventContext;

/**
 * Deletes the named account template of the domain on the server.
 */
public final class DeleteAccountTemplateTask extends ManagerTask {

    /**
     * Held statically, so one assembler instance is shared by all tasks of this class.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new DeleteAccountTemplateMsg.Assembler()
    };

    private final String domain;
    private final String templateName;

    /**
     * Both strings are stored as given; nothing here checks them for null or empty before they go
     * into the message.
     */
    public DeleteAccountTemplateTask(EventContext context, String domain, String templateName) {
        super(context);
        this.domain = domain;
        this.templateName = templateName;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(DeleteAccountTemplateMsg.createOutgoing(session, domain, templateName));
    }
}
