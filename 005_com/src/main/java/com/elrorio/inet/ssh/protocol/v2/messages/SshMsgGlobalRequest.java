/*
 * Base for global request messages, holding the wantReply flag that any subclass must supply
 * through the protected constructor.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;

public abstract class SshMsgGlobalRequest<H extends Message.HandlerBase> extends Message<H> {

    public final boolean wantReply;

    protected SshMsgGlobalRequest(boolean wantReply) {
        this.wantReply = wantReply;
    }
}
