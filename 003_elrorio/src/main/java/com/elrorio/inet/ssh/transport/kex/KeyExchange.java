/*
 * Base for key exchange methods: it holds the required algorithm name and transport and leaves the
 * client and server exchanges, each returning a KeyCreator, to subclasses.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.security.KeyPair;

public abstract class KeyExchange {
    protected final Transport transport;
    protected final String algorithm;
    /**
     * Static and mutable, so one value is shared across all instances; DHKeyExchange reads it at
     * the start of each run.
     */
    public static boolean bypassCheck;

    /**
     * Rejects a null algorithm or transport through ArgChecks.
     */
    protected KeyExchange(String algorithm, Transport transport) {
        ArgChecks.checkNotNull((Object) algorithm);
        ArgChecks.checkNotNull(transport);
        this.algorithm = algorithm;
        this.transport = transport;
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public abstract KeyCreator runClient(boolean verifySignature, KeyFormat format) throws IOException;

    public abstract KeyCreator runServer(KeyPair pair, KeyFormat format) throws IOException;
}
