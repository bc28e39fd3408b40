/*
 * IOException type declared by Connectable.connect, outside the ChannelException hierarchy.
 */
package com.elrorio.util.net.channel;

import java.io.IOException;

public class ChannelIOException extends IOException {

    public static ChannelIOException wrap(Throwable cause) {
        // An existing ChannelIOException is returned as is; anything else is wrapped with the
        // cause's message or its toString.
        return cause instanceof ChannelIOException ? (ChannelIOException) cause : new ChannelIOException(cause);
    }

    public ChannelIOException() {
    }

    public ChannelIOException(String message) {
        super(message);
    }

    public ChannelIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChannelIOException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
