/*
 * Pairs a text with the ErrorCategory that classifies it, both fixed at construction.
 */
package com.elrorio.inet.transfer.protocol.message;

/** A text with its error category. */
public class TextEnum extends FtpMessage {

    public final String text;
    public final ErrorCategory category;

    public TextEnum(String text, ErrorCategory category) {
        this.text = text;
        this.category = category;
    }
}
