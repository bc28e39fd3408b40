/*
 * Base for codecs of the authentication sub-negotiation, which uses version number 1. It offers a
 * version check whose IOException message is a static prefix, built once at class load, followed
 * by the rejected number.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;

public abstract class BaseAuthenticationCodec implements StreamCodec<Message> {

    protected static final int VERSION = 1;

    private static final String versionErrorPrefix;
    static {
        // chars and buffer are the same array, so each char of encoded is XORed in place, with the
        // key chosen by index modulo 7 and combined with seed 64.
        String encoded = "";
        char[] chars = encoded.toCharArray();
        char[] buffer = chars;
        int length = chars.length, i = 0;
        int seed = 64;
        for(; length > i;){
            char c = buffer[i];
            switch(i % 7) {
                case 4: c ^= (seed ^ 76); break;
                case 2: c ^= (seed ^ 9); break;
                case 3:  c ^= (seed ^ 94); break;
                case 1: c ^= (seed ^ 29); break;
                case 0: c ^= (seed ^ 32); break;
                case 5: c ^= (seed ^ 104); break;
                default: c ^= (seed ^ 122);
            }
            buffer[i++] = c;
        }
        versionErrorPrefix = new String(buffer).intern();
    }

    /**
     * Throws for every value except 1; version 5 yields the prefix followed by "5".
     */
    protected void assertVersionSupported(int version) throws IOException {
        if (version != VERSION) {
            throw new IOException(versionErrorPrefix + version);
        }
    }
}
