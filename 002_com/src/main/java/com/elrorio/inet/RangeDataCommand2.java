/*
 * Holds a range command with start and end positions and two byte payloads, data and extra, and
 * dispatches itself to a RangeVisitor through accept. The String constructor encodes both texts
 * with the charset in strings[2] before delegating to the byte[] constructor. That constructor
 * checks that end is not negative and that neither payload is null. getParametersString summarizes
 * the id, start and end but leaves the payloads out.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class RangeDataCommand2 extends Command {

    public static final int typeOne = 1;
    public static final int typeTwo = 2;
    public static final int typeThree = 3;
    public static final int typeFour = 4;

    private final long start;
    private final long end;
    private final byte[] data;
    private final byte[] extra;

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    public RangeDataCommand2(Session session, long start, long end, byte[] data, byte[] extra) {
        super(session);
        // start is not validated and is not compared with end, so a range such as start 10 and end
        // 5 is accepted, while end -1 fails the check below.
        this.start = start;
        Assert.greaterOrEqual(end, 0L, strings[0]);
        this.end = end;
        // Both arrays are kept by reference, and getData and getExtra return the same instances.
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(extra);
        this.extra = extra;
    }

    public RangeDataCommand2(Session session, long start, long end, String data, String extra) {
        // Both strings use the same charset, strings[2], so a null or unencodable text fails
        // before the byte[] constructor's checks run.
        this(session, start, end, StringTools.encode(data, strings[2]), StringTools.encode(extra, strings[2]));
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getExtra() {
        return extra;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The labels strings[5], strings[4] and strings[3] come before id, start and end, in that
        // order.
        return new StringBuffer().append(strings[5]).append(id).append(strings[4]).append(start).append(strings[3]).append(end).toString();
    }

    /**
     * The cast requires a RangeVisitor; any other handler type raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((RangeVisitor) handler).handle(this);
    }

    /**
     * Doctor the input text a little bit to hide the real strings
     */
    private static char[] decodeChars(String raw) {
        char[] charArray = raw.toCharArray();
        // For a single character the net effect with the index-0 key 0x24 is an XOR with 0x31 ^
        // 0x24 = 0x15.
        if (charArray.length == 1)
            charArray[0] ^= 0x31;
        return charArray;
    }

    /**
     * Transform the doctored input text into an interned string.
     */
    private static String decodeString(char[] encChars) {
        for (int i = 0, len = encChars.length; i < len; i++) {
            int xorKey;
            // The key is chosen by index modulo 5; for example, index 6 gives 6 % 5 = 1 and key
            // 0x7b.
            switch (i % 5) {
                case 0:
                    xorKey = 0x24;
                    break;
                case 1:
                    xorKey = 0x7b;
                    break;
                case 2:
                    xorKey = 0x33;
                    break;
                case 3:
                    xorKey = 0x78;
                    break;
                default:
                    xorKey = 0x31;
                    break;
            }
            encChars[i] ^= xorKey;
        }
        return new String(encChars).intern();
    }

}
