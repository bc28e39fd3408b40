/*
 * Carries text as encoded bytes in a session command. The String constructor encodes with the same
 * table entry that getText uses to decode, so text survives the round trip. getParametersString
 * decodes the bytes again on each call to show the id and the text. accept dispatches the event to
 * a MessageHandler2.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class TextEvent extends Command {

    private final byte[] data;

    public TextEvent(Session session, byte[] data) {
        super(session);
        // Rejecting null here lets getText and getParametersString decode without a check.
        Assert.notNull(data);
        this.data = data;
    }

    public TextEvent(Session session, String text) {
        // Encodes with the same name that getText decodes with.
        this(session, StringTools.encode(text, strings[1]));
    }

    public byte[] getData() {
        // Returns the stored array itself, not a copy.
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[1]);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Each call decodes the bytes again, so the text is never cached.
        return new StringBuffer()
                .append(strings[3])
                .append(id)
                .append(strings[2])
                .append(getText()).toString();
    }

    protected void accept(EventHandler event) {
        ((MessageHandler2) event).handle(this);
    }

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Only a one-character input is masked here.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    /**
     * Each character is XORed with the key for its index mod 5; the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
