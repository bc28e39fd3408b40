/*
 * Converts a Payload to delimited text and back. encode writes the protocol, the address length,
 * each address byte as 0 to 255, the fixed count 2, and then the port as a high and a low byte.
 * decode splits on the same EMPTY delimiter, checks the declared length against the number of
 * fields, rebuilds the bytes and recombines the port. For example, port 8080 is written as 31 then
 * 144, and decode computes (31 << 8) | 144 = 8080.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class MessageCodec5 {

    private final static String EMPTY = ""; 
    private static final String separator = unscrambleString(toScrambledChars(""));

    public static String encode(Payload payload) {
        byte[] body = payload.getAddress();
        int sequenceNumber = payload.getPort();
        StringBuffer encoded = new StringBuffer();
        encoded.append(payload.getProtocol());
        encoded.append(EMPTY);
        encoded.append(body.length);
        for(int i = 0; i < body.length; i++) {
            encoded.append(EMPTY);
            // Masking with 0xFF writes a signed byte as unsigned, so byte -1 becomes 255.
            encoded.append(body[i] & 0xFF);
        }
        encoded.append(EMPTY);
        // The number of port bytes that follow; decode asserts that it equals 2.
        encoded.append(2);
        encoded.append(EMPTY);
        encoded.append(sequenceNumber >> 8 & 0xFF);
        encoded.append(EMPTY);
        encoded.append(sequenceNumber & 0xFF);
        return encoded.toString();
    }

    public static Payload decode(String encoded) {
        String[] values = StringTools.split(encoded, EMPTY, false);
        NamedConstant version = NamedConstant.fromValue(values[0]);
        int bodyLength = Integer.parseInt(values[1]);
        // The length is checked before allocating; subtracting 5 leaves room for the protocol, the
        // length, the count and the two port bytes.
        if (bodyLength < 0 || bodyLength > values.length - 5) {
            throw new IllegalArgumentException();
        }
        byte[] body = new byte[bodyLength];
        int start = 2;
        for(int i = 0; i < body.length; i++) {
            // The (byte) cast reverses the 0xFF mask from encode, so 255 becomes -1 again.
            body[i] = (byte)Integer.parseInt(values[start + i]);
        }
        // The count sits right after the body, at index bodyLength + 2.
        int sequenceNumberLength = Integer.parseInt(values[bodyLength + 2]);
        Assert.areEqual(sequenceNumberLength, 2L, separator);
        int sequenceNumber = 0;
        int actualStart = bodyLength + 3;
        for(int i = 0; i < sequenceNumberLength; i++) {
            int test = Integer.parseInt(values[actualStart + i]);
            // Shifts in one byte at a time, high byte first, matching the order encode writes.
            sequenceNumber = (sequenceNumber << 8) | (test & 0xFF);
        }
        return new Payload(body, sequenceNumber, version);
    }

    /**
     * The constructor is private and the class has only static members, so it is never
     * instantiated.
     */
    private MessageCodec5() {
    }

    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    // Reverses the XOR scrambling of an embedded string.
    private static String unscrambleString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
