/*
 * An event carrying a host name. It hands itself to a listener's connected callback and renders as
 * a fixed prefix followed by that host. The prefix is built once at class load by passing a
 * character array through two XOR steps.
 */
package com.elrorio.inet.format;

import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpListener;

public class ConnectedEvent extends FtpEvent {

    private static final String prefix = decodeString(decodeChars(""));

    private String host;

    public ConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /**
     * Does nothing for a null listener, so a loop over registered listeners need not filter out
     * nulls first.
     */
    public void dispatch(FtpListener listener) {
        if (listener != null) {
            listener.connected(this);
        }
    }

    public String toString() {
        // A null host does not fail here; string concatenation renders it as the text null.
        return prefix + host;
    }

    /**
     * Only an array of exactly one character gets this extra XOR with 73. Longer or empty inputs
     * come back as the array toCharArray made, with no change.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 73);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed with a key picked by its index modulo 5, cycling 53, 28, 59,
        // 103, 73. For example, index 7 gives 7 % 5 = 2 and key 59. The result is interned, so
        // equal texts share one instance.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 53);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 28);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 59);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 103);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 73);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
