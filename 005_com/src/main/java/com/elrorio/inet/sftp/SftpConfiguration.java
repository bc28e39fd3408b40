/*
 * Pairs an SSH client configuration with a flag for whether a subsystem response is required. The
 * factory methods build one from the SSH client defaults with the flag set to true. Two labels
 * used by toString are decoded from one block at class load. toString writes label 1, the SSH
 * configuration, label 0 and the flag, then a closing brace.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.util.ArgChecks;

@SuppressWarnings("squid:S122")
public class SftpConfiguration {

    /**
     * Passes the fingerprint on to the SSH default client configuration. The flag is always true.
     */
    public static SftpConfiguration defaultConfiguration(String fingerprint) {
        return new SftpConfiguration(SshConfiguration.defaultClientConfiguration(fingerprint), true);
    }

    public static SftpConfiguration defaultConfiguration() {
        return new SftpConfiguration(SshConfiguration.defaultClientConfiguration(), true);
    }

    /**
     * The field is public and can be changed, so the constructor's non-null check does not cover
     * later assignments.
     */
    public SshConfiguration sshConfiguration;
    public boolean subsystemResponseRequired;

    private static final String[] LABELS;

    // The block holds consecutive segments: the first is 28 chars long, each later one is preceded by its length char
    static {
        // Holds exactly two labels. A block with more segments would throw
        // ArrayIndexOutOfBoundsException during class initialisation.
        String[] labels = new String[2];
        int count = 0;
        String block = "";
        int length = block.length();
        char segmentLength = '\u001c';
        int index = -1;
        while (true) {
            // Steps over the length char before each read. Starting at -1 makes the first segment
            // begin at index 0.
            index++;
            // Math.min clips a final segment whose declared length runs past the end of the block.
            labels[count++] = decode(block.substring(index, Math.min(index + segmentLength, block.length())));
            // After skipping the segment, index points at the next segment's length char, or past
            // the end, which stops the loop.
            if ((index += segmentLength) >= length) {
                break;
            }
            segmentLength = block.charAt(index);
        }
        LABELS = labels;
    }

    public SftpConfiguration(SshConfiguration sshConfiguration, boolean subsystemResponseRequired) {
        ArgChecks.notNull(sshConfiguration);
        this.sshConfiguration = sshConfiguration;
        this.subsystemResponseRequired = subsystemResponseRequired;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(LABELS[1]).append(sshConfiguration)
                .append(LABELS[0]).append(subsystemResponseRequired)
                .append('}')
                .toString();
    }

    // Undoes the XOR mask a segment is stored with
    private static String decode(String segment) {
        // Each char is XORed with 19 combined with a mask that repeats every seven positions.
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 78;
                    break;
                case 4:
                    mask = 42;
                    break;
                case 5:
                    mask = 33;
                    break;
                default:
                    mask = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (19 ^ mask));
        }
        return new String(chars).intern();
    }
}
