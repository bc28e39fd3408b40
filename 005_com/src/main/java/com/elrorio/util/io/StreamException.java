/*
 * An IOException subclass. The constructors that take a cause attach it with initCause, and the
 * cause-only constructor leaves the message null.
 */
package com.elrorio.util.io;

import java.io.IOException;

@SuppressWarnings("serial")
public class StreamException extends IOException {

    public StreamException() {
        // do nothing
    }

    public StreamException(String s) {
        super(s);
    }

    public StreamException(String s, Throwable throwable) {
        super(s);
        initCause(throwable);
    }

    public StreamException(Throwable cause) {
        initCause(cause);
    }
}
