/*
 * Represents a SOCKS version 4 bind request whose port, IPv4 address and user id come from
 * CommandRequest. A static initializer fills a three-entry label table once, at class load.
 * toString interleaves those labels with the field values in table order 0, 1, 2. It then sets the
 * ssh Message tag to an empty string if the v4 Message tag it read beforehand was null.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.messages;

import java.net.Inet4Address;

public class BindRequest extends CommandRequest {

    /**
     * Labels used only by toString, read by index; the array is filled once and never reassigned.
     */
    private static final String[] strings;
    static {
        String packed = "";
        String[] result = new String[3];
        int count = 0;
        int offset = 0;
        int chunkLength = 18;
        int seed = 105;
        // Cuts packed into chunks, starting with one of 18 chars. Each char of a chunk is XORed
        // with seed combined with one of seven keys, picked by the char's index modulo 7, so index
        // 9 uses the case 2 key.
        while (true) {
            char[] buffer = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < buffer.length; i++) {
                char c = buffer[i];
                switch (i % 7) {
                    case 0: c ^= (seed ^ 47); break;
                    case 1: c ^= (seed ^ 111); break;
                    case 2: c ^= (seed ^ 62); break;
                    case 3: c ^= (seed ^ 7); break;
                    case 4: c ^= (seed ^ 4); break;
                    case 5: c ^= (seed ^ 76); break;
                    default: c ^= (seed ^ 42);
                }
                buffer[i] = c;
            }
            // count is not checked against the array size, so packed may hold at most three
            // chunks; a fourth would throw ArrayIndexOutOfBoundsException.
            result[count++] = new String(buffer).intern();
            offset += chunkLength;
            if (offset >= packed.length()) {
                break;
            }
            // each following chunk is prefixed by its length
            chunkLength = packed.charAt(offset++);
        }
        strings = result;
    }

    /**
     * Null checks on ip and userId happen in the superclass constructor.
     */
    public BindRequest(int port, Inet4Address ip, String userId) {
        super(port, ip, userId);
    }

    @Override
    public String toString() {
        // The tag is read before the text is built, and the check below uses this earlier value
        // rather than re-reading it.
        String x = Message.getTag();
        StringBuilder sb = new StringBuilder();
        sb.append(strings[0]).append(port).append(strings[1]).append(ip).
            append(strings[2]).append(userId).append('\'').append('}');
        String text = sb.toString();
        if (x == null) {
            com.elrorio.inet.ssh.protocol.messages.Message.setTag("");
        }
        return text;
    }
}
