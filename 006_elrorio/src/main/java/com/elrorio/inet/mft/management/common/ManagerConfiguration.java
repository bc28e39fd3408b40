/*
 * Holds how to reach a manager: host, port, password, connection timeout and a debug flag. The
 * setters validate: host and password must be non-null, the port must lie in 1..65535 and the
 * timeout must be zero or more. The constructors assign the fields directly and skip those checks.
 * isSameBinding is what FailoverServiceConfiguration relies on for equality.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class ManagerConfiguration {
    /**
     * Three strings decoded at class load: the default host, then the messages for the timeout
     * check and the port check.
     */
    private static final String[] TEXT = { decodeString(toMaskedChars("")), decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")) };

    private String host;

    private int port;

    private String password;

    private long connectionTimeout;

    private boolean debug;

    public ManagerConfiguration(String host, int port, String password, long connectionTimeout,
            boolean debug) {
        this.host = host;
        this.port = port;
        this.password = password;
        this.connectionTimeout = connectionTimeout;
        this.debug = debug;
    }

    public ManagerConfiguration() {
        // Defaults are port 10880, an empty password, timeout 0 and debug off.
        this(TEXT[0], 10880, "", 0L, false);
    }

    public ManagerConfiguration(ManagerConfiguration src) {
        // Copy constructor; it reads src's fields directly, so src must be non-null.
        this(src.host, src.port, src.password, src.connectionTimeout, src.debug);
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        // Inclusive range: 1 and 65535 pass, while 0 fails with TEXT[2].
        Assert.inRangeInclusive(port, 1L, 65535L, TEXT[2]);
        this.port = port;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public long getConnectionTimeout() {
        return this.connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // A timeout of 0 passes; -1 fails with TEXT[1].
        Assert.greaterOrEqual(connectionTimeout, 0L, TEXT[1]);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getDebug() {
        return this.debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isSameBinding(ManagerConfiguration that) {
        // Only host and port are compared, through InetTools; password, timeout and debug play no
        // part.
        return InetTools.sameBinding(this.host, this.port, that.host, that.port);
    }

    private static char[] toMaskedChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x25);
        return chars;
    }

    // Reverses the XOR masking of an embedded string.
    private static String decodeString(char[] chars) {
        int sLen = chars.length;
        for (int sPos = 0; sLen > sPos; sPos++) {
            char curChar = chars[sPos];
            final int keyChar;

            switch(sPos % 5) {
                case 0:
                    keyChar = 104;
                    break;
                case 1:
                    keyChar = 82;
                    break;
                case 2:
                    keyChar = 67;
                    break;
                case 3:
                    keyChar = 119;
                    break;
                default:
                    keyChar = 37;
            }

            chars[sPos] = (char) (curChar ^ keyChar);
        }
        return (new String(chars)).intern();
    }
}
