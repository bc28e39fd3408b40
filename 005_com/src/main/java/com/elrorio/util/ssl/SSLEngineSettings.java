/*
 * Carries server-side engine options and applies them to an SSLEngine in server mode. The options
 * are the client authentication flags, an optional cipher suite list and a required protocol list.
 * toString joins these values with labels built once in the static initializer.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Config;

import javax.net.ssl.SSLEngine;

public class SSLEngineSettings {

    public final boolean needClientAuth;
    public final boolean wantClientAuth;
    public final String[] cipherSuites;
    public final String[] protocols;

    /**
     * protocols must not be null, which Config.requireNonNull checks; cipherSuites may be null.
     */
    public SSLEngineSettings(boolean needClientAuth, boolean wantClientAuth, String[] cipherSuites,
                             String[] protocols) {
        this.needClientAuth = needClientAuth;
        this.wantClientAuth = wantClientAuth;
        this.cipherSuites = cipherSuites;
        Config.requireNonNull(protocols);
        this.protocols = protocols;
    }

    /**
     * wantClientAuth is applied only when needClientAuth is false, because on an SSLEngine setting
     * either flag clears the other. Calling setWantClientAuth(false) after setNeedClientAuth(true)
     * would cancel the requirement. Cipher suites are replaced only when the list is non-empty,
     * but protocols are always replaced.
     */
    public void configureServer(SSLEngine engine) {
        engine.setUseClientMode(false);
        engine.setNeedClientAuth(needClientAuth);
        if (!needClientAuth) {
            engine.setWantClientAuth(wantClientAuth);
        }
        if (cipherSuites != null && cipherSuites.length > 0) {
            engine.setEnabledCipherSuites(cipherSuites);
        }
        engine.setEnabledProtocols(protocols);
    }

    @Override
    public String toString() {
        // The labels are used in the order 0, 2, 1, 3, so their positions in the table do not
        // follow the field order.
        return labels[0] + needClientAuth + labels[2] + wantClientAuth + labels[1] + ArrayTools.toString(cipherSuites)
                + labels[3] + ArrayTools.toString(protocols) + '}';
    }

    private static final String[] labels;

    static{
        // strings are stored XOR-encoded with a five-character key
        String[] labelsValues = new String[]{"", "", "", ""};
        for (int n = 0; n < labelsValues.length; n++) {
            char[] chars = labelsValues[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 7;
                        break;
                    case 3:
                        key = 58;
                        break;
                    default:
                        key = 40;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            labelsValues[n] = new String(chars).intern();
        }
        labels = labelsValues;
    }
}
