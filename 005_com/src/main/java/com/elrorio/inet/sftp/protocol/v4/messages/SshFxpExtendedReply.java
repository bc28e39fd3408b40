/*
 * Base for extended replies that holds only the request id, which each subclass passes to the
 * protected constructor.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;

public abstract class SshFxpExtendedReply<H extends Message.HandlerBase> extends Message<H> {

    public final int id;

    protected SshFxpExtendedReply(int id) {
        this.id = id;
    }
}
