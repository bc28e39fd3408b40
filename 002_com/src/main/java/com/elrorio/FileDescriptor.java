/*
 * Holds a normalized name and path with a timestamp, and renders them as text by placing three
 * decoded labels between the fields. The labels are decoded once at class load by the two XOR
 * helpers at the end.
 */
package com.elrorio;

public class FileDescriptor {

    private String name;
    private String path;
    private long timestamp;
    private static final String[] labels = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Name and path pass through DomainStopListener.normalize, so the getters return normalized
     * forms, not the constructor arguments.
     */
    public FileDescriptor(String name, String path, long timestamp) {
        this.name = DomainStopListener.normalize(name);
        this.path = DomainStopListener.normalize(path);
        this.timestamp = timestamp;
    }


    public String getName() {
        return this.name;
    }


    public String getPath() {
        return this.path;
    }


    public long getTimestamp() {
        return this.timestamp;
    }


    public String toString() {

        // Output order is labels[2], name, labels[0], path, labels[1], timestamp.
        return new StringBuffer()
            .append(labels[2])
            .append(name)
            .append(labels[0])
            .append(path)
            .append(labels[1])
            .append(timestamp)
            .toString();
    }

    /**
     * Only a one-character string is changed here, by an XOR with a fixed value.
     */
    private static char[] decodeChars(String s) {
	    char[] chars = s.toCharArray();
	    if (chars.length == 1) {
		    chars[0] ^= 54;
	    }
	    return chars;
    }

    /**
     * Each character is XORed with the key for its index modulo 5 and the string is interned.
     */
    private static String decodeString(char[] chars) {
	    int len = chars.length;
        for (int i = 0; i < len; i ++) {
		    int m;
		    switch (i % 5) {
			    case 0: m = 113; break;
			    case 1: m = 18; break;
			    case 2: m = 44; break;
			    case 3: m = 64; break;
			    default: m = 54; break;
		    }
		    chars[i] ^= m;
	    }
	    return new String(chars).intern();
    }

}
