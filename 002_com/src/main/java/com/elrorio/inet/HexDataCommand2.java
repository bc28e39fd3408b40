/*
 * Wraps a raw byte payload for a session and renders it as hex only when its parameters string is
 * asked for. Its constructor takes no message ID; the messageId it prints is the one held by
 * DataMessage. accept dispatches to a HexDataListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/** 
 * HEX data command.
 * <br><br>
 * 
 * Uses {@link HexFormat} to show the data in its parameters string.
 */
public final class HexDataCommand2 extends DataMessage {
    
    private static final String[] strings;
    
    private final byte[] data;
    
    public HexDataCommand2(Session session, byte[] data) {
        super(session);
        // A null payload fails here; the array is kept as passed, without copying.
        Assert.notNull(data);
        this.data = data;
    }
    
    
    public byte[] getData() {
        return data;
    }
    
    public String getName() {
        return strings[0];
    }
    
    public String getParametersString() {
        // Formats bytes from offset 0 up to limitLength(data.length) with a new HexFormat on each
        // call. The parts are joined as strings[2], the ID, strings[1], then the hex.
        return new StringBuffer().append(strings[2]).append(messageId).append(strings[1]).append(new HexFormat().format(data, 0, limitLength(data.length))).toString();
    }
    
    protected void accept(EventHandler handler) {
        ((HexDataListener) handler).onHexData(this);
    }

    static {
        String[] array = new String[3];
        array[0] = xorToString(toCharArrayXor(""));
        array[1] = xorToString(toCharArrayXor(""));
        array[2] = xorToString(toCharArrayXor(""));
        strings = array;
    }

    // XOR-decodes a string constant
    private static String xorToString(char[] chars) {
        int length = chars.length;

        int i;
        for (i = 0; length > i; ++i) {
            switch (i % 5) {
            case 0:
                chars[i] = (char) (chars[i] ^ 74);
                break;
            case 1:
                chars[i] = (char) (chars[i] ^ 100);
                break;
            case 2:
                chars[i] = (char) (chars[i] ^ 18);
                break;
            case 3:
                chars[i] = (char) (chars[i] ^ 47);
                break;
            default:
                chars[i] = (char) (chars[i] ^ 89);
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharArrayXor(String s) {
        char[] charArray = s.toCharArray();
        // A one-char input is XORed with 89 first.
        if (charArray.length == 1) {
            charArray[0] ^= 'Y';
        }

        return charArray;
    }
}
