/*
 * Builds a management task that sends one set-restriction-services message carrying a domain name
 * and an array of service descriptors.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Sends the domain's restriction services (limits, authorization) to the server.
 */
public final class ServiceDescriptorTask extends ManagerTask {

    /**
     * One statically held assembler, shared by all tasks of this class.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetRestrictionServicesMsg.Assembler()
    };

    private final String domain;
    /**
     * The array is stored, not copied, so changes to it or its elements before execute runs are
     * what gets sent; its order and length pass through unchanged.
     */
    private final ServiceDescriptor[] descriptors;

    public ServiceDescriptorTask(EventContext context, String domain, ServiceDescriptor[] descriptors) {
        super(context);
        this.domain = domain;
        this.descriptors = descriptors;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(SetRestrictionServicesMsg.createOutgoing(session, domain, descriptors));
    }
}
