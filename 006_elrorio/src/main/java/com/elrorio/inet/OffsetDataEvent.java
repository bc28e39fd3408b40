/*
 * Represents a block of bytes paired with the offset it belongs at, as a command tied to a
 * session. The getters expose both values unchanged. accept dispatches the event to an
 * OffsetDataHandler. getParametersString builds a readable summary of the id, the offset, the
 * length and a hex dump whose size is capped by limitLength.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class OffsetDataEvent extends Command {

    private final long offset;
    private final byte[] data;

    public OffsetDataEvent(Session session, long offset, byte[] data) {
        super(session);
        this.offset = offset;
        // Null data is rejected here, so the getters and getParametersString can read data.length
        // without a check.
        Assert.notNull(data);
        this.data = data;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        // Returns the stored array itself, so a caller's changes to it show in this event.
        return data;
    }

    public String getName() {
        return strings[5];
    }

    public String getParametersString() {
        // The printed length is always the full array length, while the hex dump starts at index 0
        // and covers only limitLength(data.length) bytes.
        return new StringBuffer()
                .append(strings[4])
                .append(id)
                .append(strings[3])
                .append(offset)
                .append(strings[0])
                .append(data.length)
                .append(strings[2])
                .append(HexFormat.formatData(data, 0, limitLength(data.length))).append(strings[1])
                .toString();
    }

    protected void accept(EventHandler event) {
        ((OffsetDataHandler) event).handle(this);
    }

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Only a one-character input is masked before xorDecode runs.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    /**
     * Each character is XORed with the key for its index mod 5; the decoded string is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
