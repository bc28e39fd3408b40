/*
 * Reports that a directory was removed, keeping its name and path, and forwards itself to a
 * listener's deleteDir callback. Its text form puts labels[1] before the name and labels[0] before
 * the path, the reverse of array order. Both labels come from the XOR decoding at class load.
 */
package com.elrorio.inet.format;

import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpListener;

public class DeleteDirEvent extends FtpEvent {

    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    private String name;
    private String path;

    /**
     * The arguments come name first, then path. Both are strings, so swapping them at a call site
     * compiles without complaint.
     */
    public DeleteDirEvent(Object source, String name, String path) {
        super(source);
        this.name = name;
        this.path = path;
    }

    public void dispatch(FtpListener listener) {
        // A null listener means no callback is made.
        if (listener != null) {
            listener.deleteDir(this);
        }
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return labels[1] + name + labels[0] + path;
    }

    /**
     * Only single-character input gets the extra XOR with 59.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 59);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Keys cycle 76, 52, 72, 81, 59 by index modulo 5. For example, index 3 uses 81 and index
        // 8 uses 81 again.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 76);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 52);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 72);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 81);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 59);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
