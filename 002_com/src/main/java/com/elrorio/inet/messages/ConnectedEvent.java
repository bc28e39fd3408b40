package com.elrorio.inet.messages;

import java.util.EventObject;

public class ConnectedEvent extends EventObject {

    /** Host connected to. */
    private String host;

    /** Port connected to. */
    private int    port;

    /**
     * Creates an event.
     *
     * @param src The object on which the event occurred.
     * @param host Host connected to.
     * @param port Port connected to.
     */
    public ConnectedEvent(Object src, String host, int port) {
        super(src);
        this.host = host;
        this.port = port;
    }

    /** @return Host connected to. */
    public String getHost() {
        return host;
    }

    /** @return Port connected to. */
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
        chars[0] = (char) (chars[0] ^ 0x3b);
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65; // 'A'
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 49; // '1'
                    break;
                case 3:
                    key = 51; // '3'
                    break;
                default:
                    key = 59; // ';'
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static final String[] literals = {
            xorDecode(toKeyChars("")), xorDecode(toKeyChars("")) };
}
