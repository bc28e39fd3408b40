/*
 * Carries a byte payload with a message ID and dispatches to an EncryptedDataListener. Every
 * instance passes the shared secretBytes and its shiftMode flag to the AbstractCommand
 * constructor. The static block assigns secret first, then the strings table, and last
 * secretBytes, which encodes secret with the charset name in strings[0]. That order must stay,
 * because secretBytes reads strings. The text constructor and getText use the same strings[0]
 * charset, so encoded text decodes back unchanged.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * A data command.<br>
 * <br>
 * 
 * This command simply passes in a byte array, together with a message ID.
 */
public final class EncryptedDataCommand extends AbstractCommand {
    
    /**
     * One array shared by all instances, handed to each super constructor call.
     */
    public static final byte[] secretBytes;
    
    private static final String[] strings;
    public static final String secret;
    
    private final byte[] data;
    
    public EncryptedDataCommand(Session session, long messageId, boolean shiftMode, byte[] data) {
        // Null data is rejected only after the super constructor has already run.
        super(session, messageId, secretBytes, shiftMode);
        Assert.notNull(data);
        this.data = data;
    }
    
    public EncryptedDataCommand(Session session, long messageId, boolean shiftMode, String text) {
        this(session, messageId, shiftMode, StringTools.encode(text, strings[0]));
    }
    
    
    public byte[] getData() {
        return data;
    }
    
    public String getText() {
        return StringTools.decode(data, strings[0]);
    }
    
    public String getParametersString() {
        // Adds strings[1] and the decoded text to the superclass's parameters string.
        return new StringBuffer().append(super.getParametersString()).append(strings[1]).append(getText()).toString();
    }

    protected void accept(EventHandler handler) {
        ((EncryptedDataListener) handler).onEncryptedData(this);
    }

    static {
        String[] array = new String[2];
        secret = xorToString(toCharArrayXor(""));
        array[0] = xorToString(toCharArrayXor(""));
        array[1] = xorToString(toCharArrayXor(""));
        strings = array;
        secretBytes = StringTools.encode(secret, strings[0]);
    }

    // XOR-decodes a string constant
    private static String xorToString(char[] chars) {
        int length = chars.length;

        int i;
        for (i = 0; length > i; ++i) {
            switch (i % 5) {
            case 0:
                chars[i] = (char) (chars[i] ^ 86);
                break;
            case 1:
                chars[i] = (char) (chars[i] ^ 81);
                break;
            case 2:
                chars[i] = (char) (chars[i] ^ 119);
                break;
            case 3:
                chars[i] = (char) (chars[i] ^ 41);
                break;
            default:
                chars[i] = (char) (chars[i] ^ 1);
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharArrayXor(String s) {
        char[] charArray = s.toCharArray();
        // A one-char input gets an extra XOR with 1 before the index-0 key is applied.
        if (charArray.length == 1) {
            charArray[0] ^= 1;
        }

        return charArray;
    }
}
