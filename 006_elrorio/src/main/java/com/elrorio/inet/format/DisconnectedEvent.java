/*
 * Carries a host name and passes itself to a listener's disconnected callback. It prints as a
 * prefix decoded at class load followed by the host.
 */
package com.elrorio.inet.format;

import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpListener;

public class DisconnectedEvent extends FtpEvent {

    private static final String prefix = decodeString(decodeChars(""));

    private String host;

    public DisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void dispatch(FtpListener listener) {
        // Null listeners are ignored rather than causing an exception.
        if (listener != null) {
            listener.disconnected(this);
        }
    }

    public String toString() {
        // A null host prints as the text null through string concatenation.
        return prefix + host;
    }

    /**
     * Applies the XOR with 107 only to a one-element array; any other length passes through
     * unchanged.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 107);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Keys cycle 36, 11, 47, 72, 107 by index modulo 5, and the decoded text is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 36);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 11);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 47);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 72);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 107);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
