package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.math.BigInteger;

/**
 * The fixed Diffie-Hellman groups (RFC 2409, RFC 3526): modulus p and generator g.
 * The moduli were stored as hidden strings and stay blank (zero) here.
 */
public enum DiffieHellmanGroup {
    GROUP_1,
    GROUP_14,
    GROUP_15,
    GROUP_16,
    GROUP_17,
    GROUP_18;

    public final BigInteger p = BigInteger.ZERO;
    /**
     * All six groups use generator 2. Each constant has its own final p and g.
     */
    public final BigInteger g = BigInteger.valueOf(2);
}
