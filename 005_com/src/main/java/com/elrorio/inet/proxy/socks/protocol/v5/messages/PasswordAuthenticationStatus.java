package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * Status codes of the reply to a username/password authentication.
 */
public enum PasswordAuthenticationStatus {

    /**
     * Only success is named; any other status stays a plain int in the response.
     */
    SUCCESS(0);

    public final int code;

    PasswordAuthenticationStatus(int code) {
        this.code = code;
    }
}
