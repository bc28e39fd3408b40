package com.elrorio.inet.serial;

import java.util.EventObject;

public class ProgressEvent extends EventObject {

    private String label;
    private int count;
    private static final String[] eventParts = {xorDecode(toChars("")),
                                                 xorDecode(toChars(""))};


    /**
     * Constructor
     * @param src the source of the progress event
     * @param label the progress event label
     * @param count the progress event count
     */
    public ProgressEvent(Object src, String label, int count) {
        super(src);
        this.label = label;
        this.count = count;
    }

    /**
     * Returns the progress label.
     * @return the progress label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the count.
     * @return the count.
     */
    public int getCount() {
        return count;
    }

    public String toString() {

        return new StringBuffer().append(eventParts[0]).append(label).
               append(eventParts[1]).append(count).toString();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0xd;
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
                    key = 21;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 13;
                    break;
            }
            ac1[i] = (char) (ac1[i] ^ key);
        }
        String s = new String(ac1);
        return s.intern();
    }

}
