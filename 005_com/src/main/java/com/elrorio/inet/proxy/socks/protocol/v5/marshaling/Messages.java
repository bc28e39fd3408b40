/*
 * Registers every SOCKS 5 codec on the given MessageCodec and returns whatever its set call
 * returns. These cover the method greeting and the server's choice, the username/password request
 * and its reply, the command requests and the command reply. The three command request classes
 * share one CommandRequestCodec, which pairs each command number with its class and codec.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.AssociateUdpRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.BindRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationResponse;

/**
 * The SOCKS 5 messages and their codecs: method negotiation, password authentication, the
 * connect (1), bind (2) and UDP associate (3) requests, and the reply.
 */
public final class Messages {

    public static MessageCodec init(MessageCodec codec) {
        // Command numbers 1, 2 and 3 pair with the connect, bind and UDP associate requests, and
        // each pair carries its own codec.
        CommandRequestCodec requests = new CommandRequestCodec(
                new CommandRequestCodec.Entry(1, ConnectRequest.class, new ConnectRequestCodec()),
                new CommandRequestCodec.Entry(2, BindRequest.class, new BindRequestCodec()),
                new CommandRequestCodec.Entry(3, AssociateUdpRequest.class, new AssociateUdpRequestCodec()));
        // Each entry gives a class, its codec and then one or more classes. Only the command
        // request entry lists more than one: the three request classes that share the requests
        // codec.
        return codec.set(
                new MessageCodec.Entry(AuthenticationMethodRequest.class, new AuthenticationMethodRequestCodec(),
                        AuthenticationMethodRequest.class),
                new MessageCodec.Entry(AuthenticationMethodResponse.class, new AuthenticationMethodResponseCodec(),
                        AuthenticationMethodResponse.class),
                new MessageCodec.Entry(PasswordAuthenticationRequest.class, new PasswordAuthenticationRequestCodec(),
                        PasswordAuthenticationRequest.class),
                new MessageCodec.Entry(PasswordAuthenticationResponse.class, new PasswordAuthenticationResponseCodec(),
                        PasswordAuthenticationResponse.class),
                new MessageCodec.Entry(CommandRequest.class, requests, ConnectRequest.class, BindRequest.class,
                        AssociateUdpRequest.class),
                new MessageCodec.Entry(CommandResponse.class, new CommandResponseCodec(), CommandResponse.class));
    }

    private Messages() {
    }
}
