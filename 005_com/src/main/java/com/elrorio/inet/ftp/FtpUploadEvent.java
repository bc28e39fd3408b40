/*
 * Records a finished upload: file name, remote directory, local directory, size and time, held in
 * final fields set once by the constructor. accept hands the event to a listener's upload
 * callback. toString interleaves filename, size, time and path with four labels from a static
 * table that is built once when the class loads.
 */
package com.elrorio.inet.ftp;

/**
 * Stores the state produced whenever an upload is complete
 */
public class FtpUploadEvent extends FtpEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final long size;
    private final long time;

    /**
     * Constructs an FTP upload event.
     *
     * @param source    event source.
     * @param filename  file uploaded.
     * @param path      remote directory where file was uploaded.
     * @param localPath local directory where file was uploaded from.
     * @param size      file size.
     * @param time      upload time.
     */
    public FtpUploadEvent(Object source, String filename, String path, String localPath,
                          long size, long time) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void accept(FtpListener listener) {
        // Null listeners are ignored, so accept never throws for a missing listener.
        if (listener == null) {
            return;
        }
        listener.upload(this);
    }

    @Override
    public String toString() {
        // Output order is label 3, filename, label 2, size, label 1, time, label 0, path;
        // localPath is not part of the text.
        return strings[3] + filename + strings[2] + size + strings[1] + time + strings[0] + path;
    }
    private static final String[] strings;
    static {
        String[] strs = new String[4];
        String str = "";
        // The mask starts at -1, so the first pass lands in the default branch and fills index 0.
        // The sequence 2, 0, 1 then fills indexes 1, 2 and 3, and mask 3 breaks out after one more
        // pass whose result is discarded.
        int mask = -1;
        strZZ: while (true) {
            char[] chars = str.toCharArray();
            char[] charsZZ = chars;
            int lenZZ = charsZZ.length;
            // Each character is XORed with the character at position i mod 5 of the five-character
            // key, so a string of seven characters reuses key positions 0 and 1 for its last two.
            for (int iZZ = 0; lenZZ > iZZ; iZZ++) {
                charsZZ[iZZ] ^= " ]\u0012d\u001b".charAt(iZZ%5);
            }
            str = (new String(charsZZ)).intern();
            // The switch both stores the string just produced and sets the mask for the next pass,
            // which is why every stored branch resets str and continues the labelled loop.
            switch (mask) {
            default:
                strs[0] = str;
                str = "";
                mask = 2;
                continue strZZ;
            case 0:
                strs[2] = str;
                str = "";
                mask = 1;
                continue strZZ;
            case 1:
                strs[3] = str;
                str = "";
                mask = 3;
                continue strZZ;
            case 2:
                strs[1] = str;
                str = "";
                mask = 0;
                continue strZZ;
            case 3:
                break strZZ;
            }
        }
        strings = strs;
    }
}
