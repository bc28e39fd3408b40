/*
 * Event for a region of a file: a path, a name, a byte offset and a length, with the source object
 * passed up to BaseEvent. The fields are set only by the constructor. dispatch hands the event to
 * an EventVisitor's visit method, and toString joins the fields with fixed labels.
 */
package com.elrorio;

public class FileEvent2 extends BaseEvent {
    private String path;
    private String name;
    private long offset;
    private long length;
    private static final String[] labels = {
            decryptToString(stringToChars("")), decryptToString(stringToChars("")), decryptToString(stringToChars("")), decryptToString(stringToChars(""))};

    public FileEvent2(Object object, String path, String name, long offset, long length) {
        super(object);
        this.path = path;
        this.name = name;
        this.offset = offset;
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    /**
     * A null visitor is ignored instead of causing an exception.
     */
    public void dispatch(EventVisitor eventVisitor) {
        if (eventVisitor != null) {
            eventVisitor.visit(this);
        }
    }

    public String toString() {
        // The text gives path, offset, length and name in that order, each after its own label.
        return new StringBuffer().append(labels[3]).append(path).append(labels[0]).append(offset).append(labels[1]).append(length).append(labels[2]).append(name).toString();
    }

    /**
     * One-character input gets an extra XOR with the index-4 key; other input is returned
     * unchanged.
     */
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 'n');

        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by index modulo 5 and interns the result.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            char c = chars[i];
            int f = 0;

            switch (i % 5) {
                case 0:
                    f = 'p';

                    break;
                case 1:
                    f = 'A';

                    break;
                case 2:
                    f = '\022';

                    break;
                case 3:
                    f = 'C';

                    break;
                default:
                    f = 'n';
            }

            c = (char) (c ^ f);
            chars[i] = c;
        }


        return new String(chars).intern();
    }
}
