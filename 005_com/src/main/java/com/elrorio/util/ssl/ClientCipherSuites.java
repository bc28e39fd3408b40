/*
 * Holds an optional list of cipher suites and applies it to an SSLEngine that acts as a client.
 * configure always switches the engine to client mode and narrows its enabled suites only when a
 * list with entries is present. toString joins a decoded prefix with the array text.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ArrayUtils;

import javax.net.ssl.SSLEngine;

public class ClientCipherSuites {

    /**
     * Kept exactly as passed. Calling with no arguments gives an empty array, while an explicit
     * null gives null; both leave the engine's default suites in place.
     */
    public final String[] cipherSuites;
    private static final String TO_STRING_PREFIX = decode("");

    public ClientCipherSuites(String... cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    // XOR-decodes an encoded text with a repeating five-value key
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index modulo 5, so index 7 gives 7 % 5
        // = 2 and key 26. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public void configure(SSLEngine engine) {
        engine.setUseClientMode(true);
        // When controlFlag is false, this test is simply that cipherSuites is non-null and has at
        // least one entry.
        if ((SslEngineStreams.controlFlag || cipherSuites != null) && cipherSuites.length > 0) {
            engine.setEnabledCipherSuites(cipherSuites);
        }
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + ArrayUtils.toArrayString(cipherSuites) +
                '}';
    }

}
