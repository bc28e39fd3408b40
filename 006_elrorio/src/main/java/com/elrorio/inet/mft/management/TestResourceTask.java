package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Asks the server to test the connection to a resource; the server answers OK or an error.
 */
public final class TestResourceTask extends ManagerTask {

    /**
     * No domain is held, and the test message carries only the descriptor.
     */
    private final ResourceDescriptor descriptor;

    public TestResourceTask(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        this.descriptor = descriptor;
    }

    /**
     * This builds a new assembler array on each run and registers it on the session before the
     * test message is sent.
     */
    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, new ManagerMsgAssembler[] {new TestResourceMsg.Assembler()});
        send(TestResourceMsg.createOutgoing(session, descriptor));
    }
}
