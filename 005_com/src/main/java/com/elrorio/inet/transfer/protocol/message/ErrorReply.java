package com.elrorio.inet.transfer.protocol.message;

/** The reply to a command that failed: its error code. */
public class ErrorReply extends FtpMessage {

    public final ErrorCode errorCode;

    /**
     * Stored unchecked, so a null code is accepted here.
     */
    public ErrorReply(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
