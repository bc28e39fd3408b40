/*
 * Holds the settings of one FTP endpoint behind validating setters, while the getters fill in
 * defaults for any field never set, so an instance made with the no-argument constructor still
 * reports port 21 and DEFAULT_TYPE. The static block builds each public type constant and the
 * private message table through decodeString, and only then assembles SUPPORTED_TYPES, so setType
 * checks membership against finished values. Equality looks only at host and port, compared
 * through InetTools.sameBinding on the defaulted getter values; type and key alias take no part.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

/**
 * This class encapsulates the address, port number, security type and key alias of an FTP server.
 */
public class FtpServiceDescriptor implements TransportServiceDescriptor {
    /**
     * Returned by getPort while the stored port is still 0, as after the no-argument constructor.
     */
    public static final int DEFAULT_PORT = 21;
    static public final String REGULAR;
    static public final String EXPLICIT_SSL;
    static public final String FORCED_SSL;
    static public final String IMPLICIT_SSL;
    static public final String DEFAULT_TYPE;
    static public final String[] SUPPORTED_TYPES;

    private String host;
    private int port;
    private String type;
    private String keyAlias;

    /**
     * Index 0 is the failure text for setPort and setType, index 1 is the host getHost reports
     * when none is set, and index 2 is the toString result.
     */
    static private final String[] messages;

    static {
        EXPLICIT_SSL = decodeString(toScrambledChars(""));
        DEFAULT_TYPE = decodeString(toScrambledChars(""));
        REGULAR = decodeString(toScrambledChars(""));
        FORCED_SSL = decodeString(toScrambledChars(""));
        IMPLICIT_SSL = decodeString(toScrambledChars(""));
        String[] temp0 = new String[3];
        temp0[0] = decodeString(toScrambledChars(""));
        temp0[1] = decodeString(toScrambledChars(""));
        temp0[2] = decodeString(toScrambledChars(""));
        messages = temp0;
        // Must come after the type constants are assigned, because the array takes their current
        // values; setType checks against this array.
        SUPPORTED_TYPES = new String[]{DEFAULT_TYPE, EXPLICIT_SSL, FORCED_SSL, IMPLICIT_SSL};
    }

    /**
     * Each value goes through its setter, so every argument except keyAlias is checked by Assert
     * before it is stored.
     */
    public FtpServiceDescriptor(String host, int port, String type, String keyAlias) {
        setHost(host);
        setPort(port);
        setType(type);
        setKeyAlias(keyAlias);
    }

    public FtpServiceDescriptor() {
    }

    public String getHost() {
        return host != null ? host : messages[1];
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        // A stored 0 means unset; setPort only accepts 1 to 65535, so any positive value here has
        // passed that check.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        // Inclusive range, so 0 and 65536 are both refused with messages[0].
        Assert.inRangeInclusive(port, 1, 65535, messages[0]);
        this.port = port;
    }

    public String getType() {
        return type != null ? type : DEFAULT_TYPE;
    }

    public void setType(String type) {
        Assert.isContained(type, SUPPORTED_TYPES, messages[0]);
        this.type = type;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        // Not validated; null is stored and returned as is.
        this.keyAlias = keyAlias;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        FtpServiceDescriptor descriptor = ((FtpServiceDescriptor) object);

        // Uses the getters, so an unset host or port compares as its default value.
        return InetTools.sameBinding(getHost(), getPort(), descriptor.getHost(), descriptor.getPort());
    }

    public int hashCode() {
        int result;
        result = host.hashCode();
        result = 31 * result + port;
        return result;
    }

    public String toString() {
        return messages[2];
    }

    /**
     * Copies the chars into a fresh array; only a one-char input has that char XORed with 0x38,
     * and longer or empty input passes through unchanged.
     */
    static private char[] toScrambledChars(String invar) {
        char[] out = invar.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0x38;
        }
        return out;
    }

    /**
     * XORs each char in place with one of five fixed keys picked by its index modulo 5, so index 7
     * takes the case-2 key, then returns the interned result.
     */
    static private String decodeString(char[] encoded) {
        int i = 0;
        for (int length = encoded.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 58;
                    break;
                case 1:
                    encoded[i] ^= 6;
                    break;
                case 2:
                    encoded[i] ^= 121;
                    break;
                case 3:
                    encoded[i] ^= 78;
                    break;
                default:
                    encoded[i] ^= 56;
            }
        }
        return new String(encoded).intern();
    }
}
