/*
 * Carries a byte payload as a command tied to a session and a message ID, and hands itself to a
 * BinaryDataListener through accept. The text constructor encodes its argument with the charset
 * name in strings[3] and draws the ID from nextId(session). getText decodes with that same charset
 * name, so text passed in comes back out. The strings table is filled once in the static block and
 * supplies the command name, the charset and the pieces of the parameters string.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * A binary data command.<br>
 * <br>
 * 
 * This command simply passes in a byte array, together with a message ID.
 */
public class BinaryDataCommand extends AbstractCommand {
    
    private static final String[] strings;
    
    private final byte[] data;
    
    /**
     * Rejects a null payload through Assert.notNull. The array is stored as passed, so later
     * changes the caller makes to it show through getData.
     */
    public BinaryDataCommand(Session session, long messageId, byte[] data) {
        super(session, messageId);
        Assert.notNull(data);
        this.data = data;
    }
    
    public BinaryDataCommand(Session session, String text) {
        this(session, nextId(session), StringTools.encode(text, strings[3]));
    }
    
    
    public byte[] getData() {
        return data;
    }
    
    public String getText() {
        return StringTools.decode(data, strings[3]);
    }
    
    public String getName() {
        return strings[2];
    }
    
    public String getParametersString() {
        // Joins strings[0], the message ID, strings[1] and the decoded text, in that order.
        return new StringBuffer().append(strings[0]).append(messageId).append(strings[1]).append(getText()).toString();
    }

    protected void accept(EventHandler handler) {
        ((BinaryDataListener) handler).onBinaryData(this);
    }

    static {
        String[] array = new String[4];
        array[0] = xorToString(toCharArrayXor(""));
        array[1] = xorToString(toCharArrayXor(""));
        array[2] = xorToString(toCharArrayXor(""));
        array[3] = xorToString(toCharArrayXor(""));
        strings = array;
    }

    // XOR-decodes a string constant
    private static String xorToString(char[] chars) {
        int length = chars.length;

        int i;
        for (i = 0; length > i; ++i) {
            switch (i % 5) {
            case 0:
                chars[i] = (char) (chars[i] ^ 42);
                break;
            case 1:
                chars[i] = (char) (chars[i] ^ 68);
                break;
            case 2:
                chars[i] = (char) (chars[i] ^ 92);
                break;
            case 3:
                chars[i] = (char) (chars[i] ^ 70);
                break;
            default:
                chars[i] = (char) (chars[i] ^ 34);
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharArrayXor(String s) {
        // A one-char input is XORed with 34 before xorToString applies the index-0 key.
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '\"';
        }

        return charArray;
    }
}
