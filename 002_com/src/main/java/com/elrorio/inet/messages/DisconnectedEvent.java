package com.elrorio.inet.messages;

import java.util.EventObject;

public class DisconnectedEvent extends EventObject {

    /** Host disconnected from. */
    private String host;

    /** Port disconnected from. */
    private int    port;

    /**
     * Creates an event.
     *
     * @param src The object on which the event occurred.
     * @param host Host disconnected from.
     * @param port Port disconnected from.
     */
    public DisconnectedEvent(Object src, String host, int port) {
        super(src);
        this.host = host;
        this.port = port;
    }

    /** @return Host disconnected from. */
    public String getHost() {
        return host;
    }

    /** @return Port disconnected from. */
    public int getPort() {
        return port;
    }

    /**
     * @return The string representation of this object.
     */
    public String toString() {
        return literals[1] + host + literals[0] + port;
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length != 1) return chars;
        chars[0] = (char) (chars[0] ^ 0x5c);
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 67; // 'C'
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 52; // '4'
                    break;
                default:
                    key = 92; // '\\'
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static final String[] literals = {
            xorDecode(toKeyChars("")), xorDecode(toKeyChars("")) };
}
