package com.elrorio.inet.transfer.protocol.message;

/** The greeting reply: a type and a length. */
public class GreetingReply extends FtpMessage {

    public final int type;
    public final int length;

    /**
     * Both values are stored as given, and no range is enforced here.
     */
    public GreetingReply(int type, int length) {
        this.type = type;
        this.length = length;
    }
}
