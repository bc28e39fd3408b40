/*
 * Converts a HostPort to and from text made of decimal fields joined by SEPARATOR: the address
 * bytes, then the port's high byte, then its low byte. parse accepts exactly six fields, four for
 * the address and two for the port. Both methods are static, and the private constructor stops
 * instantiation.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class HostPortCodec {

    private static final int ADDRESS_LENGTH = 4;
    private static final int ENCODED_LENGTH = ADDRESS_LENGTH + 2;

    private static final String SEPARATOR = "";

    private static final String encodedStrings = decodeString(stringToChars(""));

    /**
     * Each address byte is masked with 0xFF so that negative bytes print in the range 0 to 255;
     * byte -64 prints as 192. Port 8080 (0x1F90) is written as 31 and then 144.
     */
    public static String format(HostPort hostPort) {
        byte[] address = hostPort.getAddress();
        int port = hostPort.getPort();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < address.length; i++) {
            buffer.append(address[i] & 0xFF);
            buffer.append(SEPARATOR);
        }
        // port is written as high byte, then low byte
        buffer.append((port >> 8) & 0xFF);
        buffer.append(SEPARATOR);

        buffer.append(port & 0xFF);

        return buffer.toString();
    }

    public static HostPort parse(String value) {
        String[] segments = StringTools.split(value, SEPARATOR, false);
        // A field count other than six fails the assertion, with the static string as its message.
        Assert.areEqual(segments.length, (long) ENCODED_LENGTH, encodedStrings);
        byte[] address = new byte[ADDRESS_LENGTH];
        for (int i = 0; i < address.length; i++) {
            // The cast back to byte reverses the mask in format, so "192" becomes -64. Non-numeric
            // text throws NumberFormatException.
            address[i] = (byte)Integer.parseInt(segments[i]);
        }
        // Rebuilds the port from its two fields; for example, 31 << 8 | 144 gives 8080.
        int port = (Integer.parseInt(segments[ENCODED_LENGTH - 2]) << 8)
                | Integer.parseInt(segments[ENCODED_LENGTH - 1]);
        return new HostPort(address, port);
    }

    private HostPortCodec() {
    }

    /**
     * Only a single-character input is altered, by XOR with 0x47.
     */
    private static char[] stringToChars(String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x47);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index mod 5 through 118, 5, 51, 44, 71, then
     * interns the result.
     */
    private static String decodeString(char[] x) {
        for (int i=0,l=x.length; i<l; i++) {
            x[i] = (char)(x[i] ^ ((char)(i%5 == 0 ? 118 : i%5 == 1 ? 5 : i%5 == 2 ? 51 : i%5 == 3 ? 44 : 71)));
        }

        return (new String(x)).intern();
    }

}
