/*
 * Describes a change to a file by name, path, and size before and after, and hands itself to a
 * FileEventVisitor through accept. Its text form joins four decoded labels with the fields.
 */
package com.elrorio;

public class FileEvent extends BaseEvent {
    private String name;
    private String path;
    private long previousSize;
    private long currentSize;
    private static final String[] labels = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Name and path are stored as given, without normalization.
     */
    public FileEvent(Object source, String name, String path, long previousSize, long currentSize) {
        super(source);

        this.name = name;
        this.path = path;
        this.previousSize = previousSize;
        this.currentSize = currentSize;

    }


    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public long getPreviousSize() {
        return this.previousSize;
    }

    public long getCurrentSize() {
        return this.currentSize;
    }

    /**
     * A null visitor makes this a no-op; otherwise the visitor is called once with this event.
     */
    public void accept(FileEventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }

    public String toString() {

        // Output order is labels[0], name, labels[2], previousSize, labels[1], currentSize,
        // labels[3], path.
        return new StringBuffer()
            .append(labels[0])
            .append(name)
            .append(labels[2])
            .append(previousSize)
            .append(labels[1])
            .append(currentSize)
            .append(labels[3])
            .append(path)
            .toString();
    }

    private static char[] decodeChars(String s) {
	    char[] chars = s.toCharArray();
	    if (chars.length == 1) {
		    chars[0] ^= 55;
	    }
	    return chars;
    }

    /**
     * XORs each character with a key picked by index modulo 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
	    int len = chars.length;
        for (int i = 0; i < len; i ++) {
		    int m;
		    switch (i % 5) {
			    case 0: m = 92; break;
			    case 1: m = 106; break;
			    case 2: m = 95; break;
			    case 3: m = 119; break;
			    default: m = 55; break;
		    }
		    chars[i] ^= m;
	    }
	    return new String(chars).intern();
    }

}
