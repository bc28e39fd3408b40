package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

/**
 * This class represents an SFTP service descriptor. It encapsulates the settings that are used to run the <i>SFTP
 * service</i> in the MFT server.
 */
public class SftpServiceDescriptor implements TransportServiceDescriptor {

    public static final int DEFAULT_PORT = 22;
    public static final String PASSWORD_AUTH;
    public static final String PK_AUTH;
    public static final String PWD_OR_PK_AUTH;
    public static final String PWD_AND_PK_AUTH;
    public static final String DEFAULT_AUTH;
    public static final String[] SUPPORTED_TYPES;
    private String host;
    private int port;
    private String authenticationType;
    private String keyAlias;
    private static final String[] texts;

    static {
        String[] strings = new String[3];
        PWD_OR_PK_AUTH = unmask(toMaskedChars(""));
        PWD_AND_PK_AUTH = unmask(toMaskedChars(""));
        DEFAULT_AUTH = unmask(toMaskedChars(""));
        PK_AUTH = unmask(toMaskedChars(""));
        PASSWORD_AUTH = unmask(toMaskedChars(""));
        strings[0] = unmask(toMaskedChars(""));
        strings[1] = unmask(toMaskedChars(""));
        strings[2] = unmask(toMaskedChars(""));
        texts = strings;
        SUPPORTED_TYPES = (new String[]{
                DEFAULT_AUTH, PK_AUTH, PWD_OR_PK_AUTH, PWD_AND_PK_AUTH
        });
    }

    public SftpServiceDescriptor(String host, int port, String authenticationType, String keyAlias) {
        setHost(host);
        setPort(port);
        setAuthenticationType(authenticationType);
        setKeyAlias(keyAlias);
    }

    public SftpServiceDescriptor() {
    }

    /**
     * Returns the host bound to this service.
     */
    public String getHost() {
        return host != null ? host : texts[2];
    }

    /**
     * @param host the server host address
     */
    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    /**
     * Returns the port used by this service.
     */
    public int getPort() {
        return port > 0 ? port : DEFAULT_PORT;
    }

    /**
     * @param port a TCP port between 1 and 65535
     */
    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, texts[0]);
        this.port = port;
    }

    /**
     * Returns the authentication type used by this service.
     */
    public String getAuthenticationType() {
        return authenticationType != null ? authenticationType : DEFAULT_AUTH;
    }

    /**
     * @param authenticationType one of the types in {@link #SUPPORTED_TYPES}
     */
    public void setAuthenticationType(String authenticationType) {
        Assert.isContained(authenticationType, SUPPORTED_TYPES, texts[0]);
        this.authenticationType = authenticationType;
    }

    /**
     *
     * @return keyAlias used to identify host key associated with the service.
     */
    public String getKeyAlias() {
        return keyAlias != null ? keyAlias : "";
    }

    public void setKeyAlias(String keyAlias) {
        Assert.isValidString(keyAlias);
        this.keyAlias = keyAlias;
    }
    /**
     * Returns <code>true</code> if the two service descriptors point to the same address.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SftpServiceDescriptor other = (SftpServiceDescriptor) obj;
        return InetTools.sameBinding(getHost(), getPort(), other.getHost(), other.getPort());
    }

    /**
     * Returns a hash code based on the host and port.
     */
    public int hashCode() {
        int result = getHost().hashCode();
        result = result * 31 + getPort();
        return result;
    }

    /**
     * Returns a string representation of this service descriptor.
     */
    public String toString() {
        return texts[1];
    }
    private static String unmask(char[] chars_data) {
        int chars_data_count;
        char[] result;
        int i;
        result = chars_data;
        for (chars_data_count = chars_data.length, i = 0; chars_data_count > i; i++)
            result[i] ^= i % 5 != 0 ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? '\177'
                    : ')') : '=') : ']') : 't';

        return new String(result).intern();
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x7F;
        return chars;
    }
}
