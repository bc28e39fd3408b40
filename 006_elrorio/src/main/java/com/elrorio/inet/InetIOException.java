package com.elrorio.inet;

import java.io.IOException;

/**
 * I/O exception that can also be built from the message of another throwable.
 */
public class InetIOException extends IOException {

    public InetIOException() {
    }

    public InetIOException(String s) {
        super(s);
    }

    public InetIOException(Throwable throwable) {
        super(throwable.getMessage());
    }
}
