/*
 * Registers the SOCKS 4 codecs on the given MessageCodec and returns whatever its set call
 * returns. The connect and bind requests share one CommandRequestCodec, which pairs each command
 * number with a request class and that class's codec. The reply gets a codec of its own.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.BindRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.ConnectRequest;

/**
 * The SOCKS 4 messages and their codecs: the connect (1) and bind (2) requests, and the reply.
 */
public final class Messages {

    public static final int CONNECT = 1;
    public static final int BIND = 2;

    public static MessageCodec init(MessageCodec codec) {
        // One codec serves both request classes, keyed by the numbers CONNECT and BIND above.
        CommandRequestCodec requests = new CommandRequestCodec(
                new CommandRequestCodec.Entry(CONNECT, ConnectRequest.class, new ConnectRequestCodec()),
                new CommandRequestCodec.Entry(BIND, BindRequest.class, new BindRequestCodec()));
        return codec.set(
                new MessageCodec.Entry(CommandRequest.class, requests, ConnectRequest.class, BindRequest.class),
                new MessageCodec.Entry(CommandResponse.class, new CommandResponseCodec(), CommandResponse.class));
    }

    private Messages() {
    }
}
