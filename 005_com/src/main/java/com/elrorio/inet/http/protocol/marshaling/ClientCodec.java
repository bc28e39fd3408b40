/*
 * Client-side message codec: read parses an incoming response through responseCodec, and write
 * sends an outgoing request through requestCodec, so one object handles both directions of a
 * client connection.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Message;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads responses and writes requests on the client side.
 */
public class ClientCodec implements StreamCodec<Message> {

    private final ResponseCodec responseCodec;
    private final RequestCodec requestCodec;

    public static ClientCodec defaultCodec() {
        // The fresh RequestCodec passes through Requests.init before use, so the default codec
        // gets whatever setup that method applies.
        return new ClientCodec(new ResponseCodec(), Requests.init(new RequestCodec()));
    }

    public ClientCodec(ResponseCodec responseCodec, RequestCodec requestCodec) {
        this.responseCodec = responseCodec;
        this.requestCodec = requestCodec;
    }
    
    @Override
    public Message read(InputStream stream) throws IOException {
        return responseCodec.read(stream);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        requestCodec.write(message, stream);
    }

}
