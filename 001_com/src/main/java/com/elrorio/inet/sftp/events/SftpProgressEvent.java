/*
 * Reports progress for one upload or download: how many bytes of a named file have moved so far,
 * out of a total. The event is immutable once built, and acceptListener hands it to a listener's
 * progress method.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.ArgChecks;

public final class SftpProgressEvent extends SftpEvent {

    /**
     * The only two mode values the constructor accepts.
     */
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;

    private final String filename;

    private final long bytes;

    private final long totalBytes;

    private final int mode;

    private static final int[] STRING_MASK = {71, 5, 113, 4, 16};

    private static final String modeErrorPrefix = decode("");

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ STRING_MASK[i % STRING_MASK.length]);
        }
        return new String(chars).intern();
    }

    public SftpProgressEvent(Sftp sftp, String filename, int mode, long bytes, long totalBytes) {
        super(sftp);
        ArgChecks.notNull((Object) filename);
        // The range is inclusive at both ends. Any other mode is rejected with a message made of a
        // prefix and the value.
        ArgChecks.inRange(mode, UPLOAD, DOWNLOAD, modeErrorPrefix + mode);
        this.filename = filename;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
        this.mode = mode;
    }

    public String getFilename() {
        return filename;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getMode() {
        return mode;
    }

    public void acceptListener(SftpListener l) {
        // Lets the event choose which listener callback receives it.
        l.progress(this);
    }
}
