/*
 * Signals an SFTP authentication failure for a host and user. The constructor fills a format
 * string, decoded once at class load, with the hostname and username, and keeps both values for
 * callers through the getters.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Marker;

@Marker
public class SftpAuthenticationException extends SftpException {

    private String hostname;

    private String username;

    /**
     * Decoded once when the class initialises. String.format gets the hostname first and the
     * username second, so the placeholders in this text are filled in that order.
     */
    private static final String messageFormat = decode("".toCharArray());

    public SftpAuthenticationException(String hostname, String username) {
        super(String.format(messageFormat, hostname, username));
        this.hostname = hostname;
        this.username = username;
    }

    public String getHostname() {
        return hostname;
    }

    public String getUsername() {
        return username;
    }

    // Undoes the XOR mask the message text is stored with
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 32;
                    break;
                case 4:
                    mask = 18;
                    break;
                case 5:
                    mask = 104;
                    break;
                default:
                    mask = 81;
                    break;
            }
            // Each char is XORed with 93 combined with a mask that repeats every seven positions,
            // and the array passed in is changed in place.
            chars[i] = (char) (chars[i] ^ (93 ^ mask));
        }
        return new String(chars).intern();
    }
}
