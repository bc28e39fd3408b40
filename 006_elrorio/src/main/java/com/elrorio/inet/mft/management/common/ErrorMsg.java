/*
 * Represents an error reply among the manager messages, carrying a required code and a text
 * message alongside the session and id kept by ManagerMsg. accept dispatches by casting the
 * handler to ErrorMsg.Handler, so only handlers of that type may be passed. getParametersString
 * lays out the id, code and message between fixed labels taken from TEXT.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ErrorMsg extends ManagerMsg {
    private final String code;
    private final String message;
    /**
     * Four labels decoded once at class load: index 0 is the message name, and indexes 3, 1 and 2
     * come before the id, code and message.
     */
    private static final String[] TEXT = { decodeString(toMaskedChars("")), decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")), decodeString(toMaskedChars("")) };

    public ErrorMsg(Session session, long id, String code, String message) {
        super(session, id);
        Assert.notNull(code);
        this.code = code;
        // A null message is stored as the empty string, so getMessage never returns null; a null
        // code is instead rejected above.
        this.message = message != null ? message : "";
    }

    public String getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public String getName() {
        return TEXT[0];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        // Output order is TEXT[3], id, TEXT[1], code, TEXT[2], message.
        sb.append(TEXT[3]).append(this.id).append(TEXT[1]).append(this.code)
                .append(TEXT[2]).append(this.message);
        return sb.toString();
    }

    /**
     * A handler that does not implement ErrorMsg.Handler causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((ErrorMsg.Handler) handler).handle(this);
    }

    private static char[] toMaskedChars(String input) {
        char[] chars = input.toCharArray();
        // XORs the character with 0x20 only for a one-character input; any other length is
        // returned as is.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x20);
        return chars;
    }

    // Reverses the XOR masking of an embedded string.
    private static String decodeString(char[] chars) {
        // Same position-modulo-5 XOR as in the other classes, with this class's own five keys, for
        // example 116 at position 0.
        int sLen = chars.length;
        for (int sPos = 0; sLen > sPos; sPos++) {
            char curChar = chars[sPos];
            final int keyChar;

            switch(sPos % 5) {
                case 0:
                    keyChar = 116;
                    break;
                case 1:
                    keyChar = 108;
                    break;
                case 2:
                    keyChar = 11;
                    break;
                case 3:
                    keyChar = 58;
                    break;
                default:
                    keyChar = 32;
            }

            chars[sPos] = (char) (curChar ^ keyChar);
        }
        return (new String(chars)).intern();
    }

    /**
     * Callback implemented by code that reacts to incoming error messages.
     */
    public abstract interface Handler extends EventHandler
    {
      public abstract void handle(ErrorMsg message);
    }
}
