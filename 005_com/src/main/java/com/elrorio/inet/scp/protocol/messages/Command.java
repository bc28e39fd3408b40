package com.elrorio.inet.scp.protocol.messages;

import com.elrorio.util.net.channel.ByteChannel;

/** A remote scp invocation (the command line that starts the transfer). */
public abstract class Command<H extends HandlerBase> extends Message {

    /**
     * Double dispatch: each command hands itself and the channel to its own Handler.
     */
    public abstract void accept(H handler, ByteChannel channel);
}
