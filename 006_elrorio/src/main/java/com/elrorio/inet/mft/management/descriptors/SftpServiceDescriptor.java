/*
 * Holds the host, port, authentication type and key alias for an SFTP-style transport service. The
 * setters check each value through Assert, and the getters fill in a default while a field is
 * still unset, so an object built with the no-arg constructor reports port 22 and DEFAULT_AUTH.
 * Equality depends only on the effective host and port, which are compared through
 * InetTools.sameBinding; the authentication type and key alias play no part. All string constants
 * are produced by decode when the class initialises.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class SftpServiceDescriptor implements TransportServiceDescriptor {

    /**
     * Shared decoded texts: index 0 is the message passed to the range and containment checks,
     * index 1 is what toString returns, and index 2 is the host fallback.
     */
    private static final String[] strings = new String[3];
    static {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
    }

    public static final int DEFAULT_PORT = 22;

    public static final String PK_AUTH = decode(toChars(""));
    public static final String PASSWORD_AUTH = decode(toChars(""));
    public static final String PWD_AND_PK_AUTH = decode(toChars(""));
    public static final String DEFAULT_AUTH = decode(toChars(""));
    public static final String PWD_OR_PK_AUTH = decode(toChars(""));

    /**
     * The values setAuthenticationType accepts, checked by Assert.isContained.
     */
    public static final String[] SUPPORTED_TYPES = new String[] { DEFAULT_AUTH, PK_AUTH, PWD_OR_PK_AUTH, PWD_AND_PK_AUTH };

    private String host;
    private int port;
    private String authenticationType;
    private String keyAlias;

    /**
     * Routes every argument through its setter, so the full constructor applies the same checks as
     * later updates.
     */
    public SftpServiceDescriptor(String host, int port, String authenticationType, String keyAlias) {
        setHost(host);
        setPort(port);
        setAuthenticationType(authenticationType);
        setKeyAlias(keyAlias);
    }

    public SftpServiceDescriptor() {
    }

    public String getHost() {
        return host != null ? host : strings[2];
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        // A port of 0 is the int default and means it was never set, so 22 is reported instead;
        // setPort only stores values in 1..65535, so the field is either 0 or in that range.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, strings[0]);
        this.port = port;
    }

    public String getAuthenticationType() {
        return authenticationType != null ? authenticationType : DEFAULT_AUTH;
    }

    public void setAuthenticationType(String authenticationType) {
        Assert.isContained(authenticationType, SUPPORTED_TYPES, strings[0]);
        this.authenticationType = authenticationType;
    }

    public String getKeyAlias() {
        return keyAlias != null ? keyAlias : "";
    }

    public void setKeyAlias(String keyAlias) {
        Assert.isValidString(keyAlias);
        this.keyAlias = keyAlias;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SftpServiceDescriptor that = (SftpServiceDescriptor) o;
        // Compares through the getters, so an unset host counts as strings[2] and an unset port as
        // 22 on both sides.
        return InetTools.sameBinding(this.getHost(), this.getPort(), that.getHost(), that.getPort());
    }

    public int hashCode() {
        // Computes 31 * host hash + port from the raw fields rather than the getters; for port 22
        // the result is 31h + 22, where h is the host's hash.
        int result = host.hashCode();
        result = 31 * result + port;
        return result;
    }

    public String toString() {
        return strings[1];
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A single-character input is XORed with 19 here and then with 57 at index 0 in decode.
        if (chars.length == 1) chars[0] ^= 19; return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // 19 is the key for positions where i % 5 == 4, such as index 4 or 9; index 7 gives 7
            // % 5 == 2 and so uses 87.
            char c = 19;
            switch (i % 5) {
                case 0:
                    c = 57;
                    break;
                case 1:
                    c = 57;
                    break;
                case 2:
                    c = 87;
                    break;
                case 3:
                    c = 76;
                    break;
            }

            chars[i] = (char)(chars[i] ^ c);
        }

        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
