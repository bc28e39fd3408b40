/*
 * Records one finished download as a file name, a path, a byte size and a time, which are set only
 * by the constructor and read through getters. accept sends the event to the listener's download
 * callback. toString mixes the fields with four fixed texts that the static initializer builds
 * once for all instances.
 */
package com.elrorio.inet.ftp;

public class FtpDownloadEvent extends FtpEvent {

    private String filename;
    private String path;
    private long size;
    private long time;
    private static String strings[];

    static {
        strings = new String[] {decode(""), decode(""), decode(""), decode("")};
    }

    /**
     * The size and time are stored exactly as given, with no range or unit check, so any long
     * value passes through to the getters and toString.
     */
    public FtpDownloadEvent(Object object, String filename, String path, long size, long time) {
        super(object);
        this.filename = filename;
        this.path = path;
        this.size = size;
        this.time = time;
    }
   
    public String getPath() {
        return path;
    }
   
    public String getFilename() {
        return filename;
    }
   
    public long getSize() {
        return size;
    }
   
    public long getTime() {
        return time;
    }   

    /**
     * A null listener is ignored, so the event is simply dropped when no listener is supplied.
     */
    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.download(this);
        }
    }
   
    /**
     * The output runs text 1, filename, text 0, size, text 3, time, text 2, path, so the table
     * index does not follow print order. A null filename or path appears as "null".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]);
        buffer.append(filename);
        buffer.append(strings[0]);
        buffer.append(size);
        buffer.append(strings[3]);
        buffer.append(time);
        buffer.append(strings[2]);
        buffer.append(path);
        return buffer.toString();
    }

    // Unmasks a string constant with a repeating five-value XOR key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
