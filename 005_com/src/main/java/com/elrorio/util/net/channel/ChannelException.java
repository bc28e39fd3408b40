/*
 * Checked IOException base for channel errors, declared by ByteChannel, ByteWriter and the message
 * reader and writer methods.
 */
package com.elrorio.util.net.channel;

import java.io.IOException;

public class ChannelException extends IOException {

    private static final long serialVersionUID = 4758387160856108206L;

    /**
     * An existing ChannelException is returned unchanged, so wrapping more than once does not
     * nest.
     */
    public static ChannelException wrap(Throwable cause) {
        return cause instanceof ChannelException ? (ChannelException) cause : new ChannelException(cause);
    }

    public ChannelException() {
    }

    public ChannelException(String message) {
        super(message);
    }

    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message is the cause's message, or the cause's toString when it has none.
     */
    public ChannelException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
