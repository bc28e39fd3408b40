/*
 * Describes a download with a name, a path and two long positions, start and end, and passes
 * itself to a listener's download callback. Its text form interleaves four labels decoded at class
 * load: labels[2], name, labels[0], start, labels[3], end, labels[1], path. The array order
 * therefore differs from the print order.
 */
package com.elrorio.inet.format;

import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpListener;

public class DownloadEvent extends FtpEvent {

    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    private String name;
    private String path;
    private long start;
    private long end;

    /**
     * start and end are stored as given, with no check on their order or sign.
     */
    public DownloadEvent(Object source, String name, String path, long start, long end) {
        super(source);
        this.name = name;
        this.path = path;
        this.start = start;
        this.end = end;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void dispatch(FtpListener listener) {
        if (listener != null) {
            listener.download(this);
        }
    }

    public String toString() {
        // Concatenation writes the long values in decimal, so start 0 and end 1024 appear as 0 and
        // 1024 between their labels.
        return labels[2] + name + labels[0] + start + labels[3] + end +
                labels[1] + path;
    }

    /**
     * Only a single-character array receives the XOR with 80.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 80);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Keys cycle 26, 92, 10, 99, 80 by index modulo 5. Index 4 takes the default branch, and
        // index 5 starts over at 26.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 26);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 92);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 10);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 99);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 80);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
