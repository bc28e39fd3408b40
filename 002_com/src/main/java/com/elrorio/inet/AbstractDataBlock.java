/*
 * Defines an immutable command that carries a byte payload together with a position, an offset and
 * a length, and formats them for display. The constructor checks its arguments before the object
 * exists, so every instance has a non-null payload, an offset of zero or more and a length above
 * zero. getDataString and getParametersString are computed again on each call from the stored
 * fields. Labels, the command name and the decode argument come from a string table built once
 * when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class AbstractDataBlock extends Command {

    /**
     * The table is built once at class load. Each literal goes through toKeyChars and then
     * xorDecode. Entry 0 is the message for both constructor assertions, 6 is the argument for
     * decoding the payload, 7 is the command name, and 1 to 5 are the labels used in
     * getParametersString.
     */
    private static final String[] strings = {xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars(""))};
    private final byte[] data;
    private final long position;
    private final long offset;
    private final long length;
    /**
     * A one-character input is XORed with 'e' here. xorDecode then XORs it again at index 0, so a
     * single character gets two XOR steps. Longer or empty input passes through unchanged.
     */
    private static char[] toKeyChars(String string){
    	char[] chars = string.toCharArray();
    	if (chars.length == 1) chars[0] ^= 'e';
    	return chars;
    }
    
    // Undoes the XOR with a repeating five-value key
    private static String xorDecode(char[] chars){
        // The array is decoded in place. The key is picked by index modulo 5: for example index 7
        // gives 7 % 5 = 2 and uses 47. The result is interned, so equal decoded strings share one
        // instance.
        for(int i = 0, len = chars.length; i < len; i++){
        	char out = 'e';
        	char in = chars[i];
        	switch(i % 5){
        		case 0:
        			out = 0x60;
        			break;
        		case 1:
        			out = 13;
        			break;
        		case 2:
        			out = 47;
        			break;
        		case 3:
        			out = 90;
        			break;
        		default:
        			out = 101;
        			break;
        	}
        	chars[i] = (char) (in ^ out);
        }
        return new String(chars).intern();
    }

    /**
     * position is stored without any check. The array is stored as given, not copied, so later
     * changes by the caller show through getData.
     */
    protected AbstractDataBlock(Session session, byte[] data, long position,
                             long offset, long length) {
        super(session);
        Assert.notNull(data);
        this.data = data;
        this.position = position;
        Assert.greaterOrEqual(offset, 0L, strings[0]);
        this.offset = offset;
        Assert.greater(length, 0L, strings[0]);
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The whole payload is decoded on every call; the result is not cached.
     */
    public String getDataString() {
        return StringTools.decode(data, strings[6]);
    }

    public long getPosition() {
        return position;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return strings[7];
    }

    /**
     * The output order is label, id, label, payload text, label, position, label, offset, label,
     * length. id is a field of Command.
     */
    public String getParametersString() {
        return new StringBuffer()
                .append(strings[3])
                .append(id)
                .append(strings[2])
                .append(getDataString())
                .append(strings[4])
                .append(position)
                .append(strings[5])
                .append(offset)
                .append(strings[1])
                .append(length)
                .toString();
    }

}
