package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * SOCKS 5 authentication methods the client offers.
 */
public enum AuthenticationMethodType {

    NONE(0),
    PASSWORD(2);

    /**
     * The method byte on the wire, the value stored in AuthenticationMethodRequest.methods.
     */
    public final int code;

    AuthenticationMethodType(int code) {
        this.code = code;
    }
}
