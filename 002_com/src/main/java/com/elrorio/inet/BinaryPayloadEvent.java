/*
 * An event that carries a byte payload with its session and time stamp and is dispatched to a
 * PayloadEventHandler. The two-argument constructor takes its time stamp from
 * newTimeStamp(session). The payload array is stored and returned without copying, so the caller
 * and this event share it. getParametersString joins two fixed labels with the time stamp and the
 * payload formatted by HexFormat.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 *
 * A message which carries a binary payload.
 *
 */
public class BinaryPayloadEvent extends AbstractCommand {
    /**
     * Non-null, checked in the constructor; changes the caller makes to the array later also
     * appear in getPayload and getParametersString.
     */
    private final byte[] payload;
    /**
     * Index 0 is the label before the time stamp, index 1 the label before the hex payload, and
     * index 2 the event name.
     */
    private static final String[] strings;

    static {
        strings = new String[]{decryptToString(decrypt("")),
                decryptToString(decrypt("")),
                decryptToString(decrypt(""))};
    }

    public BinaryPayloadEvent(Session session, long timeStamp, byte[] payload) {
        super(session, timeStamp);
        Assert.notNull(payload);
        this.payload = payload;
    }

    public BinaryPayloadEvent(Session session, byte[] payload) {
        this(session, newTimeStamp(session), payload);
    }

    /**
     *
     * Returns a direct reference to message's bytes payload.
     *
     */
    public byte[] getPayload() {
        return payload;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[0])
                                 .append(timeStamp)
                                 .append(strings[1])
                                 .append(new HexFormat().format(payload))
                                 .toString();
    }

    /**
     * The handler is cast to PayloadEventHandler, so any other handler type causes a
     * ClassCastException.
     */
    protected void accept(EventHandler h) {
        ((PayloadEventHandler) h).handle(this);
    }

    /**
     * Changes only a one-character input, XORing it with 120; every other input is returned as its
     * characters.
     */
    private static char[] decrypt(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= 120;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with the key for its position modulo 5, and the string is
     * interned so equal results share one instance.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int len = chars.length; len > i; ++i) {
            char[] cArr = chars;
            int i2 = i;
            cArr[i2] = (char)(cArr[i2] ^ keyValue(i % 5));
        }
        return new String(chars).intern();
    }

    // XOR key for a position in the repeating cycle of five.
    private static int keyValue(int position) {
        switch (position) {
            case 0:
                return 85;
            case 1:
                return 104;
            case 2:
                return 58;
            case 3:
                return 122;
            default:
                return 120;
        }
    }
}
