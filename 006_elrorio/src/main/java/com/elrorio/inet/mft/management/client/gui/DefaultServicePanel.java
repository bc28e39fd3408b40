package com.elrorio.inet.mft.management.client.gui;

public class DefaultServicePanel extends ClassCellRenderer {

    private static final String defaultTitle = unmask(unmask(""));

    public DefaultServicePanel() {
        super(defaultTitle);
    }

    private static char[] unmask(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1) {
            c[0] ^= (char)(49);
        }
        return c;
    }

    private static String unmask(char[] c) {
        for (int i = 0, k = c.length; i < k; i++) {
            c[i] ^= "F\u0007gq1".charAt(i % 5);
        }
        return new String(c).intern();
    }

}
