/*
 * Immutable progress notification for an SFTP upload or download, carrying the file name, byte
 * counters, an optional remote path and an optional local path. The four constructors differ only
 * in which optional values they take; any value not supplied defaults to 0 for readBytes and null
 * for the paths. Each constructor rejects a null filename and a mode outside UPLOAD..DOWNLOAD
 * before storing anything. acceptListener dispatches the event to the listener's progress method,
 * so listeners receive it without type checks.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.ArgChecks;

public final class SftpProgressEvent extends SftpEvent {

    /**
     * The two mode values serve as the bounds of checkInRange, so only 0 and 1 are accepted.
     */
    public static final int UPLOAD   = 0;
    public static final int DOWNLOAD = 1;

    private final String filename;
    private final long totalBytes;
    private final long bytes;
    private final long readBytes;
    private final String path;
    private final String localFilePath;
    private final int mode;

    private static final int[] TEXT_MASK = {33, 100, 89, 69, 69};
    /**
     * Prefix of the error message; the rejected mode value is appended to it.
     */
    private static final String MODE_MESSAGE = decode("");

    // XORs each character with a repeating five-value key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ TEXT_MASK[index % 5]);
        }
        return new String(chars).intern();
    }

    /**
     * Shortest form: readBytes is 0 and both paths are null.
     */
    public SftpProgressEvent(Sftp sftp, String filename, int mode, 
                             long bytes, long totalBytes) {
        
        super(sftp);

        ArgChecks.checkNotNull((Object) filename);
        ArgChecks.checkInRange(mode, UPLOAD, DOWNLOAD, MODE_MESSAGE + mode);

        this.filename   = filename;
        this.bytes      = bytes;
        this.totalBytes = totalBytes;
        this.readBytes  = 0;
        this.mode       = mode;
        this.path       = null;
        this.localFilePath = null;
    }

    /**
     * Adds readBytes; both paths remain null.
     */
    public SftpProgressEvent(Sftp sftp, String filename, int mode, 
                             long bytes, long readBytes, long totalBytes) {
        
        super(sftp);

        ArgChecks.checkNotNull((Object) filename);
        ArgChecks.checkInRange(mode, UPLOAD, DOWNLOAD, MODE_MESSAGE + mode);
        this.filename   = filename;
        this.bytes      = bytes;
        this.totalBytes = totalBytes;
        this.readBytes  = readBytes;
        this.mode       = mode;
        this.path       = null;
        this.localFilePath = null;
    }

    /**
     * Adds the remote path; localFilePath remains null.
     */
    public SftpProgressEvent(Sftp sftp, String filename, String path, int mode, 
                             long bytes, long readBytes, long totalBytes) {
        
        super(sftp);

        ArgChecks.checkNotNull((Object) filename);
        ArgChecks.checkInRange(mode, UPLOAD, DOWNLOAD, MODE_MESSAGE + mode);

        this.filename   = filename;
        this.bytes      = bytes;
        this.totalBytes = totalBytes;
        this.readBytes  = readBytes;
        this.mode       = mode;
        this.path       = path;
        this.localFilePath = null;
    }

    /**
     * Sets every field; path and localFilePath may still be null because only filename is checked.
     */
    public SftpProgressEvent(Sftp sftp, String filename, String path, 
                             String localFilePath, int mode, long bytes, 
                             long readBytes, long totalBytes) {
        
        super(sftp);

        ArgChecks.checkNotNull((Object) filename);
        ArgChecks.checkInRange(mode, UPLOAD, DOWNLOAD, MODE_MESSAGE + mode);

        this.filename      = filename;
        this.bytes         = bytes;
        this.totalBytes    = totalBytes;
        this.readBytes     = readBytes;
        this.mode          = mode;
        this.path          = path;
        this.localFilePath = localFilePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getPath() {
        return path;
    }

    public long getReadBytes() {
        return readBytes;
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

    @Override
    public void acceptListener(SftpListener sftpListener) {
        sftpListener.progress(this);
    }
}
