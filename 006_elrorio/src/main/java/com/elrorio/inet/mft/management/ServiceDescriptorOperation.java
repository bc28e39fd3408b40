/*
 * Builds a management task that sends one test-datastore message built from a service descriptor
 * alone, with no domain name.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.util.event.EventContext;

/**
 * Has the server try the database a service descriptor names.
 */
public final class ServiceDescriptorOperation extends ManagerTask {

    /**
     * Static, so every task of this class registers the same assembler instance.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new TestDatastoreServiceMsg.Assembler()
    };

    /**
     * The only value sent; it is held by reference, so edits to it before execute runs reach the
     * message.
     */
    private final ServiceDescriptor descriptor;

    public ServiceDescriptorOperation(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        this.descriptor = descriptor;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(TestDatastoreServiceMsg.createOutgoing(session, descriptor));
    }
}
