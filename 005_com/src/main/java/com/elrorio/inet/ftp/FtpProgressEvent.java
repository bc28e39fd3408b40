package com.elrorio.inet.ftp;

/**
 * Raised while data moves during a transfer. The mode tells the direction (0 upload, 1 download);
 * bytes is the count transferred so far, readBytes the size of the last block and totalBytes the
 * expected size (-1 when unknown).
 */
public class FtpProgressEvent extends FtpEvent {

    private final String filename;
    private final String absolutePath;
    private final String localFilePath;
    private final int mode;
    private final long bytes;
    private final long readBytes;
    private final long totalBytes;

    /**
     * For example, 10000 bytes sent in blocks of 4096 end with readBytes 1808, bytes 10000 and
     * totalBytes 10000. Check totalBytes before computing a percentage, because it is -1 when the
     * size is unknown.
     */
    public FtpProgressEvent(Object source, String filename, String absolutePath, String localFilePath, int mode,
                            long bytes, long readBytes, long totalBytes) {
        super(source);
        this.filename = filename;
        this.absolutePath = absolutePath;
        this.localFilePath = localFilePath;
        this.mode = mode;
        this.bytes = bytes;
        this.readBytes = readBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * For a transfer that knows the remote file only by the name it was given.
     */
    public FtpProgressEvent(Object source, String filename, String localFilePath, int mode, long bytes,
                            long readBytes, long totalBytes) {
        // The absolute path is the given filename.
        this(source, filename, filename, localFilePath, mode, bytes, readBytes, totalBytes);
    }

    public String getFilename() {
        return filename;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public int getMode() {
        return mode;
    }

    public long getBytes() {
        return bytes;
    }

    public long getReadBytes() {
        return readBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public void accept(FtpListener listener) {
        // A null listener is ignored, so callers need not check before dispatching.
        if (listener == null) {
            return;
        }
        listener.progress(this);
    }
}
