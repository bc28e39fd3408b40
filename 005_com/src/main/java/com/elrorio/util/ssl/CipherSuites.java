/*
 * Holds an optional list of cipher suite names, applies it to an SSLEngine that it switches into
 * client mode, and renders the list as a string.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ArrayTools;

import javax.net.ssl.SSLEngine;

public class CipherSuites {

    public final String[] cipherSuites;

    public CipherSuites(String... cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    /**
     * Client mode is always set first. A null or empty list leaves the engine's default cipher
     * suites in place, so only a non-empty array replaces them.
     */
    public void configureClient(SSLEngine engine) {
        engine.setUseClientMode(true);
        if (cipherSuites == null) {
            return;
        }
        if (cipherSuites.length > 0) {
            engine.setEnabledCipherSuites(cipherSuites);
        }
    }

    @Override
    public String toString() {
        // The result is prefix, then the array as rendered by ArrayTools.toString, then a closing
        // brace.
        return prefix  + ArrayTools.toString(cipherSuites) + '}';
    }

    /**
     * Assigned once in the static initializer below and read only by toString.
     */
    private static final String prefix;

    static{
        // the string is stored XOR-encoded with a five-character key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }
}
