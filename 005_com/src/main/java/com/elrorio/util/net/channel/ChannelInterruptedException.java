/*
 * ChannelException that MessageChannel.read throws when the codec raises an
 * InterruptedIOException, which it keeps as the cause.
 */
package com.elrorio.util.net.channel;

public class ChannelInterruptedException extends ChannelException {

    private static final long serialVersionUID = 2205265655191868904L;

    public ChannelInterruptedException() {
    }

    public ChannelInterruptedException(String message) {
        super(message);
    }

    public ChannelInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message is the cause's message, or its toString when the cause has none.
     */
    public ChannelInterruptedException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
