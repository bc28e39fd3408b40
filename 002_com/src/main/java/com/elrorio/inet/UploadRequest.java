/*
 * Command carrying an upload payload as bytes, an int of bit flags and a FileAttributes value. The
 * string constructor encodes its text with the name in strings[5] and takes its id from
 * nextId(session); getText decodes with the same name. Flags are tested one bit at a time, but the
 * third, fifth and sixth tests also require their parent bit, so a child bit alone reads as unset.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class UploadRequest extends AbstractCommand {

    /**
     * Each flag is a distinct power of two so flags can be ORed, for example FLAG_FIRST |
     * FLAG_FOURTH = 9.
     */
    public static final int FLAG_FIRST = 1;

    public static final int FLAG_SECOND = 2;

    public static final int FLAG_THIRD = 4;

    public static final int FLAG_FOURTH = 8;

    public static final int FLAG_FIFTH = 16;

    public static final int FLAG_SIXTH = 32;

    private final byte[] data;

    private final int flags;

    private final FileAttributes option;

    // Reverses the XOR obfuscation of a string literal
    private static String decode(char ac[]) {
        for (int i = 0, j = ac.length; i < j; i++)
            ac[i] = (char) (ac[i] ^ ("7n24G".charAt(i % 5)));

        return (new String(ac)).intern();
    }

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 0x47);
        return ac;
    }
    public UploadRequest(Session session, long sequenceNumber, byte[] data, int flags,
            FileAttributes attrs) {
        super(session, sequenceNumber);
        // Data and attrs must not be null, while flags is stored unchecked, so any int is
        // accepted.
        Assert.notNull(data);
        this.data =data;
        this.flags = flags;
        Assert.notNull(attrs);
        this.option = attrs;
    }

    public UploadRequest(Session session, String data, int flags, FileAttributes attrs) {
        // The encoded bytes and the next id are computed before the main constructor runs.
        this(session, nextId(session), StringTools.encode(data, strings[5]), flags, attrs);
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[5]);
    }

    public int getFlags() {
        return flags;
    }

    public FileAttributes getOption() {
        return option;
    }
    public boolean hasFlagFourth() {
        return (flags & 8) != 0;
    }

    public boolean hasFlagFifth() {
        // Flags 16 alone gives false because bit 8 is clear; flags 24 gives true.
        return hasFlagFourth() && (flags & 16) != 0;
    }

    public boolean hasFlagSixth() {
        // Like the fifth flag, bit 32 counts only when bit 8 is also set, so 32 gives false and 40
        // gives true.
        return hasFlagFourth() && (flags & 32) != 0;
    }

    public boolean hasFlagFirst() {
        return (flags & 1) != 0;
    }

    public boolean hasFlagSecond() {
        return (flags & 2) != 0;
    }

    public boolean hasFlagThird() {
        // Bit 4 counts only together with bit 2: flags 4 gives false, flags 6 gives true.
        return hasFlagSecond() && (flags & 4) != 0;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Flags are shown in binary, so 9 prints as 1001, and option is appended through its
        // toString.
        return (new StringBuffer()).append(strings[2]).append(requestId).append(strings[1]).append(
                getText()).append(strings[4]).append(Integer.toBinaryString(flags)).append(
                strings[3]).append(option).append("").toString();
    }

    /**
     * The listener must be a RequestListener, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler listener) {
        ((RequestListener) listener).handle(this);
    }

    private static final String strings[];
    static {
        // This is the class's only static initializer, so strings is ready before any constructor
        // reads strings[5].
        strings = (new String[] {
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars(""))
        });
    }
}
