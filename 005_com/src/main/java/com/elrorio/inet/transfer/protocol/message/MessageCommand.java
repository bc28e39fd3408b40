package com.elrorio.inet.transfer.protocol.message;

/** Asks for a message text: two strings (function and parameter). */
public class MessageCommand extends FtpMessage {

    public final String first;
    public final String second;

    /**
     * Either string may be null, because both are stored unchecked.
     */
    public MessageCommand(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
