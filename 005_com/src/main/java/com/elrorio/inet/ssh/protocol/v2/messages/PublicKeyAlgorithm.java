/*
 * Public-key algorithms, each tying an identifier to a KeyType and a signature algorithm name.
 * Lookups go either from a key object through KeyType or from an identifier string.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import java.security.Key;
import java.security.PublicKey;

public enum PublicKeyAlgorithm {
    RSA("", KeyType.RSA, ""),
    DSA("", KeyType.DSA, "");

    public final String identifier;
    public final KeyType keyType;
    public final String signatureAlgorithm;

    PublicKeyAlgorithm(String identifier, KeyType keyType, String signatureAlgorithm) {
        this.identifier = identifier;
        this.keyType = keyType;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * The key is classified first, so a key of no known type throws from KeyType.typeFor before
     * this loop; after that, the first algorithm with that type is returned.
     */
    public static PublicKeyAlgorithm algorithmFor(PublicKey key) {
        KeyType type = KeyType.typeFor(key);
        for (PublicKeyAlgorithm algorithm : values()) {
            if (algorithm.keyType == type) {
                return algorithm;
            }
        }
        throw new IllegalArgumentException(String.valueOf(key));
    }

    /**
     * Returns the key type's name, not an algorithm identifier.
     */
    public static String formatIdentifierFor(Key key) {
        return KeyType.typeFor(key).name;
    }

    /**
     * Identifiers must match exactly; a null or unmatched identifier throws
     * IllegalArgumentException.
     */
    public static String signatureAlgorithmFor(String identifier) {
        for (PublicKeyAlgorithm algorithm : values()) {
            if (algorithm.identifier.equals(identifier)) {
                return algorithm.signatureAlgorithm;
            }
        }
        throw new IllegalArgumentException(identifier);
    }
}
