/*
 * Builds a management task that sends one test-log-service message built from a service descriptor
 * alone, with no domain name.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.util.event.EventContext;

/**
 * Has the server try the log service a service descriptor names.
 */
public final class ServiceStartRequest extends ManagerTask {

    /**
     * One statically held assembler, shared by all tasks of this class.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new TestLogServiceMsg.Assembler()
    };

    /**
     * The only value sent; it is held by reference, so edits to it before execute runs reach the
     * message.
     */
    private final ServiceDescriptor descriptor;

    public ServiceStartRequest(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        this.descriptor = descriptor;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(TestLogServiceMsg.createOutgoing(session, descriptor));
    }
}
