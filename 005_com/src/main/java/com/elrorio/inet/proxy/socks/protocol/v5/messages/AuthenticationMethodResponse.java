package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * The server's choice among the offered authentication methods.
 */
public class AuthenticationMethodResponse extends Message {

    public final int method;

    /**
     * The code the server chose, kept as given with no range check.
     */
    public AuthenticationMethodResponse(int method) {
        this.method = method;
    }

    @Override
    public String toString() {
        return "AuthenticationMethodResponse{method=" + method + '}';
    }
}
