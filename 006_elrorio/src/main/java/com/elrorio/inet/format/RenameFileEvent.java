/*
 * Reports a rename with three paths, source, new and target, and hands itself to a listener's
 * renameFile callback. toString prints labels[1], sourcePath, labels[0], newPath, labels[2],
 * targetPath. The three labels are decoded once at class load.
 */
package com.elrorio.inet.format;

import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpListener;

public class RenameFileEvent extends FtpEvent {

    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    private String sourcePath;
    private String newPath;
    private String targetPath;

    /**
     * The three strings are stored in argument order without checks. They share a type, so a
     * mix-up at a call site is not caught by the compiler.
     */
    public RenameFileEvent(Object source, String sourcePath, String newPath, String targetPath) {
        super(source);
        this.sourcePath = sourcePath;
        this.newPath = newPath;
        this.targetPath = targetPath;
    }

    public void dispatch(FtpListener listener) {
        // A null listener gets no call, so dispatch does not throw for it.
        if (listener != null) {
            listener.renameFile(this);
        }
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getNewPath() {
        return newPath;
    }

    public String toString() {
        return labels[1] + sourcePath + labels[0] + newPath + labels[2] +
                targetPath;
    }

    /**
     * Only a one-character array receives the XOR with 52; other lengths pass through untouched.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 52);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Keys cycle 125, 72, 87, 119, 52 by index modulo 5. For example, index 6 gives 6 % 5 = 1
        // and key 72.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 125);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 72);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 87);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 119);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 52);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
