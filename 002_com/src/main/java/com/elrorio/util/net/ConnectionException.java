/*
 * Checked exception declared by the SyncRawConnection reads and writes; its constructors pass the
 * message and cause to Exception.
 */
package com.elrorio.util.net;

public class ConnectionException extends Exception {
    public ConnectionException() {
    }

    public ConnectionException(String s) {
        super(s);
    }

    public ConnectionException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ConnectionException(Throwable throwable) {
        super(throwable);
    }
}
