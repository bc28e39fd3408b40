/*
 * Carries the hostname of a successful server connection to an FtpListener; accept forwards the
 * event to connected, and toString joins the static prefix, decoded once at class load, with the
 * hostname.
 */
package com.elrorio.inet.ftp;

/**
 * Dispatched after consumer client successfully connects
 * to FTP server.
 */
public class FtpConnectedEvent extends FtpEvent {
    private String hostname;

    private static final String prefix = decode("");

    public FtpConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Null listeners are ignored, so dispatchers need not filter them before calling.
     */
    public void accept(FtpListener l) {
        if (l == null) {
            return;
        }
        l.connected(this);
    }

    public String toString() {
        return prefix + hostname;
    }

    // strings are stored masked and unmasked on class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 52;
                    break;
            }
            // XOR with the same key sequence is reversible and keeps the length, so the output has
            // exactly as many characters as the input.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
