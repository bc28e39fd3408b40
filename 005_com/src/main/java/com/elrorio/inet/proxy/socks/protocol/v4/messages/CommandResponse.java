/*
 * Holds a SOCKS v4 reply's result code, port and IPv4 address and renders them as text. A static
 * initializer builds a three-entry label table once, at class load. toString prints labels 1, 2
 * and 0 ahead of result, port and address, then a closing brace.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.messages;

import com.elrorio.util.ArgChecks;

import java.net.Inet4Address;

public class CommandResponse extends Message {

    public final int result;
    public final int port;
    public final Inet4Address ip;

    /**
     * Labels for toString; their index order differs from their print order.
     */
    private static final String[] strings;
    static {
        String packed = "";
        String[] decoded = new String[3];
        int count = 0;
        int offset = 0;
        int chunkLength = 5;
        int seed = 12;
        // The first chunk is 5 chars. Each decoded char is XORed with seed 12 combined with a key
        // chosen by index modulo 7. A 5-char chunk followed by a length char of value 7 consumes 1
        // + 7 further chars.
        while (true) {
            char[] buffer = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < buffer.length; i++) {
                char c = buffer[i];
                switch (i % 7) {
                    case 0: c ^= (seed ^ 15); break;
                    case 1: c ^= (seed ^ 124); break;
                    case 2: c ^= (seed ^ 60); break;
                    case 3: c ^= (seed ^ 56); break;
                    case 4: c ^= (seed ^ 11); break;
                    case 5: c ^= (seed ^ 18); break;
                    default: c ^= (seed ^ 35);
                }
                buffer[i] = c;
            }
            // More than three chunks in packed would overflow decoded, since count is unchecked.
            decoded[count++] = new String(buffer).intern();
            offset += chunkLength;
            if (offset >= packed.length()) {
                break;
            }
            // each following chunk is prefixed by its length
            chunkLength = packed.charAt(offset++);
        }
        strings = decoded;
    }

    /**
     * result and port are stored without range checks; only ip is null-checked.
     */
    public CommandResponse(int result, int port, Inet4Address ip) {
        this.result = result;
        this.port = port;
        ArgChecks.checkNotNull(ip);
        this.ip = ip;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Label order 1, 2, 0 pairs each label with the value that follows it.
        sb.append(strings[1]).append(result).
            append(strings[2]).append(port).
            append(strings[0]).append(ip);
        sb.append('}');
        return sb.toString();
    }
}
