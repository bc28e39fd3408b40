package com.elrorio.inet.proxy.http.protocol.marshaling;

/**
 * The codec of the client side of an HTTP CONNECT exchange: writes the request, reads the reply.
 */
public final class Messages {

    public static MessageCodec client() {
        return new MessageCodec(new ConnectResponseCodec(), new ConnectRequestCodec());
    }

    private Messages() {
    }
}
