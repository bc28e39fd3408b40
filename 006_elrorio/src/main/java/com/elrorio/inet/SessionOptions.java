package com.elrorio.inet;

import com.elrorio.util.Sequence;


public class SessionOptions extends ConnectionLog {

    /**
     * A property key. For session internal use only.
     */
    private static final String firstKey = xorString(xorChars(""));
    private static final String counterKeyA = xorString(xorChars(""));
    private static final String counterKeyB = xorString(xorChars(""));

    private static final String secondKey = xorString(xorChars(""));

    private static final String thirdKey = xorString(xorChars(""));

    //=======================================================================
    // SessionOptions static methods
    //=======================================================================

    /**
     * Get first used bytes of the message.
     *
     * @param option the option holder.
     * @return the first bytes.
     */
    public static byte[] getFirstBytes(Session option) {
        return (byte[])option.getOption(firstKey);
    }

    /**
     * Set first used bytes of the message.
     *
     * @param option the option holder.
     * @param first the first bytes.
     */
    public static void setFirstBytes(Session option, byte[] first) {
        option.setOption(firstKey, first);
    }

    /**
     * Get second used bytes of the message.
     *
     * @param option the option holder.
     * @return the second bytes.
     */
    public static byte[] getSecondBytes(Session option) {
        return (byte[])option.getOption(secondKey);
    }

    /**
     * Set second used bytes of the message.
     *
     * @param option the option holder.
     * @param second the second bytes.
     */
    public static void setSecondBytes(Session option, byte[] second) {
        option.setOption(secondKey, second);
    }

    /**
     * Get third used bytes of the message.
     *
     * @param option the option holder.
     * @return the third bytes.
     */
    public static byte[] getThirdBytes(Session option) {
        return (byte[])option.getOption(thirdKey);
    }

    /**
     * Set third used bytes of the message.
     *
     * @param option the option holder.
     * @param bytes the third bytes.
     */
    public static void setThirdBytes(Session option, byte[] bytes) {
        option.setOption(thirdKey, bytes);
    }

    /**
     * Returns the next value of the first counter, creating it if absent.
     *
     * @param option the option holder.
     * @return the next values.
     */
    public static long nextCounterA(Session option) {
        Sequence seq = (Sequence)option.getOption(counterKeyA);

        if (seq == null) {
            seq = new Sequence(0L, Integer.MAX_VALUE);
            option.setOption(counterKeyA, seq);
        }

        return seq.nextValue();
    }

    /**
     * Returns the next value of the second counter, creating it if absent.
     *
     * @param option the option holder.
     * @return the next values.
     */
    public static long nextCounterB(Session option) {
        Sequence seq = (Sequence)option.getOption(counterKeyB);

        if (seq == null) {
            seq = new Sequence(0L, Integer.MAX_VALUE);
            option.setOption(counterKeyB, seq);
        }

        return seq.nextValue();
    }

    protected SessionOptions() {
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 126;
        }
        return chars;
    }

    private static String xorString(char[] ca) {
        for (int i = 0; i < ca.length; i++) {
            ca[i] ^= i % 5 == 0 ? 15 : i % 5 == 1 ? 42 : i % 5 == 2 ? 43 : i % 5 == 3 ? 103 : 126;
        }
        return new String(ca).intern();
    }
}
