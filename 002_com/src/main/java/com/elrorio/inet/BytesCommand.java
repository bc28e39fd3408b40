/*
 * A request command that carries a raw byte payload. It is built either from bytes or from a
 * string passed through StringTools.encode with strings[0], and getText reverses that with
 * StringTools.decode and the same strings[0]. getParametersString joins the request id with that
 * text, and accept hands the command to a BytesCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class BytesCommand extends RequestCommand {

    private final byte[] data;

    public BytesCommand(Session session, byte[] data) {
        super(session);

        // A null payload is rejected here, so getData and getText never see null; the array
        // reference is kept as given.
        Assert.notNull(data);
        this.data = data;
    }

    public BytesCommand(Session session, String data) {
        // Encodes with strings[0], the same argument getText passes to decode, so text in and text
        // out stay paired.
        this(session, StringTools.encode(data, strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[0]);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Joins strings[2], the request id, strings[3] and the decoded payload, in that order.
        return strings[2] + requestId + strings[3] + getText();
    }

    /**
     * The cast means any handler that is not a BytesCommandHandler fails with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((BytesCommandHandler) handler).handle(this);
    }

    // Strings are stored XOR-obfuscated and decoded once when the class is loaded.
    private static char[] decodeChars(String s) {
        // Only a one-character input has that single char XORed with a fixed value; longer inputs
        // go to decodeString unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed in place with a key chosen by index mod 5, so the key cycle repeats
        // every five chars; interning lets equal results share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Fills the table during class initialization; each method picks its entry by index, so the
     * order of the entries matters.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
}
