/*
 * Abstract base for channel requests, holding the target channel number and whether the sender
 * asked for a reply; subclasses add request fields and a Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;

public abstract class SshMsgChannelRequest<H extends Message.HandlerBase> extends Message<H> {

    public final int recipientChannel;
    public final boolean wantReply;

    private static Message[] messages = new Message[0];

    public static Message[] getMessages() {
        return messages;
    }

    protected SshMsgChannelRequest(int recipientChannel, boolean wantReply) {
        this.recipientChannel = recipientChannel;
        this.wantReply = wantReply;
    }
}
