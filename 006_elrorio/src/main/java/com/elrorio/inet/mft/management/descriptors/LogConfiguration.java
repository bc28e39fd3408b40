/*
 * Carries a single verbose flag for logging, false after the no-argument constructor. An instance
 * can start as a copy of another, and the Map constructor then overrides the flag when params
 * holds a Boolean under the VERBOSE key. A null map or a missing key leaves the copied value in
 * place.
 */
package com.elrorio.inet.mft.management.descriptors;

import java.util.Map;

public class LogConfiguration implements Configuration {

    private boolean verbose;

    static public final String VERBOSE;

    static {
        VERBOSE = decodeString(toScrambledChars(""));
    }

    public LogConfiguration(boolean verbose) {
        setVerbose(verbose);
    }

    public LogConfiguration(LogConfiguration another) {
        this(another.getVerbose());
    }

    public LogConfiguration(LogConfiguration another, Map params) {
        // Copies the other configuration first, so its flag is the fallback when params says
        // nothing.
        this(another);

        if (params == null) {
            return;
        }

        // The value must be a Boolean or null; any other type makes this cast throw
        // ClassCastException.
        Boolean verbose = (Boolean) params.get(VERBOSE);
        if (verbose != null) {
            // Auto-unboxed; the null case was handled just above.
            setVerbose(verbose);
        }
    }

    public LogConfiguration() {
    }

    public boolean getVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Fresh char array; a one-char input is XORed with 0x2f, and other lengths come back
     * unchanged.
     */
    static private char[] toScrambledChars(String invar) {
        char[] out = invar.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0x2f;
        }
        return out;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5 and returns the
     * interned string.
     */
    static private String decodeString(char[] encoded) {
        int i = 0;
        for (int length = encoded.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 27;
                    break;
                case 1:
                    encoded[i] ^= 55;
                    break;
                case 2:
                    encoded[i] ^= 24;
                    break;
                case 3:
                    encoded[i] ^= 75;
                    break;
                default:
                    encoded[i] ^= 47;
            }
        }
        return new String(encoded).intern();
    }
}
