/*
 * Represents a SOCKS version 4 connect request built on CommandRequest's port, address and user
 * id. A static three-label table is built once at class load. toString prints labels 1, 0 and 2
 * ahead of port, ip and userId, then a quote and a brace. When the ssh Message tag is null, it
 * sets the v4 Message tag to an empty string.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.messages;

import java.net.Inet4Address;

public class ConnectRequest extends CommandRequest {

    /**
     * Labels for toString, indexed independently of print order.
     */
    private static final String[] strings;
    static {
        String packed = "";
        String[] result = new String[3];
        int count = 0;
        int offset = 0;
        int chunkLength = 5;
        int seed = 37;
        // The first chunk is 5 chars. Every char is XORed with seed 37 combined with a per-index
        // key from seven cases, so index 7 reuses the case 0 key.
        while (true) {
            char[] buffer = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < buffer.length; i++) {
                char c = buffer[i];
                switch (i % 7) {
                    case 0: c ^= (seed ^ 12); break;
                    case 1: c ^= (seed ^ 81); break;
                    case 2: c ^= (seed ^ 22); break;
                    case 3: c ^= (seed ^ 42); break;
                    case 4: c ^= (seed ^ 52); break;
                    case 5: c ^= (seed ^ 84); break;
                    default: c ^= (seed ^ 32);
                }
                buffer[i] = c;
            }
            // Chunks beyond the third would exceed the three-slot array.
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

    public ConnectRequest(int port, Inet4Address ip, String userId) {
        super(port, ip, userId);
    }

    @Override
    public String toString() {
        // The returned tag is discarded; the call only reads the shared static.
        getTag();
        StringBuilder sb = new StringBuilder();
        sb.append(strings[1]).append(port).append(strings[0]).append(ip).
            append(strings[2]).append(userId).append('\'').append('}');
        String text = sb.toString();
        // This check reads the ssh Message tag, not the v4 one, and writes to the v4 tag.
        if (com.elrorio.inet.ssh.protocol.messages.Message.getTag() == null) {
            Message.setTag("");
        }
        return text;
    }
}
