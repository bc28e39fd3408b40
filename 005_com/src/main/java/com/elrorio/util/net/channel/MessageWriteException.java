/*
 * ChannelException that MessageChannel.write throws for any codec or flush failure, keeping the
 * original failure as its cause.
 */
package com.elrorio.util.net.channel;

public class MessageWriteException extends ChannelException {

    private static final long serialVersionUID = -4356467152902486156L;

    public MessageWriteException() {
    }

    public MessageWriteException(String message) {
        super(message);
    }

    public MessageWriteException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message is the cause's message, or its toString when the cause has none.
     */
    public MessageWriteException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
