package com.elrorio.inet.serial;

import java.util.EventObject;

public class StatusMessageEvent extends EventObject {

    private String message;
    private int code;
    private static final String[] eventParts = {xorDecode(toChars("")),
                                                 xorDecode(toChars(""))};

    /**
     * Constructor
     * @param src the source of the event
     * @param message the event message
     * @param code the event code
     */
    public StatusMessageEvent(Object src, String message, int code) {
        super(src);
        this.message = message;
        this.code = code;
    }

    /**
     * Returns the message.
     * @return the message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the code.
     * @return the code.
     */
    public int getCode() {
        return code;
    }

    public String toString() {

        return new StringBuffer().append(eventParts[1]).append(message).
                append(eventParts[0]).append(code).toString();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x37;
        return ac;
    }

    // XORs each character with a key chosen by its position modulo 5.
    private static String xorDecode(char ac[]) {
        int l = ac.length;
        char ac1[] = ac;
        for (int i = 0; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 55;
                    break;
            }
            ac1[i] = (char) (ac1[i] ^ key);
        }
        String s = new String(ac1);
        return s.intern();
    }

}
