/*
 * Builds a management task that sends one set-transport-services message carrying a domain name,
 * an array of service descriptors and an array of configurations together.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.util.event.EventContext;

/**
 * Sets the transport services of the domain on the server with their configurations.
 */
public final class UpdateServicesRequest extends ManagerTask {

    private final String domain;
    private final ServiceDescriptor[] services;
    /**
     * Like services, this array is stored, not copied; this class never compares the two arrays'
     * lengths or orders, so both reach createOutgoing exactly as the caller built them.
     */
    private final Configuration[] configurations;

    public UpdateServicesRequest(EventContext context, String domain, ServiceDescriptor[] services, Configuration[] configurations) {
        super(context);
        this.domain = domain;
        this.services = services;
        this.configurations = configurations;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        // A new assembler and array are made on every execute, so none is shared between runs.
        registerAssemblers(session, new ManagerMsgAssembler[] {new SetTransportServicesMsg.Assembler()});
        // The arguments keep the constructor's order; an exception from an earlier step leaves
        // execute before this send.
        send(SetTransportServicesMsg.createOutgoing(session, domain, services, configurations));
    }
}
