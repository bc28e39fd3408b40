/*
 * Reports that a file was deleted, by name and path, and forwards itself to a listener's
 * deleteFile callback. toString puts labels[1] before the name and labels[0] before the path. The
 * two labels are decoded once when the class loads.
 */
package com.elrorio.inet.format;

import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpListener;

public class DeleteFileEvent extends FtpEvent {

    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    private String name;
    private String path;

    /**
     * Both strings are stored as given, with no null check; a null one appears as null in
     * toString.
     */
    public DeleteFileEvent(Object source, String name, String path) {
        super(source);
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void dispatch(FtpListener listener) {
        // Null listeners are skipped, so dispatch never throws for them.
        if (listener != null) {
            listener.deleteFile(this);
        }
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return labels[1] + name + labels[0] + path;
    }

    /**
     * The extra XOR with 98 happens only when the array holds exactly one character.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 98);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Keys cycle 87, 4, 68, 62, 98. For example, index 9 gives 9 % 5 = 4, which reaches the
        // default branch and key 98.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 87);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 4);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 68);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 62);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 98);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
