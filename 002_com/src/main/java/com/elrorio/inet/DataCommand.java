package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Provides a message carrying a block of data.
 */
public class DataCommand extends AbstractCommand {

    private final byte[] data;
    
    /**
     * Initalizes a new isntance with the specified parameters.
     *
     * @param session the current session
     * @param offset the offset
     * @param data the data bytes
     */
    public DataCommand(Session session, long offset, byte[] data) {
        super(session, offset);
	    Assert.notNull(data);
        this.data = data;
    }

    /**
     * Returns the data.
     *
     * @return a <code>byte[]</code>
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns the name of the operation.
     *
     * @return the name of the operation.
     */
    public String getName() {
        return strings[4];
    }

    /**
     * Returns the textual representation of the command.
     *
     * @return the data
     */
    public String getParametersString() {
        return new StringBuffer().
                append(strings[1]).
                append(id).
                append(strings[0]).
                append(data.length).
                append(strings[2]).
                append(HexFormat.formatData(data,
                    0, limitLength(data.length))).
                append(strings[3]).
                toString();
    }

    /**
     * Dispatches event to handler.
     *
     * @param handler the object to handle event
     */
    protected void accept(EventHandler handler) {
        ((DataCommandHandler)handler).onDataCommand(this);
    }

    private static char[] toXorChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 27;
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= xorKeys[i % 5];
        }
        return new String(chars).intern();
    }



    //region strings
    /** Xor keys */
    private static final int[] xorKeys = { 87, 59, 52, 34, 27 };
    /** Strings */
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    //endregion strings

}
