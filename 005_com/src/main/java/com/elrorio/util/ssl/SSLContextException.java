/*
 * Checked exception with a message, a cause, both or neither; KeystoreSSLContextFactory.create
 * wraps its setup failures in it.
 */
package com.elrorio.util.ssl;

public class SSLContextException extends Exception {

    public SSLContextException() {
    }

    public SSLContextException(String s) {
        super(s);
    }

    public SSLContextException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public SSLContextException(Throwable throwable) {
        super(throwable);
    }
}
