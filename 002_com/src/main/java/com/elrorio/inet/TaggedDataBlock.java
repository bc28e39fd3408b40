/*
 * Defines an immutable command holding a byte payload and an enabled flag. The payload can be
 * given directly or built from a string array through TokenList.encode, and getValues decodes it
 * back on every call. getName and getParametersString use a decoded string table. accept
 * dispatches the command to a CommandVisitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TaggedDataBlock extends Command {

    private final byte[] data;
    private final boolean enabled;
    /**
     * Entry 3 is the command name, and entries 2, 1 and 0 are the labels placed before id, the
     * decoded payload and the flag.
     */
    private static final String[] strings = {xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars(""))};
    private static char[] toKeyChars(String string){
    	char[] chars = string.toCharArray();
    	if (chars.length == 1) chars[0] ^= 'R';
    	return chars;
    }
    
    // Undoes the XOR with a repeating five-value key
    private static String xorDecode(char[] chars){
        // The key comes from index modulo 5, for example index 6 uses 38. The array is decoded in
        // place.
        for(int i = 0, len = chars.length; i < len; i++){
        	char out = 'R';
        	char in = chars[i];
        	switch(i % 5){
        		case 0:
        			out = 0x4c;
        			break;
        		case 1:
        			out = 38;
        			break;
        		case 2:
        			out = 28;
        			break;
        		case 3:
        			out = 46;
        			break;
        		default:
        			out = 82;
        			break;
        	}
        	chars[i] = (char) (in ^ out);
        }
        return new String(chars).intern();
    }

    public TaggedDataBlock(Session session, byte[] data, boolean enabled) {
        super(session);
        Assert.notNull(data);
        // The array is stored as given, not copied, so later changes by the caller are visible
        // through getData.
        this.data = data;
        this.enabled = enabled;
    }

    public TaggedDataBlock(Session session, String[] values, boolean enabled) {
        // The values are encoded first, and the null check in the main constructor then applies to
        // the encoded result.
        this(session, TokenList.encode(values), enabled);
    }

    public byte[] getData() {
        return data;
    }

    public String[] getValues() {
        return TokenList.decode(data);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        // The output order is label, id, label, decoded payload text, label, enabled flag.
        return new StringBuffer()
                .append(strings[2])
                .append(id)
                .append(strings[1])
                .append(TokenList.decodeToString(data))
                .append(strings[0])
                .append(enabled)
                .toString();
    }

    /**
     * Dispatches through the visitor by casting the handler, so a handler that is not a
     * CommandVisitor causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CommandVisitor) handler).visit(this);
    }

}
