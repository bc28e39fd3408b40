package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Provides a command that contains a data block
 * with specified start and end offsets.
 */
public final class RangeDataCommand extends Command {

    public static final long VERSION = 1;
    
    private final long start;
    private final long end;
    private final byte[] payload;

    /**
     * Initializes a new instance with the specified parameters.
     *
     * @param session the current session
     * @param startPos the start position
     * @param endPos the end position
     * @param data the data block
     */
    public RangeDataCommand(final Session session, final long startPos, final long endPos, final byte[] data) {
        super(session);
        start = startPos;
        end = endPos;
	    Assert.notNull(data);
        payload = data;
    }

    /**
     * Returns the start offset.
     *
     * @return the start offset
     */
    public long getStart() {
        return start;
    }

    /**
     * Returns the end offset.
     *
     * @return the end offset
     */
    public long getEnd() {
        return end;
    }

    /**
     * Returns the data payload.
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
        return strings[0];
    }

    /**
     * Returns the textual representation of the command.
     *
     * @return the data
     */
    public String getParametersString() {
        return new StringBuffer().
                append(strings[3]).
                append(id).
                append(strings[5]).
                append(start).
                append(strings[2]).
                append(end).
                append(strings[1]).
                append(payload.length).
                append(strings[4]).
                append(HexFormat.formatData(payload, 0,
                    limitLength(payload.length))).
                append(strings[6]).
                toString();
    }

    /**
     * Dispatches event to handler.
     *
     * @param handler the object to handle event
     */
    protected void accept(EventHandler handler) {
        ((RangeDataCommandHandler)handler).onRangeDataCommand(this);
    }

    private static char[] toXorChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 11;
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
    private static final int[] xorKeys = { 31, 75, 75, 54, 11 };
    /** Strings */
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    //endregion strings

}
