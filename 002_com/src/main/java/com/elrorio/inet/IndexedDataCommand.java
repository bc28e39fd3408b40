package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * A data-carrying message whose first byte is its index.
 */
public final class IndexedDataCommand extends Command {

    private final byte[] payload;

    /**
     * Initializes a new instance with the specified parameters.
     *
     * @param session the current session
     * @param data the data block
     */
    public IndexedDataCommand(final Session session, final byte[] data) {
        super(session);
        payload = data;
    }

    /**
     * Gets the index.
     *
     * @return the index
     */
    public int getIndex() {
        return payload[0] & 0xff;
    }

    /**
     * Gets the data payload.
     *
     * @return the data payload
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Returns the name of the operation.
     *
     * @return the name of the operation.
     */
    public String getName() {
        return Integer.toString(getIndex());
    }

    /**
     * Returns the textual representation of the command.
     *
     * @return the data
     */
    public String getParametersString() {
        return new StringBuffer().
                append(strings[0]).
                append(id).
                append(strings[1]).
                append(
                    payload.length > 1 ? HexFormat.formatData(payload,
                        1, limitLength(payload.length -1)) : "").
                toString();
    }

    /**
     * Dispatches event to handler.
     *
     * @param handler the object to handle event
     */
    protected void accept(EventHandler handler) {
        ((IndexedDataCommandHandler)handler).onIndexedDataCommand(this);
    }

    private static char[] toXorChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 66;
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
    private static final int[] xorKeys = { 23, 48, 108, 99, 66 };
    /** Strings */
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    //endregion strings

}
