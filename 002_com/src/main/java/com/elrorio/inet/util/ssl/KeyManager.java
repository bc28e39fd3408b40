/*
 * Wraps an X509KeyManager so that every alias choice and every alias list yields the one alias
 * given at construction, whatever key type, issuers or socket are asked for. Certificate chain and
 * private key lookups go to the wrapped manager.
 */
package com.elrorio.inet.util.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/** An X509 key manager restricted to one alias of the key manager it wraps. */
public class KeyManager implements X509KeyManager {

    private final X509KeyManager manager;
    private final String alias;

    public KeyManager(X509KeyManager manager, String alias) {
        this.manager = manager;
        this.alias = alias;
    }

    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return alias;
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return alias;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return new String[] {alias};
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return new String[] {alias};
    }

    /**
     * The parameter shadows the field: the alias the caller passes is forwarded unchanged, not
     * replaced by the fixed alias.
     */
    public X509Certificate[] getCertificateChain(String alias) {
        return manager.getCertificateChain(alias);
    }

    public PrivateKey getPrivateKey(String alias) {
        return manager.getPrivateKey(alias);
    }
}
