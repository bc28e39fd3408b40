package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Encodes a <code>HostPort</code> as a string of numbers
 * and decodes such a string back.
 */

public final class HostPortCodec {

    /**
     * Default number of bytes for a host is four octets.
     */
    private static final int DEFAULT_HOST_BYTES = 4;

    /**
     * Number of values in an encoded host and port: four host octets and two port bytes.
     */
    private static final int DEFAULT_PORT_BYTES = 6;

    /**
     * String placed between the numbers when encoding.
     */
    private static final String EMPTY = "";

    // XOR keys for the encoded string below
    private static final char[] keys = {
        15, 35, 24, 61, 3
    };

    private static final String message = decryptString(toXorChars(""));

    /**
     * Encodes a <code>HostPort</code> object into a string.
     *
     * @param hostPort the specified <code>HostPort</code>
     * @return the encoded string.
     */
    public static String encode(HostPort hostPort) {
        byte[] bytes = hostPort.getAddress();
        int port = hostPort.getPort();
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for(; i < bytes.length; i++) {
            sb.append(((int) bytes[i]) & 0xff);
            sb.append(EMPTY);
        }
        sb.append((port >> 8) & 0xff);
        sb.append(EMPTY);
        sb.append(port & 0xff);
        return sb.toString();
    }

    /**
     * Decodes string into a <code>HostPort</code> object.
     *
     * @param hostPortString the specified string.
     * @return the decoded HostPort object.
     */
    public static HostPort decode(String hostPortString) {
        String[] strings = StringTools.split(hostPortString, EMPTY, false);
        Assert.areEqual(strings.length, (long) DEFAULT_PORT_BYTES, message);
        byte[] bytes = new byte[DEFAULT_HOST_BYTES];
        for(int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(strings[i]);
        }
        int port = (Integer.parseInt(strings[DEFAULT_PORT_BYTES - 2]) << 8) |
                    Integer.parseInt(strings[DEFAULT_PORT_BYTES - 1]);
        return new HostPort(bytes, port);
    }

    private HostPortCodec() {  }

    private static String decryptString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

}
