/*
 * Management task that opens a session and sends one SetWebConfigurationMsg holding a
 * WebConfiguration, an array of TaggedProperties and a byte array.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

/**
 * Sends the web server configuration, the login page texts and the logo to the server.
 */
public final class ApplyWebConfigRequest extends ManagerTask {

    /**
     * Static, shared by all instances, and registered on each session that execute opens.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetWebConfigurationMsg.Assembler()
    };

    private final WebConfiguration configuration;

    private final TaggedProperties[] loginResources;

    private final byte[] logo;

    /**
     * Only the configuration is asserted non-null; loginResources and logo may be null and are
     * passed on as given.
     */
    public ApplyWebConfigRequest(EventContext context, WebConfiguration configuration, TaggedProperties[] loginResources, byte[] logo) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.loginResources = loginResources;
        this.logo = logo;
    }

    /**
     * Registration comes before message creation, so both use the same newly opened session.
     */
    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(SetWebConfigurationMsg.createOutgoing(session, configuration, loginResources, logo));
    }
}
