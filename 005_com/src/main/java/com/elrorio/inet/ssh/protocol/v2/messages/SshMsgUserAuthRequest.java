/*
 * Base for user authentication request messages. Each subclass supplies the username and service
 * name through the protected constructor and adds its own method-specific fields.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;

public abstract class SshMsgUserAuthRequest<H extends Message.HandlerBase> extends Message<H> {

    public final String username;
    public final String serviceName;

    protected SshMsgUserAuthRequest(String username, String serviceName) {
        this.username = username;
        this.serviceName = serviceName;
    }
}
