package com.elrorio.inet.mft.management.server;

/**
 * The switches the server's service classes read and flip (never set here).
 */
public final class ServerFlags {

    public static boolean active;

    public static boolean breakAfterSingleEntry;

    /**
     * Holds only static switches; never instantiated.
     */
    private ServerFlags() {
    }
}
