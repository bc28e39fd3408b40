/*
 * Holds server-side handshake settings (client authentication demands plus cipher suite and
 * protocol lists) and applies them to an SSLEngine in server mode. configure sets need-client-auth
 * first and sets want-client-auth only when authentication is not required. Then, while
 * SslEngineStreams.controlFlag is false, it narrows the cipher suites if a list with entries
 * exists and sets the protocols. toString places decoded labels before each field value.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.ArgChecks;

import javax.net.ssl.SSLEngine;

public class ServerSslSettings {

    public final boolean needClientAuth;
    public final boolean wantClientAuth;
    public final String[] cipherSuites;
    public final String[] protocols;
    private static final String[] TO_STRING_PARTS = {decode(""), decode(""), decode(""), decode("")};

    public ServerSslSettings(boolean needClientAuth, boolean wantClientAuth, String[] cipherSuites, String[] protocols) {
        this.needClientAuth = needClientAuth;
        this.wantClientAuth = wantClientAuth;
        this.cipherSuites = cipherSuites;
        // protocols must be non-null because configure hands it straight to setEnabledProtocols;
        // cipherSuites may be null or empty, and either leaves the default suites.
        ArgChecks.checkNotNull(protocols);
        this.protocols = protocols;
    }

    // XOR-decodes an encoded text with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public void configure(SSLEngine engine) {
        engine.setUseClientMode(false);
        engine.setNeedClientAuth(needClientAuth);
        // On SSLEngine, setting want-client-auth replaces any need-client-auth setting, so it is
        // applied only when authentication is not already required; otherwise a required check
        // would be downgraded.
        if (!needClientAuth) {
            engine.setWantClientAuth(wantClientAuth);
        }
        if (!SslEngineStreams.controlFlag) {
            if (cipherSuites != null && cipherSuites.length > 0) {
                engine.setEnabledCipherSuites(cipherSuites);
            }
            engine.setEnabledProtocols(protocols);
        }
    }

    @Override
    public String toString() {
        // The label parts are used in the order 1, 0, 2, 3, one before each of the four fields.
        return TO_STRING_PARTS[1] + needClientAuth +
                TO_STRING_PARTS[0] + wantClientAuth +
                TO_STRING_PARTS[2] + ArrayUtils.toArrayString(cipherSuites) +
                TO_STRING_PARTS[3] + ArrayUtils.toArrayString(protocols) +
                '}';
    }

}
