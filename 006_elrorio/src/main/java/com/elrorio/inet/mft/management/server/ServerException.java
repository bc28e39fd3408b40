package com.elrorio.inet.mft.management.server;

/**
 * A failover request to the other server failed, or the failover connection could not be set up; wraps the cause.
 */
public class ServerException extends Exception {

    public static boolean abortRequested;

    /**
     * The cause is kept so the caller sees the original failure.
     */
    public ServerException(Throwable cause) {
        super(cause);
    }
}
