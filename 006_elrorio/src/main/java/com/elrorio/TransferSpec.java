/*
 * Describes one transfer by a primary and secondary name, a kind, a port, an option, start and end
 * values and a FileTransferClient target. Names pass through CollectionUtils.normalizeSeparators
 * in every constructor. Start and end are the only fields with setters, and toString shows the
 * port only when kind is not TYPE_SINGLE.
 */
package com.elrorio;

public class TransferSpec {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SINGLE = 1;

    private String primaryName;
    private String secondaryName;
    private int kind;
    private int port;
    private int option;
    private long start;
    private long end;
    private FileTransferClient target;

    public static boolean eventsSuppressed;

    /**
     * Five labels built once at class load from constants through decodeChars and decodeString;
     * toString uses them in the order 4, 0, 3, then 1 or 2.
     */
    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public TransferSpec(String primName, String secName, int kind1) {
        // Port and option default to -1, while start and end stay 0 and target stays null.
        this(primName, secName, kind1, -1, -1);
    }

    public TransferSpec(String primName, String secName, int kind1,
                        int port1, int option1) {
        primaryName = CollectionUtils.normalizeSeparators(primName);
        secondaryName = CollectionUtils.normalizeSeparators(secName);
        kind = kind1;
        port = port1;
        option = option1;
    }

    public TransferSpec(String primName, String secName, int kind1,
                        int port1, int option1,
                        long start1, long end1, FileTransferClient target1) {
        boolean suppressed = eventsSuppressed;
        primaryName = CollectionUtils.normalizeSeparators(primName);
        secondaryName = CollectionUtils.normalizeSeparators(secName);
        kind = kind1;
        port = port1;
        option = option1;
        start = start1;
        end = end1;
        target = target1;
        if (suppressed) {
            com.elrorio.util.event.Event.flag = !com.elrorio.util.event.Event.flag;
        }
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public FileTransferClient getTarget() {
        return target;
    }

    public int getKind() {
        return kind;
    }

    public int getPort() {
        return port;
    }

    public int getOption() {
        return option;
    }

    public String toString() {
        // The ternary covers the whole tail: kind TYPE_SINGLE appends labels[1] alone, and any
        // other kind appends labels[2] then the port, so kind 0 with port 21 ends in labels[2]
        // followed by 21, and the three-argument constructor gives -1.
        return labels[4] + primaryName + labels[0] +
                secondaryName + labels[3] +
                ((kind == TYPE_SINGLE) ? labels[1] : labels[2] + port);
    }

    public long getStart() {
        return start;
    }

    /**
     * No check ties start to end; either one can be set independently.
     */
    public void setStart(long start1) {
        start = start1;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end1) {
        end = end1;
    }



    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only a one-char input is changed here, by XOR with 0x66.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x66);
        }
        return chars;
    }


    private static String decodeString(char[] obfuscatedValue) {
        int len = obfuscatedValue.length;
        for (int i = 0; i < len; i++) {
            obfuscatedValue[i] = (char) ((int) obfuscatedValue[i] ^ getMask(i));
        }
        return new String(obfuscatedValue).intern();
    }

    private static int getMask(int i) {
        // Indexes 4, 9, 14 and so on reach the fallthrough return.
        switch (i % 5) {
            case 0:
                return 0x04;
            case 1:
                return 0x64;
            case 2:
                return 0x7D;
            case 3:
                return 0x2D;
        }
        return 0x66;
    }
}
