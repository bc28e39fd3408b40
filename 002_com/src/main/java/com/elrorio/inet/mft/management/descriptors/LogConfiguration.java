/*
 * Holds a single verbose logging flag. The flag can be copied from another configuration and then
 * optionally overridden from a map. The map constructor first copies the flag from the given
 * configuration, then replaces it only when the map holds a Boolean under the VERBOSE key.
 */
package com.elrorio.inet.mft.management.descriptors;

import java.util.Map;

public class LogConfiguration implements Configuration {
    /**
     * Computed once at class load through toChars and decode. It is the map key that the
     * overriding constructor reads.
     */
    public static final String VERBOSE = decode(toChars(""));
    private boolean verbose;

    public LogConfiguration(boolean verbose) {
        setVerbose(verbose);
    }

    public LogConfiguration(LogConfiguration configuration) {
        this(configuration.getVerbose());
    }

    public LogConfiguration(LogConfiguration configuration, Map config) {
        this(configuration);
        // A null map leaves the copied flag unchanged.
        if (config == null) {
            return;
        }

        // The cast raises ClassCastException if the value under this key is not a Boolean. An
        // absent key gives null, which keeps the copied flag.
        Boolean verbose = (Boolean) config.get(VERBOSE);
        if (verbose != null) {
            setVerbose(verbose);
        }
    }

    public LogConfiguration() {}

    public boolean getVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed with 0x2b before decode applies its cycling key.
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets every use of the constant share one pooled instance.
        return new String(chars).intern();
    }
}
