package com.elrorio.inet.mft.authentication;

/** Turns a password into the form an external user store keeps (MD5Hasher, SHA1Hasher or a custom class). */
public interface Hasher {

    /**
     * The salt comes first, then the value to hash.
     */
    String createHash(String salt, String value);
}
