package com.elrorio.filetransfer;

/**
 * Progress event fired by a FileTransfer component.
 */
public class FileTransferProgressEvent extends FileTransferEvent {
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;

    private final String filename;
    private final String absolutePath;
    private final String localFilePath;
    private final int mode;
    private final long bytes;
    private final long totalBytes;
    private final long readBytes;
    private static final String[] STRINGS;

    static {
        // decodes the obfuscated string table used by toString()
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\f';
        int key = 32;
        boolean lastBlock = false;
        int index = -1;
        while (true) {
            index++;
            char[] chars = data.substring(index, Math.min(index + chunkLength, data.length())).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0011';
            key = 98;
            index = -1;
        }
        STRINGS = decoded;
    }

    /**
     * Constructor for this class.
     *
     * @param ftp           reference to the fired FileTransfer object
     * @param filename      the name of the file
     * @param absolutePath  the absolute path to the file
     * @param localFilePath the local file path
     * @param mode          the transfer mode
     * @param bytes         the number of bytes transferred
     * @param readBytes     the number of bytes read from the stream
     * @param totalBytes    the total number of bytes to be transferred
     */
    public FileTransferProgressEvent(FileTransfer ftp, String filename, String absolutePath, String localFilePath,
                                     int mode, long bytes, long readBytes, long totalBytes) {
        super(ftp);
        this.filename = filename;
        this.absolutePath = absolutePath;
        this.localFilePath = localFilePath;
        this.mode = mode;
        this.bytes = bytes;
        this.readBytes = readBytes;
        this.totalBytes = totalBytes;
    }

    public FileTransferProgressEvent(FileTransfer ftp, String filename, String absolutePath, int mode, long bytes, long totalBytes) {
        this(ftp, filename, absolutePath, "", mode, bytes, 0, totalBytes);
    }

    public FileTransferProgressEvent(FileTransfer ftp, String filename, String absolutePath, int mode, long bytes, long readBytes, long totalBytes) {
        this(ftp, filename, absolutePath, "", mode, bytes, readBytes, totalBytes);
    }

    /**
     * @return the number of bytes transferred
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * @return the total bytes to be transferred
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * @return the number of bytes read from the stream
     */
    public long getReadBytes() {
        return readBytes;
    }

    /**
     * Returns the filename for the file being transferred.
     *
     * @return the filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Returns the path of the local file that is being either uploaded or
     * downloaded.
     *
     * @return the local file path
     */
    public String getLocalFilePath() {
        return localFilePath;
    }

    /**
     * Returns the absolute path to the file being transferred.
     *
     * @return the absolutePath
     */
    public String getAbsolutePath() {
        return absolutePath;
    }

    /**
     * @return the transfer mode
     */
    public int getMode() {
        return mode;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.progress(this);
    }

    @Override
    public String toString() {
        return STRINGS[4] + bytes
            + STRINGS[2] + totalBytes
            + STRINGS[0] + readBytes
            + STRINGS[6] + filename + '\''
            + STRINGS[5] + localFilePath + '\''
            + STRINGS[1] + absolutePath + '\''
            + STRINGS[3] + mode
            + '}';
    }
}
