/*
 * Carries a list of strings, stored as one encoded byte array, plus an enabled flag. The String[]
 * constructor encodes through TokenList.encodeTokens. getStrings calls TokenList.splitTokens on
 * every call instead of keeping the array. accept passes the command to a
 * StringArrayCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringArrayCommand
    extends Command
{
    private final byte[] data;
    private final boolean enabled;

    /**
     * Decoded at class load: entry 3 is the command name and entries 0 to 2 label the parameter
     * text.
     */
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public StringArrayCommand(Session session, byte[] data, boolean enabled) {
        super(session);
        // Only data is null-checked; the enabled flag needs no check.
        Assert.notNull(data);
        this.data = data;
        this.enabled = enabled;
    }

    public StringArrayCommand(Session session, String[] strings, boolean enabled) {
        // Only the encoded bytes are kept; the strings array passed in is not stored.
        this(session, TokenList.encodeTokens(strings), enabled);
    }

    public byte[] getData() {
        return data;
    }

    public String[] getStrings() {
        return TokenList.splitTokens(data);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        // The text shows the id, the data rendered by TokenList.decodeBytes, and the flag, each
        // after a label from the table.
        return strings[2] + id + strings[1] + TokenList.decodeBytes(data) + strings[0] + enabled;
    }

    /**
     * The cast throws ClassCastException for a handler of any other type.
     */
    protected void accept(EventHandler handler) {
        ((StringArrayCommandHandler)handler).handle(this);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-char input is XORed with 25 here.
        if (1 == chars.length) {
            ((char[]) chars)[0] = (char)(chars[0] ^ 25);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = ((char[]) chars).length; i < length; i++) {
            int xor;
            // The keys cycle 88, 43, 84, 42, 25 by index modulo 5, so index 4 uses 25.
            switch (i % 5) {
            case 0:
                xor = 88;
                break;
            case 1:
                xor = 43;
                break;
            case 2:
                xor = 84;
                break;
            case 3:
                xor = 42;
                break;
            default:
                xor = 25;
            }
            chars[i] = (char)(chars[i] ^ xor);
        }
        return (new String(chars)).intern();
    }
}
