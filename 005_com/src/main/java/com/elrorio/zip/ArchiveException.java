/*
 * Checked exception for archive operations. The Throwable constructor uses the cause's message, or
 * its toString when that message is null, so a non-null cause always gives a non-null message. A
 * static Message array is also kept behind a setter and a getter.
 */
package com.elrorio.zip;

import com.elrorio.inet.ssh.protocol.messages.Message;

/**
 * Implementations of the <code>Archive</code> interface throw this exception to describe internal
 * operation-related problems.
 *
 * @see Archive
 *
 */
public class ArchiveException extends Exception {

    public ArchiveException() {
    }

    public ArchiveException(final String s) {
        super(s);
    }

    public ArchiveException(final String s, final Throwable wrap) {
        super(s, wrap);
    }

    public ArchiveException(final Throwable wrap) {
        super(wrap.getMessage() != null ? wrap.getMessage() : wrap.toString(), wrap);
    }

    public static void setMessages(Message[] messages) {
        ArchiveException.messages = messages;
    }

    public static Message[] getMessages() {
        return messages;
    }

    static {
        if(getMessages()!=null) {
            setMessages(new Message[2]);
        }
    }

    private static Message[] messages;
}
