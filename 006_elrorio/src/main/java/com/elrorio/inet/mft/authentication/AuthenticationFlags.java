package com.elrorio.inet.mft.authentication;

/** The obfuscation switch the authenticators read and flip. */
public class AuthenticationFlags {

    /**
     * Static and mutable: one value is shared by every reader in the JVM.
     */
    public static boolean flag;
}
