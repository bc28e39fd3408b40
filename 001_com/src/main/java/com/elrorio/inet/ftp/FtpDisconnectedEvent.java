/*
 * Carries the host name of a closed connection to listeners. accept hands the event to the
 * listener's disconnected callback, and toString puts a fixed text, built once in the static
 * initializer, in front of the host name.
 */
package com.elrorio.inet.ftp;

public class FtpDisconnectedEvent extends FtpEvent {

    private String hostname;
    private static String strings;

    static {
        strings = decode("");
    }

    public FtpDisconnectedEvent(Object object, String hostname) {
        super(object);
        this.hostname = hostname;
    }
   
    public String getHostname() {
        return hostname;
    }
   
    /**
     * A null listener is skipped without error, so a caller can pass an unset listener without
     * checking it first.
     */
    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.disconnected(this);
        }
    }
   
    /**
     * The host name is appended as stored, so an event built with a null host prints the fixed
     * text followed by "null".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings);
        buffer.append(hostname);
        return buffer.toString();
    }

    // Unmasks a string constant with a repeating five-value XOR key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
