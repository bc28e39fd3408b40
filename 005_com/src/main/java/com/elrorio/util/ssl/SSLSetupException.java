/*
 * Checked exception that only wraps a cause; SSLContexts throws it.
 */
package com.elrorio.util.ssl;

public class SSLSetupException extends Exception {

    public SSLSetupException(Throwable cause) {
        super(cause);
    }

}
