/*
 * Reports that a directory was created, holding a directory and a name. It hands itself to a
 * listener's createDir callback and renders as label, directory, label, name. Both labels are
 * decoded once at class load by the same two-step XOR scheme the other event types use, with keys
 * of its own.
 */
package com.elrorio.inet.format;

import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpListener;

public class CreateDirEvent extends FtpEvent {

    /**
     * In toString, index 0 is printed before the directory and index 1 before the name.
     */
    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    private String directory;
    private String name;

    public CreateDirEvent(Object source, String directory, String name) {
        super(source);
        this.directory = directory;
        this.name = name;
    }

    public void dispatch(FtpListener listener) {
        // A null listener is skipped silently rather than raising an exception.
        if (listener != null) {
            listener.createDir(this);
        }
    }

    public String getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return labels[0] + directory + labels[1] + name;
    }

    /**
     * The extra XOR with 67 applies only when the array holds exactly one character.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 67);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Keys cycle 21, 124, 115, 2, 67 by index modulo 5, so index 5 starts the cycle over with
        // 21.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 21);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 124);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 115);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 2);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 67);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
