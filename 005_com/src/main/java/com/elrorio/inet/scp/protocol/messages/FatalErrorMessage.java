/*
 * Carries the text of a fatal error reply.
 */
package com.elrorio.inet.scp.protocol.messages;

public class FatalErrorMessage extends Message {

    public final String message;

    public FatalErrorMessage(String message) {
        this.message = message;
    }
}
