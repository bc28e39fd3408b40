/*
 * Checks host keys against a store of known keys: a host and key pair passes only if the store
 * reports it as known. Any failure, whether an unknown key or an exception from the lookup,
 * reaches the caller as an OperationException.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.ArgChecks;

import java.net.InetAddress;
import java.security.PublicKey;

public class HostKeyFingerprintVerifier implements HostKeyVerificationService {

    private static final String prefix = "".intern();

    private final SshHostKeys knownKeys;

    public HostKeyFingerprintVerifier(SshHostKeys knownKeys) {
        ArgChecks.requireNonNull(knownKeys);
        this.knownKeys = knownKeys;
    }

    public SshHostKeys getKnownKeys() {
        return knownKeys;
    }

    @Override
    public void assertKeyValid(InetAddress host, PublicKey key) throws OperationException {
        try {
            // For an unknown pair, the InvalidHostKeyException thrown here is caught below and
            // passed through wrap as the same instance.
            if (!knownKeys.contains(host, key)) {
                throw new InvalidHostKeyException(host, key);
            }
        } catch (Exception e) {
            // Exceptions from contains, unchecked ones included, are wrapped in
            // OperationException.
            throw OperationException.wrap(e);
        }
    }

    @Override
    public String toString() {
        return prefix + knownKeys + '}';
    }
}
