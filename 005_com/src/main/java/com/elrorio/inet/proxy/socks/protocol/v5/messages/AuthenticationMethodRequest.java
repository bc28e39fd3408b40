/*
 * Holds the method codes a SOCKS 5 client offers. The varargs constructor turns
 * AuthenticationMethodType values into their codes, in the given order, and passes them to the
 * array constructor, which rejects null.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import com.elrorio.util.ArgChecks;

import java.util.Arrays;

/**
 * The client's greeting: the authentication methods it supports.
 */
public class AuthenticationMethodRequest extends Message {

    public final int[] methods;

    public AuthenticationMethodRequest(int[] methods) {
        ArgChecks.checkNotNull(methods);
        // The array is kept as passed, not copied, so later changes to the caller's array show
        // here.
        this.methods = methods;
    }

    public AuthenticationMethodRequest(AuthenticationMethodType... types) {
        this(codes(types));
    }

    private static int[] codes(AuthenticationMethodType[] types) {
        int[] codes = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            codes[i] = types[i].code;
        }
        return codes;
    }

    @Override
    public String toString() {
        return "AuthenticationMethodRequest{methods=" + Arrays.toString(methods) + '}';
    }
}
